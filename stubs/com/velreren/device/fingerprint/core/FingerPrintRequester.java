// Stand-in for the in-house device fingerprint (dfp) SDK, not served by any registry. The SDK asks its server for
// a dfp; this stand-in makes it on the device instead (FingerPrintManager's generator path), stores it in settings,
// file and memory, and answers the callback.
package com.velreren.device.fingerprint.core;

import android.content.Context;

import com.velreren.device.fingerprint.storage.FingerPrintStorage;
import com.velreren.device.fingerprint.util.ByteCodec;
import com.velreren.device.fingerprint.util.FingerPrintCache;

public class FingerPrintRequester {
    public void request(Context context, FingerPrintCallback<String> callback) {
        try {
            FingerPrintGenerator generator = new FingerPrintGenerator(context);
            String dfp = new String(ByteCodec.encode(generator.generate(false).getBytes(), 2));
            FingerPrintStorage storage = new FingerPrintStorage(context);
            storage.saveDfp(dfp);
            storage.saveDfpToFile(dfp);
            FingerPrintCache.saveDfp(context, dfp);
            if (callback != null) {
                callback.onSuccess(dfp);
            }
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onFail("dfp request failed : " + e.getMessage());
            }
        }
    }
}
