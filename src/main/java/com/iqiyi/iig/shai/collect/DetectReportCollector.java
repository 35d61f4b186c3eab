/*
 * Aggregates detection timings into one DetectReport per ModelFeature name and is registered with
 * ReportDispatcher as a QOS source. addReport folds each new cost into the stored count, average,
 * minimum and maximum. getReports stamps every aggregate with the seconds elapsed since the window
 * started, returns them and opens a new window. Both methods synchronize on the instance because
 * they share the map and the window start time.
 */
package com.iqiyi.iig.shai.collect;

import android.util.Log;

import com.iqiyi.iig.shai.report2.DetectReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetectReportCollector implements ReportSource<DetectReport> {

    private static final DetectReportCollector INSTANCE = new DetectReportCollector();

    private String TAG = DetectReportCollector.class.getSimpleName();

    /**
     * Start of the current aggregation window in milliseconds; 0 means no report has arrived yet,
     * and after the first getReports it is never 0 again.
     */
    private long lastResetTime = 0;

    /**
     * Keyed by detectType.name(); the first accepted report for a key becomes the aggregate that
     * later reports are merged into.
     */
    Map<String, DetectReport> reports = new HashMap<>();

    public static DetectReportCollector getInstance() {
        return INSTANCE;
    }

    private DetectReportCollector() {
        ReportDispatcher.getInstance().addQosSource(this);
    }

    public void addReport(DetectReport detectReport) {

        synchronized (this) {
            if (detectReport.detectType == null) {
                return;
            }
            if (lastResetTime == 0) {
                lastResetTime = System.currentTimeMillis();
            }
            if (reports.containsKey(detectReport.detectType.name())) {
                DetectReport detectReport2 = reports.get(detectReport.detectType.name());
                // A cost above ten times the running average, or not positive, is dropped, e.g.
                // with avgTime 20 any cost above 200 is discarded and the aggregate is left
                // unchanged.
                int filterValue = detectReport2.avgTime * 10;
                if (filterValue < detectReport.lastCost || detectReport.lastCost <= 0) {
                    //超过平均时长的10倍或不为正值，过滤
                    Log.e(TAG, "time is too large or too small");
                    return;
                }
                //求平均时长
                detectReport2.avgTime = (detectReport2.avgTime * detectReport2.count + detectReport.lastCost) / (detectReport2.count + 1);
                if (detectReport.lastCost > detectReport2.maxTime) {
                    detectReport2.maxTime = detectReport.lastCost;
                }
                if (detectReport.lastCost < detectReport2.minTime) {
                    detectReport2.minTime = detectReport.lastCost;
                }
                detectReport2.count++;
                reports.remove(detectReport.detectType.name());
                reports.put(detectReport.detectType.name(), detectReport2);
            } else {
                // A first report without a positive cost is ignored, so no aggregate ever starts
                // from one.
                if (detectReport.lastCost > 0) {
                    detectReport.avgTime = detectReport.lastCost;
                    detectReport.maxTime = detectReport.lastCost;
                    detectReport.minTime = detectReport.lastCost;
                    detectReport.count = 1;
                    reports.put(detectReport.detectType.name(), detectReport);
                }
            }
        }
    }

    @Override
    public List<DetectReport> getReports() {
        synchronized (this) {
            List<DetectReport> data = new ArrayList<>();
            for (String key : reports.keySet()) {
                DetectReport report = reports.get(key);
                //总时长
                report.totalTime = (int) ((System.currentTimeMillis() - lastResetTime) / 1000);
                // Values outside 0 to 300 seconds are reported as 0.
                if (report.totalTime < 0 || report.totalTime > 300) {
                    report.totalTime = 0;
                }
                data.add(report);
            }
            //清除本次上报的reports
            reports.clear();
            lastResetTime = System.currentTimeMillis();
            return data;
        }
    }
    
}
