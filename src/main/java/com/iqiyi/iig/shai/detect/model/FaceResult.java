package com.iqiyi.iig.shai.detect.model;

import android.graphics.Point;
import android.graphics.RectF;

/**
 * 人脸识别结果
 */
public class FaceResult {

    /**
     *  ID
     */
    public int id;

    /**
     * 人脸矩形框位置
     */
    public RectF rect;

    /**
     * 106个关键点坐标
     */
    public Point[] points = new Point[106];

    /**
     * 点是否可见
     */
    public boolean[] pointVisible = new boolean[106];

    /**
     * 5个关键点坐标
     */
    public Point[] keyPoints = new Point[5];

    /**
     * 双眼距离
     */
    public float eyeDist;

    /**
     * yaw
     */
    public float yaw;

    /**
     * pitch
     */
    public float pitch;

    /**
     * roll
     */
    public float roll;

    /**
     * 人脸打分
     */
    public float score;

    /**
     * 人脸属性
     */
    public FaceAttribute attribute;
}
