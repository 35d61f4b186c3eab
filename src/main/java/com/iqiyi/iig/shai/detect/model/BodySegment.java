package com.iqiyi.iig.shai.detect.model;

/**
 * 人体分割数据
 */
public class BodySegment {

    /**
     * 数据基地址
     */
    public long data;

    /**
     * 人体图像宽
     */
    public int width;

    /**
     * 人体图像高
     */
    public int height;
}
