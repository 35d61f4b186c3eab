/*
 * Finds the TURN/STUN server address for a call and hands it to a TurnListener as
 * SignalingParameters, synchronously within startTurnRequest. A fixed IP from RTCConfig wins;
 * otherwise an address cached in preferences less than 30 seconds ago is reused, and failing that
 * the url is requested over HTTP and the answer cached with its time. Each address becomes a TURN
 * entry using the uid and server token plus a STUN entry. If the request fails, a cached address
 * of any age is used, and onTurnError is called only when none exists.
 */
package org.bradarex.apprtc;

import android.content.Context;
import android.text.TextUtils;

import com.renvaza.api.RTCConfig;
import com.renvaza.common.log4j.LogUtil;
import com.renvaza.common.utils.HttpUtils;
import com.renvaza.common.utils.IPUtils;
import com.renvaza.common.utils.PPPrefHelper;

import java.io.IOException;
import java.util.LinkedList;

import org.bradarex.apprtc.SignalingClient.SignalingParameters;
import org.webrtc.PeerConnection;

/**
 * Looks up the TURN/STUN servers to use and delivers them as signaling parameters.
 */
public class TurnRTCClient{
    private static final String LOG_TAG = "VideoConf";
    private static final String TAG = "TurnRTCClient";
    private final String serverUrl;
    private final TurnListener callback;

    public interface TurnListener{
        void onTurnReady(SignalingParameters params);
        void onTurnError(String message);
    }

    public TurnRTCClient(String url, TurnListener listener){
        this.serverUrl = url;
        this.callback = listener;
    }

    // Returns the TURN/STUN servers from the fixed ip, a recently cached address
    // or the address requested from the given url.
    private LinkedList<PeerConnection.IceServer> fetchIceServers(Context context, String url) throws IOException {
        // Each branch fills the list with the same two entries, TURN with credentials first and
        // STUN second, for a single address.
        LinkedList<PeerConnection.IceServer> ret = new LinkedList<PeerConnection.IceServer>();

        // ICE servers
        String fixedServerIP = RTCConfig.getInstance().getTurnServerFixedIP();
        if (!TextUtils.isEmpty(fixedServerIP)) {
            // use fixed ip
            LogUtil.d(LOG_TAG, TAG, "Request TURN : use fixed server " + fixedServerIP);
            ret.add(new PeerConnection.IceServer("turn:" + fixedServerIP,
                    RTCConfig.getInstance().getUid(),
                    RTCConfig.getInstance().getServerToken()));
            ret.add(new PeerConnection.IceServer("stun:" + fixedServerIP));
        } else {
            String result = PPPrefHelper.getString(context, "turnServerUrl", null);
            if (!TextUtils.isEmpty(result)) {
                long prevTime = PPPrefHelper.getLong(context, "turnServerUpdateTime", 0L);
                long curTime = System.currentTimeMillis();
                // The cached address counts as fresh for 30000 ms, that is 30 seconds after it was
                // stored.
                if (curTime - prevTime < 30000L) {
                    // use original turn server if it is not expired
                    LogUtil.d(LOG_TAG, TAG, "Request TURN : use original server");
                    ret.add(new PeerConnection.IceServer("turn:" + result,
                            RTCConfig.getInstance().getUid(),
                            RTCConfig.getInstance().getServerToken()));
                    ret.add(new PeerConnection.IceServer("stun:" + result));
                    return ret;
                }
            }

            LogUtil.d(LOG_TAG, TAG, "Request TURN from: " + url);
            result = HttpUtils.getSync(url);
            LogUtil.d(LOG_TAG, TAG, "TURN response: " + result);
            // The response body must be a bare IPv4 or IPv6 address; anything else goes to the
            // cached fallback in deliverIceServers.
            if (!IPUtils.checkIsIPV4(result) && !IPUtils.checkIsIPV6(result)) {
                throw new IOException("Err response when requesting TURN server from " + url);
            } else {
                if(IPUtils.checkIsIPV6(result)) {
                    LogUtil.d(LOG_TAG, TAG, "turn [" + result + "] is ipv6 family.");
                    // IPv6 addresses are bracketed so the host part of the URI stays separable, so
                    // ::1 becomes [::1]; the bracketed form is what gets cached and reused.
                    result = new StringBuilder().append("[").append(result).append("]").toString();
                }
                PPPrefHelper.putString(context, "turnServerUrl", result);
                PPPrefHelper.putLong(context, "turnServerUpdateTime", System.currentTimeMillis());
                ret.add(new PeerConnection.IceServer("turn:" + result,
                        RTCConfig.getInstance().getUid(),
                        RTCConfig.getInstance().getServerToken()));
                ret.add(new PeerConnection.IceServer("stun:" + result));
            }
        }
        return ret;
    }

    private void deliverIceServers(Context context, String serverUrl, boolean initiator){
        LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<PeerConnection.IceServer>();
        boolean found = true;
        try {
            LinkedList<PeerConnection.IceServer> servers = fetchIceServers(context, serverUrl);
            for (PeerConnection.IceServer server : servers) {
                LogUtil.d(LOG_TAG, TAG, "TurnServer: "+server.uri);
                iceServers.add(server);
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.w(LOG_TAG, TAG, "TurnServer request failure: "+e.getMessage());
            // try to use old ip if it exists
            String result = PPPrefHelper.getString(context, "turnServerUrl", null);
            if (!TextUtils.isEmpty(result)) {
                iceServers.add(new PeerConnection.IceServer("turn:" + result,
                        RTCConfig.getInstance().getUid(),
                        RTCConfig.getInstance().getServerToken()));
                iceServers.add(new PeerConnection.IceServer("stun:" + result));
            } else {
                found = false;
            }
        } finally {
            // Deliver the servers collected so far unless no server could be found.
            if (found) {
                // The same initiator flag given to startTurnRequest is passed through.
                SignalingParameters params = new SignalingParameters(iceServers, initiator, null);
                callback.onTurnReady(params);
            }
        }
        // The error is reported after the finally block, so a listener gets ready or error for a
        // given request, not both.
        if (!found) {
            callback.onTurnError("No turn server found.");
        }
    }

    public void startTurnRequest(Context context, boolean initiator){
        deliverIceServers(context, serverUrl, initiator);
    }
}
