/*
 * Marker type for objects whose String fields BasePatchRequester sends as request parameters.
 */
package com.iqiyi.hotfix.patchrequester;

import android.support.annotation.Keep;

@Keep
public interface PatchParams {
}
