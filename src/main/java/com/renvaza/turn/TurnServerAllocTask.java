/*
 * Fetches a TURN server address over HTTP in the background, and on the UI thread stores it with a
 * timestamp if it parses as an IP address. IPv6 results are wrapped in brackets before saving, and
 * any other reply is logged and discarded.
 */
package com.renvaza.turn;

import android.content.Context;
import android.os.AsyncTask;

import com.renvaza.common.log4j.LogUtil;
import com.renvaza.common.utils.HttpUtils;
import com.renvaza.common.utils.IPUtils;
import com.renvaza.common.utils.PPPrefHelper;

public class TurnServerAllocTask extends AsyncTask<String, Integer, Integer> {

    private Context context;
    /**
     * Stays null when no URL is given, and that null then goes to the IP checks in onPostExecute.
     */
    private String turn;

    public TurnServerAllocTask(Context context) {
        this.context = context;
    }

    @Override
    protected Integer doInBackground(String... params) {
        if (params.length > 0) {
            String url = params[0];
            LogUtil.d("Sip", "TurnServerAllocTask", "request url: " + url);
            turn = HttpUtils.getSync(url);
        } else {
            LogUtil.d("Sip", "TurnServerAllocTask", "request url is null");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if(IPUtils.checkIsIPV6(turn)){
            // Brackets let the IPv6 address be joined with a port in a URL, e.g. "::1" becomes
            // "[::1]".
            turn= "["+turn+"]";
            LogUtil.d("Sip", "TurnServerAllocTask", "ipv6 result: " + turn);
        } else if (IPUtils.checkIsIPV4(turn)) {
            LogUtil.d("Sip", "TurnServerAllocTask", "ipv4 result: " + turn);
        } else {
            LogUtil.w("Sip", "TurnServerAllocTask", "request error: " + turn);
            return;
        }
        // Only a valid address reaches this point. The time of the update is saved alongside it,
        // in epoch milliseconds.
        PPPrefHelper.putString(context, "turnServerUrl", turn);
        PPPrefHelper.putLong(context, "turnServerUpdateTime", System.currentTimeMillis());
    }
}
