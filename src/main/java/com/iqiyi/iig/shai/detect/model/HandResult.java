package com.iqiyi.iig.shai.detect.model;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

/**
 * 手部识别结果
 */
public class HandResult {

    /**
     *  ID
     */
    public int id;

    /**
     * 手部矩形框
     */
    public RectF rect;

    /**
     * 手部打分
     */
    public float score;

    /**
     * 手关键点坐标
     */
    public List<PointF> keyPoints;

    /**
     * 手关键点数量
     */
    public int keyPointCount;

    /**
     * 手势动作
     */
    public long action;

    /**
     * 类型
     */
    public int classId;
}
