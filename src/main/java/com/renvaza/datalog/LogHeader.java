/*
 * Carries the session identifiers that prefix every record and name the log file; the timestamp is
 * fixed at construction as 14 digits, year through second.
 */
package com.renvaza.datalog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogHeader
{
    public String sdkVersion = "";
    public String userId     = "";
    public String roomId     = "";
    public String timestamp  = "";

    public LogHeader() {
        timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE).format(new Date());
    }

    public String toLine() {
        String line = "";
        line += sdkVersion + ",";
        line += userId + ",";
        line += roomId + ",";
        line += timestamp;
        return line;

    }
}
