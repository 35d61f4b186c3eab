// Stand-in for the interflow SDK's description of the other app (the family's video app) whose
// sign-in interflow borrows; that app is not part of this build.
package com.iqiyi.passportsdk.interflow;

public class IqiyiApp {
    /** The main process of the other app; it never runs here, so interflow is never offered. */
    public static final String PROCESS_NAME = "com.qiyi.video";
}
