/*
 * Keeps report sources in two groups, START and QOS, and turns one group into a request body.
 * Sources register themselves through addStartSource or addQosSource. getMessage picks the group,
 * and buildMessage drains each source's getReports in registration order, serializing every report
 * into a single JSON array prefixed with msg=. Because the collectors here empty themselves in
 * getReports, each call carries only data gathered since the previous call.
 */
package com.iqiyi.iig.shai.collect;

import com.iqiyi.iig.shai.report2.BaseReport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ReportDispatcher {

    private static final ReportDispatcher INSTANCE = new ReportDispatcher();

    public static ReportDispatcher getInstance() {
        return INSTANCE;
    }

    private ReportDispatcher() {
    }

    public enum ReportType {
        QOS,
        START
    }

    private List<ReportSource<BaseReport>> startReports = new ArrayList<>();
    private List<ReportSource<BaseReport>> qosReports = new ArrayList<>();

    /**
     * A source already in the list is not added again, so it is drained once per message.
     */
    public void addStartSource(ReportSource reportSource) {
        if (!startReports.contains(reportSource)) {
            startReports.add(reportSource);
        }
    }

    public void addQosSource(ReportSource reportSource) {
        if (!qosReports.contains(reportSource)) {
            qosReports.add(reportSource);
        }
    }

    private String buildMessage(List<ReportSource<BaseReport>> reportSourceList) {
        JSONArray msgJsonArray = new JSONArray();
        if (reportSourceList != null && reportSourceList.size() > 0) {
            for (int i = 0; i < reportSourceList.size(); i++) {
                List<BaseReport> baseReports = reportSourceList.get(i).getReports();
                // An exception from toJson stops only the remaining reports of the current source;
                // reports already added stay in the array and later sources are still drained.
                try {
                    for (int j = 0; j < baseReports.size(); j++) {
                        msgJsonArray.put(baseReports.get(j).toJson());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // With no sources or no reports the result is msg=[].
        return "msg=" + msgJsonArray.toString();
    }

    public String getMessage(ReportType type) {
        if (type == ReportType.QOS) {
            return buildMessage(qosReports);
        } else if (type == ReportType.START) {
            return buildMessage(startReports);
        }
        // Reached only when type is null.
        return "";
    }

}
