// Stand-in for the in-house device fingerprint (dfp) SDK, not served by any registry: Base64 with android.util.Base64 flags.
package com.velreren.device.fingerprint.util;

import android.util.Base64;

public class ByteCodec {
    public static byte[] encode(byte[] input, int flags) {
        return Base64.encode(input, flags);
    }
}
