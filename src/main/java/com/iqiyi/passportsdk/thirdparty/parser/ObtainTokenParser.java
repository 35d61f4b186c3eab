/*
 * Turns a token response string into a response code and, on success code "A00000", a LoginAccount
 * built from its "data" object. The account goes into the accountMap shared through PassportCore's
 * user info detail, keyed by the retry count. Other code can then look it up there. The JSONObject
 * entry point parseJson forwards to parse, which returns null, so only parseLoginToken yields
 * anything.
 */
package com.iqiyi.passportsdk.thirdparty.parser;

import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.model.LoginAccount;
import com.iqiyi.passportsdk.network.BaseParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ObtainTokenParser extends BaseParser {
    public Object parseJson(JSONObject object) {
        return parse(object);
    }

    // On success, caches the parsed account under the given key; returns the response code.
    public String parseLoginToken(int retryCount, String string) {
        // A null input gives null, not the empty string. If the text is not valid JSON, the
        // constructor throws before code is assigned, so "" comes back.
        if (string == null) return null;

        String code = "";
        try {
            JSONObject object = new JSONObject(string);
            code = getString(object, "code");

            if ("A00000".equals(code)) {
                LoginAccount loginAccount = new LoginAccount();

                JSONObject data = getJsonObject(object, "data");
                loginAccount.setName(getString(data, "access_token"));
                loginAccount.setRetryCount(retryCount);
                loginAccount.setToken(getString(data, "ouid"));
                loginAccount.setSessionKey(getString(data, "ouname"));

                // The map is created on the first successful parse and reused after that, so
                // accounts from earlier calls are kept.
                if (null == PassportCore.getUserInfoDetail().accountMap) {
                    PassportCore.getUserInfoDetail().accountMap = new HashMap<>();
                }

                // The key is the decimal text of retryCount, so a retryCount of 2 is stored under
                // "2". A second success with the same count replaces the earlier account.
                PassportCore.getUserInfoDetail().accountMap.put(retryCount + "", loginAccount);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return code;
    }

    /**
     * Always null, so parseJson always returns null as well.
     */
    public String parse(JSONObject object) {
        return null;
    }

}
