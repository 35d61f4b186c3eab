// Stand-in for the vendor context library's org.velreren.context.network.OperatorUtils, not served by any registry.
package org.velreren.context.network;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The SIM's carrier, from its MCC+MNC. */
public class OperatorUtils {

    public enum OperatorType {
        China_Mobile, China_Unicom, China_Telecom, UNKNOWN
    }

    public static OperatorType getOperator(Context context) {
        String op = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getSimOperator() != null) {
                op = tm.getSimOperator();
            }
        } catch (Exception ignored) {
        }
        switch (op) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return OperatorType.China_Mobile;
            case "46001":
            case "46006":
            case "46009":
                return OperatorType.China_Unicom;
            case "46003":
            case "46005":
            case "46011":
                return OperatorType.China_Telecom;
            default:
                return OperatorType.UNKNOWN;
        }
    }
}
