/*
 * The single entry point that both fingerprint back ends implement for FingerprintAuthHelper.
 */
package com.iqiyi.pui.finger;

import android.os.CancellationSignal;

interface FingerprintAuthenticator {
    void authenticate2(CancellationSignal cancelSignal, FingerprintAuthHelper.Callback2 callback);
}
