/*
 * Holds one detected body as filled by DetectResultParser.parseBodies: an ID plus a 14-entry
 * skeleton of position and score pairs.
 */
package com.iqiyi.iig.shai.detect.model;

import android.graphics.PointF;

/**
 * 人体识别结果
 */
public class BodyResult {

    public static class SkeletonPoint{

        /**
         * 骨骼关键点, 包含2个值
         */
        public PointF   position;

        /**
         * 骨骼关键点打分
         */
        public float    score;
    }

    /**
     *  ID
     */
    public int id;

    /**
     * 骨骼关键点及其打分
     */
    public SkeletonPoint[] skeleton;
}
