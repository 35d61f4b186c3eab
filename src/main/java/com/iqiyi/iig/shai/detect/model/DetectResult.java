/*
 * Gathers every category from one detection pass, as filled by DetectResultParser.parse.
 */
package com.iqiyi.iig.shai.detect.model;

import java.util.List;

public class DetectResult {

    public List<FaceResult> faces;

    public List<BodyResult> bodies;

    public List<HandResult> hands;

    public List<ScanResult> scans;

    public List<ObjectResult> objects;

    public BodySegment segment;

    /**
     * True only when all five lists are null or empty and segment is null, so a result from failed
     * parsing also counts as empty.
     */
    public boolean isEmpty(){
        return (faces == null || faces.size() == 0)
                && (hands == null || hands.size() == 0)
                && (objects == null || objects.size() == 0)
                && (bodies == null || bodies.size() == 0)
                && segment == null
                && (scans == null || scans.size() == 0);
    }
}
