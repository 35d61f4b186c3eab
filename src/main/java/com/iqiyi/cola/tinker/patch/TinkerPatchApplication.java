/*
 * Tinker load reporter whose version-loaded hook only forwards to TinkerLoadReporter and adds
 * nothing of its own.
 */
package com.iqiyi.cola.tinker.patch;

import android.content.Context;

import com.iqiyi.hotfix.tinker.TinkerLoadReporter;

public class TinkerPatchApplication extends TinkerLoadReporter{

    public TinkerPatchApplication(Context context) {
        super(context);
    }

    @Override
    protected void onPatchVersionLoaded(String patchVersion) {
        super.onPatchVersionLoaded(patchVersion);
    }
}
