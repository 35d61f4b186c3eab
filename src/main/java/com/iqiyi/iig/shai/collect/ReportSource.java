/*
 * Contract for a report provider that the dispatcher drains when it builds a message.
 */
package com.iqiyi.iig.shai.collect;

import com.iqiyi.iig.shai.report2.BaseReport;

import java.util.List;

public interface ReportSource <T extends BaseReport> {
    List<T> getReports();
}
