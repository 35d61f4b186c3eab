/*
 * Turns a detection result given as a JSON string into a DetectResult. parse builds one JSONObject
 * and hands it to six static parsers, each reading its own top-level key: faces, bodies, hands,
 * body_segment, scans and objects. Every parser has its own try/catch, so a bad section ends only
 * that section's parsing and leaves the other fields filled. Numbers are mostly read with
 * optString and converted by Float.valueOf, so both JSON numbers and numeric strings are accepted.
 * A non-numeric value throws and stops the current section.
 */
package com.iqiyi.iig.shai.detect;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.iqiyi.iig.shai.detect.model.BodyResult;
import com.iqiyi.iig.shai.detect.model.BodySegment;
import com.iqiyi.iig.shai.detect.model.DetectResult;
import com.iqiyi.iig.shai.detect.model.FaceAttribute;
import com.iqiyi.iig.shai.detect.model.FaceResult;
import com.iqiyi.iig.shai.detect.model.HandResult;
import com.iqiyi.iig.shai.detect.model.ObjectResult;
import com.iqiyi.iig.shai.detect.model.ScanResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetectResultParser {

    /**
     * Returns a list that is never null; it is empty when "hands" is missing or empty. An
     * exception on any hand ends the loop, so hands parsed before it are kept and later ones are
     * dropped, with the stack trace printed.
     */
    public static List<HandResult> parseHands(JSONObject detect){

        List<HandResult> handResults = new ArrayList<>();

        try {
           JSONArray hands = detect.optJSONArray("hands");
           if (hands == null || hands.length() == 0) {
               return handResults;
           }

           for(int i = 0; i < hands.length(); ++i) {
               HandResult handResult = new HandResult();
               JSONObject handObj = hands.getJSONObject(i);
               handResult.id = handObj.optInt("ID", 0);
               // optString turns a JSON number into its text, so 0.87 becomes "0.87" and then
               // 0.87f; a missing score becomes 0.
               String score = handObj.optString("score","0");
               handResult.score = Float.valueOf(score);
               // Copied as given rather than counted, so it can differ from keyPoints.size() when
               // entries are skipped below.
               handResult.keyPointCount = handObj.optInt("key_points_count", 0);
               JSONArray keyPoints = handObj.optJSONArray("key_points");
               // Always set, so keyPoints is an empty list rather than null when the JSON has no
               // points.
               handResult.keyPoints = new ArrayList<>();
               if (keyPoints != null && keyPoints.length() > 0) {
                   for(int j = 0; j < keyPoints.length(); ++j) {
                       JSONArray keyPoint = keyPoints.optJSONArray(j);
                       // Only exact [x, y] pairs are kept, and skipped entries leave no gap:
                       // [[1,2],[3],[4,5]] yields two points, and later indices shift down by one.
                       if(keyPoint != null && keyPoint.length() == 2) {
                           PointF point = new PointF(Float.valueOf(keyPoint.optString(0)), Float.valueOf(keyPoint.optString(1)));
                           handResult.keyPoints.add(point);
                       }
                   }
               }
               // rect stays null when the hand has no "rect" object. A missing edge defaults to 0,
               // and l, t, r, b fill RectF's left, top, right and bottom.
               JSONObject rectObj = handObj.optJSONObject("rect");
               if(rectObj != null) {
                   handResult.rect = new RectF(Float.valueOf(rectObj.optString("l", "0")), Float.valueOf(rectObj.optString("t", "0")),
                           Float.valueOf(rectObj.optString("r", "0")), Float.valueOf(rectObj.optString("b", "0")));
               }
               handResult.action = handObj.optLong("hand_action", 0);
               // -1 marks a hand without a classId.
               handResult.classId = handObj.optInt("classId", -1);
               handResults.add(handResult);
           }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return handResults;
    }

    /**
     * Reads only score and classId for each entry under "scans". An empty section and a mid-loop
     * exception are handled as in parseHands.
     */
    public static List<ScanResult> parseScans(JSONObject detect){

        List<ScanResult> scanResults = new ArrayList<>();

        try {
            JSONArray scans = detect.optJSONArray("scans");
            if (scans == null || scans.length() == 0) {
                return scanResults;
            }

            for(int i = 0; i < scans.length(); ++i) {
                ScanResult scanResult = new ScanResult();
                JSONObject scanObj = scans.getJSONObject(i);
                String score = scanObj.optString("score","0");
                scanResult.score = Float.valueOf(score);
                scanResult.classId = scanObj.optInt("classId", -1);
                scanResults.add(scanResult);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return scanResults;
    }

    /**
     * Works like parseHands without key points or action: it reads ID, score, an optional rect and
     * classId (-1 when absent) for each entry under "objects".
     */
    public static List<ObjectResult> parseObjects(JSONObject detect){

        List<ObjectResult> objectResults = new ArrayList<>();

        try {
            JSONArray objects = detect.optJSONArray("objects");
            if (objects == null || objects.length() == 0) {
                return objectResults;
            }

            for(int i = 0; i < objects.length(); ++i) {
                ObjectResult objectResult = new ObjectResult();
                JSONObject objectObj = objects.getJSONObject(i);
                objectResult.id = objectObj.optInt("ID", 0);
                String score = objectObj.optString("score","0");
                objectResult.score = Float.valueOf(score);
                JSONObject rectObj = objectObj.optJSONObject("rect");
                if(rectObj != null) {
                    objectResult.rect = new RectF(Float.valueOf(rectObj.optString("l", "0")), Float.valueOf(rectObj.optString("t", "0")),
                            Float.valueOf(rectObj.optString("r", "0")), Float.valueOf(rectObj.optString("b", "0")));
                }
                objectResult.classId = objectObj.optInt("classId", -1);
                objectResults.add(objectResult);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return objectResults;
    }

    /**
     * Unlike the hand, scan and object parsers, this one drops exceptions without printing them.
     * Bodies parsed before a failure are still returned.
     */
    public static List<BodyResult> parseBodies(JSONObject detect) {
        List<BodyResult> bodyResults = new ArrayList<>();
        try{
            JSONArray bodies = detect.optJSONArray("bodies");
            if(bodies == null || bodies.length() == 0)
                return bodyResults;
            for(int i = 0; i < bodies.length(); ++i) {
                BodyResult bodyResult = new BodyResult();
                JSONObject bodyObj = bodies.optJSONObject(i);
                bodyResult.id = bodyObj.optInt("ID", 0);
                JSONArray positions = bodyObj.optJSONArray("skeleton_positions");
                JSONArray scores    = bodyObj.optJSONArray("skeleton_scores");
                // 仅接受14个骨骼关键点
                if(positions == null || positions.length() != 14 || scores == null || scores.length() != positions.length())
                    continue;
                // Sized to the count checked above, so every index of positions has a slot.
                bodyResult.skeleton = new BodyResult.SkeletonPoint[14];
                for(int j = 0; j < positions.length(); ++j){
                    JSONArray position = positions.optJSONArray(j);
                    // A SkeletonPoint is created before the pair is checked, so the array holds no
                    // null entries. A malformed pair leaves position null and score 0.
                    bodyResult.skeleton[j] = new BodyResult.SkeletonPoint();
                    if(position == null || position.length() != 2)
                        continue;
                    bodyResult.skeleton[j].position = new PointF(Float.valueOf(position.optString(0, "0")), Float.valueOf(position.optString(1, "0")));
                    // The score at the same index j pairs with the position, and it is set only
                    // when the position is valid.
                    bodyResult.skeleton[j].score = Float.valueOf(scores.optString(j, "0"));
                }
                bodyResults.add(bodyResult);
            }
        }
        catch (Exception e){
        }
        return bodyResults;
    }

    /**
     * Returns each face whose "pos" has exactly 106 points; faces with another count are skipped.
     * A failure on any face silently ends the loop.
     */
    public static List<FaceResult> parseFaces(JSONObject detect){
        List<FaceResult> faces = new ArrayList<>();
        try{
            JSONArray facesObj = detect.optJSONArray("faces");
            if (facesObj == null || facesObj.length() == 0) {
                return faces;
            }
            for(int i = 0; i < facesObj.length(); ++i) {
                FaceResult faceResult = new FaceResult();
                JSONObject faceObj = facesObj.getJSONObject(i);
                JSONArray facePoints = faceObj.optJSONArray("pos");
                // 仅接受106个关键点
                if(facePoints.length() != 106)
                    continue;
                // Fills the 106-slot points array that FaceResult preallocates. getInt truncates
                // fractional coordinates, so 12.8 becomes 12, and a missing or non-numeric
                // coordinate throws.
                for(int j = 0; j < facePoints.length(); ++j){
                    faceResult.points[j] = new Point();
                    faceResult.points[j].x = facePoints.getJSONArray(j).getInt(0);
                    faceResult.points[j].y = facePoints.getJSONArray(j).getInt(1);
                }
                JSONObject rectObj = faceObj.optJSONObject("rect");
                if (rectObj != null){
                    faceResult.rect = new RectF(Float.valueOf(rectObj.optString("l", "0")), Float.valueOf(rectObj.optString("t", "0")),
                            Float.valueOf(rectObj.optString("r", "0")), Float.valueOf(rectObj.optString("b", "0")));
                }
                // eye_dist, yaw, pitch, roll and score each default to 0 when absent.
                faceResult.eyeDist = Float.valueOf(faceObj.optString("eye_dist","0"));
                String standarText = faceObj.optString("yaw","0");
                faceResult.yaw = Float.valueOf(standarText);
                standarText = faceObj.optString("pitch","0");
                faceResult.pitch = Float.valueOf(standarText);
                standarText = faceObj.optString("roll","0");
                faceResult.roll = Float.valueOf(standarText);
                standarText = faceObj.optString("score", "0");
                faceResult.score = Float.valueOf(standarText);
                faceResult.id = faceObj.optInt("ID", 0);
                // attribute stays null without an "attribute" object; inside it, age and gender
                // both default to -1.
                JSONObject attributeObj = faceObj.optJSONObject("attribute");
                if(attributeObj != null) {
                    FaceAttribute attribute = new FaceAttribute();
                    standarText = attributeObj.optString("age", "-1");
                    attribute.age = Float.valueOf(standarText);
                    attribute.gender = attributeObj.optInt("gender", -1);
                    faceResult.attribute = attribute;
                }
                faces.add(faceResult);
            }
        }
        catch (Exception e) {
        }
        return faces;
    }

    /**
     * Returns null, not an empty object, in three cases: "body_segment" is missing, width, height
     * or data is 0, or any exception occurs. This lets DetectResult.isEmpty test segment against
     * null; width 640 with height 0, for example, gives null.
     */
    public static BodySegment parseBodySegment(JSONObject detect){
        BodySegment segment = new BodySegment();
        try {
            JSONObject segmentObj = detect.optJSONObject("body_segment");
            if (segmentObj == null) {
                return null;
            }

            segment.width  = segmentObj.optInt("width", 0);
            segment.height = segmentObj.optInt("height", 0);
            segment.data   = segmentObj.optLong("data", 0);
            if (segment.width == 0 || segment.height == 0 || segment.data == 0)
                return null;
        }catch (Exception e){
            segment = null;
        }
        return segment;
    }

    /**
     * Always returns a DetectResult. If res is not valid JSON, every field stays null, which
     * isEmpty still reports as empty.
     */
    public static DetectResult parse(String res){
        DetectResult detectResult = new DetectResult();
        try {
            JSONObject detectRes = new JSONObject(res);
            // Each parser catches its own errors, so one malformed section gives an empty list or
            // a null segment without touching the rest.
            detectResult.faces = DetectResultParser.parseFaces(detectRes);
            detectResult.bodies = DetectResultParser.parseBodies(detectRes);
            detectResult.hands = DetectResultParser.parseHands(detectRes);
            detectResult.segment = DetectResultParser.parseBodySegment(detectRes);
            detectResult.scans = DetectResultParser.parseScans(detectRes);
            detectResult.objects = DetectResultParser.parseObjects(detectRes);
        }
        catch (Exception e){
        }
        return detectResult;
    }
}
