package com.iqiyi.pui.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Tells which carrier a SIM belongs to, from its MCC+MNC: 1 China Mobile, 2 China Unicom,
 * 3 China Telecom, 0 when unknown or there is no SIM.
 */
public class SimUtils {

    public static final int OPERATOR_UNKNOWN = 0;
    public static final int OPERATOR_MOBILE = 1;
    public static final int OPERATOR_UNICOM = 2;
    public static final int OPERATOR_TELECOM = 3;

    /**
     * The carrier of the SIM card (read from the IMSI prefix the SIM reports).
     */
    public static int getOperatorType(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        if (tm == null) {
            return OPERATOR_UNKNOWN;
        }
        String operator = null;
        try {
            operator = tm.getSimOperator();
        } catch (Exception e) {
            // no permission or no SIM
        }
        return toOperatorType(operator);
    }

    /**
     * The carrier of the network the phone is registered on (the one serving mobile data).
     */
    public static int getCarrierType(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        if (tm == null) {
            return OPERATOR_UNKNOWN;
        }
        String operator = null;
        try {
            operator = tm.getNetworkOperator();
        } catch (Exception e) {
            // no network
        }
        int type = toOperatorType(operator);
        return type != OPERATOR_UNKNOWN ? type : getOperatorType(context);
    }

    static int toOperatorType(String mccMnc) {
        if (TextUtils.isEmpty(mccMnc)) {
            return OPERATOR_UNKNOWN;
        }
        if (mccMnc.startsWith("46000") || mccMnc.startsWith("46002") || mccMnc.startsWith("46004")
                || mccMnc.startsWith("46007") || mccMnc.startsWith("46008")) {
            return OPERATOR_MOBILE;
        }
        if (mccMnc.startsWith("46001") || mccMnc.startsWith("46006") || mccMnc.startsWith("46009")) {
            return OPERATOR_UNICOM;
        }
        if (mccMnc.startsWith("46003") || mccMnc.startsWith("46005") || mccMnc.startsWith("46011")) {
            return OPERATOR_TELECOM;
        }
        return OPERATOR_UNKNOWN;
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        if (context == null) {
            return null;
        }
        return (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
