/*
 * Builds report records for detected model features and detection runs, stamps them with shared
 * device and session fields, and hands them to the action and detect collectors. init must run
 * first. It loads or creates a persistent device id, records the session start time, reads the
 * device signature and package name, and starts ReportManager. Until then the common fields are
 * empty strings. The state lives in static fields behind one eager instance, and the initialized
 * flag makes later init calls return early.
 */
package com.iqiyi.iig.shai.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.iqiyi.iig.shai.detect.ModelFeature;
import com.iqiyi.iig.shai.collect.ActionReportCollector;
import com.iqiyi.iig.shai.collect.DetectReportCollector;
import com.iqiyi.iig.shai.report2.ActionReport;
import com.iqiyi.iig.shai.report2.BaseReport;
import com.iqiyi.iig.shai.report2.DetectReport;
import com.iqiyi.iig.shai.util.DeviceId;
import com.iqiyi.iig.shai.util.DeviceSignature;

import java.util.Set;

public class ReportContext {

    private static final ReportContext instance = new ReportContext();

    public static ReportContext getInstance() {
        return instance;
    }

    private ReportContext() {
    }

    private static String deviceId = "";
    private static String sessionTime = "";
    private static String packageName = "";
    private static String deviceSignature = "";
    private static boolean initialized = false;

    public void init(Context context) {
        if (initialized) {
            return;
        }

        deviceId = loadDeviceId(context);
        sessionTime = System.currentTimeMillis() + "";
        deviceSignature = DeviceSignature.getSignature(context);
        packageName = context.getPackageName();

        ReportManager.getInstance().init(context);
        initialized = true;
    }

    private String loadDeviceId(Context context) {
        // The id is kept in private preferences so the same value is reused across launches;
        // commit writes it synchronously before returning.
        SharedPreferences sp = context.getSharedPreferences("QYAR_LOG", Context.MODE_PRIVATE);
        String id = sp.getString("deviceId", "");
        if (TextUtils.isEmpty(id)) {
            id = DeviceId.generateId(context);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("deviceId", id);
            edit.commit();
        }
        return id;
    }

    public void reportDetections(Set<ModelFeature> list, String fromPackname, boolean debug) {
        // A null or empty set produces no reports; otherwise each feature yields one ActionReport
        // of type 3, whose fromPage is the caller's package name, or 0 in debug mode.
        if (list == null || list.size() <= 0) {
            return;
        }
        for (ModelFeature f : list) {
            ActionReport report = new ActionReport();
            fillCommonFields(report);
            report.clickTarget = packageName;
            report.type = "3";
            report.timestamp = "0";
            report.feature = f.getLabel();
            if (!debug) {
                report.fromPage = fromPackname;
            } else {
                report.fromPage = "0";
            }
            ActionReportCollector.getInstance().addReport(report);
        }
    }

    public void reportEvent(ModelFeature feature, int runTime) {
        // A null feature or a runTime of zero or less is dropped, so only positive run times reach
        // the detect collector.
        if (feature == null || runTime <= 0) {
            return;
        }
        DetectReport report = new DetectReport();
        fillCommonFields(report);
        report.type = "9";
        report.timestamp = "0";
        report.lastCost = runTime;
        report.detectType = feature;
        DetectReportCollector.getInstance().addReport(report);
    }

    /**
     * runNo takes the current milliseconds and startTime the same clock in whole seconds: at 12345
     * ms they become 12345 and 12. The version field holds the device signature and the device
     * field holds the session time.
     */
    private void fillCommonFields(BaseReport report) {
        report.userId = deviceId;
        report.runNo = System.currentTimeMillis() + "";
        report.version = deviceSignature;
        report.device = sessionTime;
        report.startTime = (System.currentTimeMillis() / 1000) + "";
        report.os = "android " + Build.VERSION.SDK_INT;
        report.model = Build.MODEL + "_" + Build.BRAND;
        report.resolution = "1024*768";
    }
}
