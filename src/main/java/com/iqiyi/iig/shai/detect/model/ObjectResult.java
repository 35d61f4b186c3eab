package com.iqiyi.iig.shai.detect.model;

import android.graphics.RectF;

/**
 * 物体识别结果
 */
public class ObjectResult {

    /**
     *  ID
     */
    public int id;

    /**
     * 物体矩形框
     */
    public RectF rect;

    /**
     * 物体打分
     */
    public float score;

    /**
     * 类型
     */
    public int classId;
}
