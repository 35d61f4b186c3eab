package com.iqiyi.iig.shai.detect.model;

/**
 * 人脸属性
 */
public class FaceAttribute {

    /**
     * 年龄
     */
    public float age;

    /**
     * 性别
     */
    public int gender;
}
