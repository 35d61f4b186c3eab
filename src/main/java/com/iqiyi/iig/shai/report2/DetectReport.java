/*
 * Aggregated timing report for one ModelFeature, filled and merged by DetectReportCollector.
 */
package com.iqiyi.iig.shai.report2;

import com.iqiyi.iig.shai.detect.ModelFeature;

import org.json.JSONObject;

public class DetectReport extends BaseReport {
    public ModelFeature detectType;//特性提取类型
    public int maxTime;//最大时长
    public int minTime;//最小时长
    public int avgTime;//平均时长
    public int totalTime;//总时长
    public int count;//次数
    /**
     * -1 marks a report with no measured cost; the collector only accepts positive values.
     */
    public int lastCost = -1;

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // These replace the base fe and tm entries: fe becomes the feature label, tm carries
            // avgTime, and totalm holds the window length in seconds.
            jsonObject.put("fe", detectInfo());
            jsonObject.put("tm", avgTime);
            jsonObject.put("totalm", totalTime);
        } catch (Exception e) {

        }
        return jsonObject;
    }

    private String detectInfo() {
        return detectType.getLabel();
    }
}
