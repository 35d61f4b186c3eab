/*
 * Singleton buffer of ActionReport objects: the constructor registers it with ReportDispatcher as
 * a START source, addReport appends, and getReports hands back everything buffered so far and
 * empties the buffer, so each report is returned at most once.
 */
package com.iqiyi.iig.shai.collect;

import com.iqiyi.iig.shai.report2.ActionReport;

import java.util.ArrayList;
import java.util.List;

public class ActionReportCollector implements ReportSource<ActionReport> {

    private static final ActionReportCollector INSTANCE = new ActionReportCollector();

    public static ActionReportCollector getInstance() {
        return INSTANCE;
    }

    private ActionReportCollector() {
        ReportDispatcher.getInstance().addStartSource(this);
    }

    List<ActionReport> reports = new ArrayList<>();
    public int batchSize = 100;

    public void addReport(ActionReport actionReport) {
        reports.add(actionReport);
    }

    @Override
    public List<ActionReport> getReports() {
        List<ActionReport> data = new ArrayList<>();
        data.addAll(reports);
        reports.clear();
        return data;
    }
}
