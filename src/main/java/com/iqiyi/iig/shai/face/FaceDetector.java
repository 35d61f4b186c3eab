/*
 * Singleton that runs face detection on a bitmap and returns the found faces. It reports the base
 * face feature to ReportContext before detecting. It then times DetectionManager.detectImage and
 * reports the elapsed milliseconds only when a result comes back.
 */
package com.iqiyi.iig.shai.face;

import android.graphics.Bitmap;

import com.iqiyi.iig.shai.detect.DetectionManager;
import com.iqiyi.iig.shai.detect.ModelFeature;
import com.iqiyi.iig.shai.detect.model.DetectResult;
import com.iqiyi.iig.shai.detect.model.FaceResult;
import com.iqiyi.iig.shai.report.ReportContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FaceDetector {

    private static final FaceDetector INSTANCE = new FaceDetector();

    public static FaceDetector getInstance() {
        return INSTANCE;
    }

    private FaceDetector() {
    }

    public List<FaceResult> detectFaces(Bitmap bmp) {
        List<FaceResult> faceList = new ArrayList<>();
        // A null bitmap returns an empty list without any reporting.
        if (bmp == null) {
            return faceList;
        }
        Set<ModelFeature> set = new HashSet<>();
        set.add(ModelFeature.QYAR_HUMAN_FACE_BASE);
        ReportContext.getInstance().reportDetections(set, "", true);
        long detectStartTime = System.currentTimeMillis();
        DetectResult detectResult = DetectionManager.getInstance().detectImage(bmp, 5, false, false);
        if (detectResult != null) {
            // The elapsed time is cast to int milliseconds; no event is reported when detection
            // returns null.
            ReportContext.getInstance().reportEvent(ModelFeature.QYAR_HUMAN_FACE_BASE, (int) (System.currentTimeMillis() - detectStartTime));
            // A result without a face list still yields the empty list created above.
            if (detectResult.faces != null) {
                faceList = detectResult.faces;
            }
        }
        return faceList;
    }
}
