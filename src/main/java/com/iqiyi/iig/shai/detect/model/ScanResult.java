package com.iqiyi.iig.shai.detect.model;

/**
 * 扫描识别结果
 */
public class ScanResult {

    /**
     * 打分
     */
    public float score;

    /**
     * 类型
     */
    public int classId;
}
