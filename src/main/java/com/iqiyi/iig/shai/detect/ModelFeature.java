/*
 * Detection capabilities, each with a label and its own single-bit flag, so features can be ORed
 * into the mask DetectionManager sends to native code and mapped back by FeatureUtils.toFeature.
 */
package com.iqiyi.iig.shai.detect;

public enum ModelFeature {
    QYAR_HUMAN_FACE_BASE("facebase", 1),
    QYAR_HUMAN_FACE_DETECT("face_detect", 1 << 1),
    QYAR_HUMAN_FACE_LANDMARK("face_landmard", 1 << 2),
    QYAR_HUMAN_FACE_EXPRESSION("face_expression", 1 << 3),
    QYAR_HUMAN_HAND_STATIC_GESTURE("hand_static_gesture", 1 << 4),
    QYAR_HUMAN_BODY_SKELETON("body_skeleton", 1 << 8),
    QYAR_HUMAN_BODY_CONTOUR("body_contour", 1 << 9),
    QYAR_HUMAN_SEG_BODY("seg_body", 1 << 12),
    QYAR_HUMAN_FACE_BASE_WITH_TRACK("face_track", 1 << 13),
    // 扫码
    QYAR_SCAN("scan", 1 << 14),
    // 物体识别
    QYAR_OBJECT_DETECTION("object_detection", 1 << 15),
    //性别年龄检测
    QYAR_AGE_GENDER("age_gender", 1 << 16),

    QYAR_SCENE_SLAM("scene_slam", 1 << 24),

    QYAR_SCENE_IMAGE2D("scene_image2d", 1 << 25);


    String label;
    /**
     * Bits 1<<5 to 1<<7 have no constant.
     */
    int flag;

    ModelFeature(String label, int flag) {
        this.label = label;
        this.flag = flag;
    }

    public String getLabel() {
        return label;
    }

}
