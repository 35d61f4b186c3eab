/*
 * Holds one integer resource id constant inside the nested Ids class.
 */
package com.velreren.fingerprint;

public final class FingerPrintResources {
    public FingerPrintResources() {
    }

    public static final class Ids {
        public static final int ip_raw = 2131689474;
    }
}
