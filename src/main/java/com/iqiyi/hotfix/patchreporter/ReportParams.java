/*
 * Marker type for objects whose String fields BaseReporter sends as report parameters.
 */
package com.iqiyi.hotfix.patchreporter;

import android.support.annotation.Keep;

@Keep
public interface ReportParams {
}
