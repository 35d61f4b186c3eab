/*
 * Maps a response's "data" object onto MdeviceInfo through parse, which convert calls; null comes
 * back unless the code is A00000 and "data" is an object.
 */
package com.iqiyi.passportsdk.mdevice.parser;

import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.network.BaseParser;

import org.json.JSONObject;

public class MdeviceInfoParser extends BaseParser {
    public Object convert(JSONObject jsonObj) {
        return parse(jsonObj);
    }

    public MdeviceInfo parse(JSONObject jsonObj) {
        String code = readString(jsonObj, "code");
        JSONObject data = readObject(jsonObj, "data");
        if ("A00000".equals(code)&&null!=data) {
            MdeviceInfo q = new MdeviceInfo();
            // Missing state values fall back to 0 and has_phone to false, so a bare "data" object
            // still yields a usable MdeviceInfo.
            q.deviceState = readIntOrDefault(data, "device_state", 0);
            q.accountState = readIntOrDefault(data, "account_state", 0);
            q.hasPhone = readBoolean(data, "has_phone", false);
            q.areaCode = readString(data, "area_code");

            JSONObject account_in_process = readObject(data, "account_in_process");
            // accountInProcess stays unset when account_in_process is absent; inside it, ret
            // defaults to false and status to 0.
            if (null != account_in_process) {
                MdeviceInfo.Account_in_process qaccount_in_process=new MdeviceInfo.Account_in_process();

                qaccount_in_process.ret = readBoolean(account_in_process,"ret",false);
                qaccount_in_process.status = readIntOrDefault(account_in_process,"status",0);
                q.accountInProcess=qaccount_in_process;
            }

            return q;
        } else {
            return null;
        }
    }
}
