// Stand-in for the interflow SDK's registry of calling apps: none is registered in this build.
package com.iqiyi.passportsdk.interflow.caller;

import com.iqiyi.passportsdk.interflow.core.CallerInfo;

public class InterflowEntry {

    public static CallerInfo getCallerInfo(String packageName) {
        return null;
    }
}
