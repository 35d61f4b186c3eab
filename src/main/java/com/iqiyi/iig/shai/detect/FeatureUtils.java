/*
 * Converts between native feature bit values and ModelFeature, and builds the per-frame parameter
 * JSON that detection expects. toFeature maps one exact flag value, while toFeatureSet expands a
 * broader capability mask into the feature set needed to serve it. buildParamsJson fills the
 * orientation and sensor fields either from the shared rotation and sensor trackers or from fixed
 * defaults.
 */
package com.iqiyi.iig.shai.detect;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import com.iqiyi.iig.shai.sensor.CameraRotation;
import com.iqiyi.iig.shai.sensor.SensorTracker;

public class FeatureUtils {

    /**
     * Only an exact single-bit value equal to a ModelFeature flag maps; combined or unknown values
     * such as 0x3 or 0x20 return null.
     */
    public static ModelFeature toFeature(int id) {
        switch (id) {
            case 0x1:
                return ModelFeature.QYAR_HUMAN_FACE_BASE;
            case 0x2:
                return ModelFeature.QYAR_HUMAN_FACE_DETECT;
            case 0x4:
                return ModelFeature.QYAR_HUMAN_FACE_LANDMARK;
            case 0x8:
                return ModelFeature.QYAR_HUMAN_FACE_EXPRESSION;
            case 0x10:
                return ModelFeature.QYAR_HUMAN_HAND_STATIC_GESTURE;
            case 0x100:
                return ModelFeature.QYAR_HUMAN_BODY_SKELETON;
            case 0x200:
                return ModelFeature.QYAR_HUMAN_BODY_CONTOUR;
            case 0x1000:
                return ModelFeature.QYAR_HUMAN_SEG_BODY;
            case 0x2000:
                return ModelFeature.QYAR_HUMAN_FACE_BASE_WITH_TRACK;
            case 0x4000:
                return ModelFeature.QYAR_SCAN;
            case 0x8000:
                return ModelFeature.QYAR_OBJECT_DETECTION;
            case 0x10000:
                return ModelFeature.QYAR_AGE_GENDER;
            case 0x1000000:
                return ModelFeature.QYAR_SCENE_SLAM;
            case 0x2000000:
                return ModelFeature.QYAR_SCENE_IMAGE2D;
            default:
                return null;
        }
    }

    /**
     * Mask bits here follow a different scheme from ModelFeature flags: for example 0x10 yields
     * {FACE_EXPRESSION, FACE_BASE}, not HAND_STATIC_GESTURE. Every matched group also adds
     * FACE_BASE.
     */
    public static Set<ModelFeature> toFeatureSet(long mask) {
        Set<ModelFeature> results = new HashSet();

        if ((mask & 0x1) > 0) {
            results.add(ModelFeature.QYAR_HUMAN_FACE_BASE);
        }
        // Any one of the bits 0x2 through 0x20 selects face expression.
        if ((mask & 0x2) > 0 || (mask & 0x4) > 0 || (mask & 0x8) > 0 || (mask & 0x10) > 0 || (mask & 0x20) > 0) {
            results.add(ModelFeature.QYAR_HUMAN_FACE_EXPRESSION);
            results.add(ModelFeature.QYAR_HUMAN_FACE_BASE);
        }
        if ((mask & 0x200) > 0 || (mask & 0x400) > 0 || (mask & 0x800) > 0 || (mask & 0x1000) > 0 ||
                (mask & 0x2000) > 0 || (mask & 0x4000) > 0 || (mask & 0x8000) > 0 || (mask & 0x20000) > 0 ||
                (mask & 0x40000) > 0 || (mask & 0x100000) > 0 || (mask & 0x400000) > 0 || (mask & 0x800000) > 0 ||
                (mask & 0x10000000000L) > 0 || (mask & 0x20000000000L) > 0 || (mask & 0x40000000000L) > 0 ||
                (mask & 0x80000000000L) > 0 || (mask & 0x200000L) > 0) {
            results.add(ModelFeature.QYAR_HUMAN_HAND_STATIC_GESTURE);
            results.add(ModelFeature.QYAR_HUMAN_FACE_BASE);
        }
        if ((mask & 0x100000000000L) > 0) {
            results.add(ModelFeature.QYAR_HUMAN_FACE_BASE);
            results.add(ModelFeature.QYAR_AGE_GENDER);
        }

        // A mask with no recognised bit, such as 0 or 0x100, falls back to {FACE_BASE}, so the
        // result is never empty.
        if (results.isEmpty()) {
            results.add(ModelFeature.QYAR_HUMAN_FACE_BASE);
        }

        return results;
    }


    public static String buildParamsJson(int width, int height, boolean useSensor, boolean vertical, boolean video_convert) {
        try {
            JSONObject param = new JSONObject();
            param.put("w", width);
            param.put("h", height);
            // Only the vertical path reads the live camera rotation and facing; otherwise
            // orientation, camera_orientation and front are all 0.
            if (vertical) {
                param.put("camera_orientation", CameraRotation.getInstance().getOrientation());
                param.put("orientation", CameraRotation.getInstance().getDisplayRotation());
                param.put("front", CameraRotation.getInstance().isFrontFacing());
            } else {
                param.put("orientation", 0);
                param.put("camera_orientation", 0);
                param.put("front", 0);
            }
            param.put("formatType", video_convert ? 1 : 0);
            // Without sensors, the fixed vector (0, 10, 0) is sent instead.
            if (useSensor) {
                param.put("sensorX", SensorTracker.getInstance().getAxisX());
                param.put("sensorY", SensorTracker.getInstance().getAxisY());
                param.put("sensorZ", SensorTracker.getInstance().getAxisZ());
            } else {
                param.put("sensorX", 0);
                param.put("sensorY", 10);
                param.put("sensorZ", 0);
            }
            return param.toString();
        } catch (Exception e) {
            return "";
        }
    }


}
