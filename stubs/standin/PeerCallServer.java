// Stand-in for the 1:1 call servers of the RTC SDK: the SIP server the native SIP stack (the host's
// SipChannelInterface, bound to RTCSignalChannel) logs in to and relays INVITE / 180 / 200 / ACK / MESSAGE /
// CANCEL / BYE through, and the TURN lookup (GET /v2/getIp on http port 80, answering the address the server
// is reached on). phone() hands out one SIP stack per phone; each relays through this server on its own thread.
package standin;

import com.renvaza.common.sip.SipAccount;
import com.renvaza.common.sip.SipChannelInterface;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class PeerCallServer {
    /** What the server relayed, e.g. "INVITE alice->bob", "MESSAGE bob->alice answer". */
    public final List<String> log = new CopyOnWriteArrayList<>();
    private final Map<String, Phone> registered = new ConcurrentHashMap<>();
    private final ExecutorService wire = Executors.newSingleThreadExecutor();
    private final AtomicLong callIds = new AtomicLong(100);
    private com.sun.net.httpserver.HttpServer turn;

    public void start() throws IOException {
        turn = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        turn.createContext("/v2/getIp", exchange -> {
            log.add("TURN lookup");
            byte[] ip = exchange.getLocalAddress().getAddress().getHostAddress().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, ip.length);
            exchange.getResponseBody().write(ip);
            exchange.close();
        });
        turn.start();
    }

    public void stop() {
        if (turn != null) {
            turn.stop(0);
        }
        wire.shutdownNow();
    }

    public SipChannelInterface phone() {
        return new Phone();
    }

    private static SipChannelInterface.PeerCallType type(boolean useVideo) {
        return useVideo ? SipChannelInterface.PeerCallType.TYPE_VIDEO_CALL : SipChannelInterface.PeerCallType.TYPE_AUDIO_CALL;
    }

    private final class Phone implements SipChannelInterface {
        private SipAccount account;
        private SipEventListener listener;
        private Phone peer;
        private String callId;
        private boolean useVideo;

        private String uid() {
            return account == null ? "" : account.getUid();
        }

        private void send(String what, Runnable delivery) {
            log.add(what);
            wire.execute(delivery);
        }

        public void init() { }
        public void destroy() { logout(); }

        public void login(SipAccount account) {
            this.account = account;
            registered.put(account.getUid(), this);
            log.add("REGISTER " + account.getUid());
        }

        public void logout() {
            if (account != null) {
                registered.remove(account.getUid(), this);
            }
        }

        public void relogin() {
            if (account != null) {
                login(account);
            }
        }

        public boolean invite(String peerId, String peerName, boolean useVideo, String extra, String videoCodecPref) {
            final Phone callee = registered.get(peerId);
            if (callee == null || account == null) {
                return false;
            }
            final String id = String.valueOf(callIds.incrementAndGet());
            peer = callee;
            callId = id;
            this.useVideo = useVideo;
            callee.peer = this;
            callee.callId = id;
            callee.useVideo = useVideo;
            final Phone caller = this;
            send("INVITE " + uid() + "->" + peerId, () -> {
                callee.listener.onReceivePeerCallInvite(caller.uid(), caller.account.getNickname(), type(useVideo));
                // the callee's stack answers 180 Ringing by itself
                log.add("180 " + peerId + "->" + caller.uid());
                caller.listener.onReceivePeerCallRinging(peerId, id);
            });
            return true;
        }

        public boolean cancel() {
            final Phone to = peer;
            if (to == null) {
                return false;
            }
            final String from = uid(), id = callId;
            peer = null;
            to.peer = null;
            send("CANCEL " + from + "->" + to.uid(), () -> to.listener.onReceivePeerCallCancel(from, id));
            return true;
        }

        public boolean reject() {
            final Phone to = peer;
            if (to == null) {
                return false;
            }
            final String from = uid(), id = callId;
            peer = null;
            to.peer = null;
            send("486 " + from + "->" + to.uid(), () -> to.listener.onReceivePeerCallReject(from, id));
            return true;
        }

        public void hangup() {
            final Phone to = peer;
            if (to == null) {
                return;
            }
            final String from = uid(), id = callId;
            peer = null;
            to.peer = null;
            send("BYE " + from + "->" + to.uid(), () -> to.listener.onReceivePeerCallHangup(from, id));
        }

        public boolean answer(boolean useVideo, String videoCodecPref) {
            final Phone caller = peer;
            if (caller == null) {
                return false;
            }
            final Phone callee = this;
            final String id = callId;
            send("200 " + uid() + "->" + caller.uid(), () -> {
                caller.listener.onReceivePeerCallAnswer(callee.uid(), id, type(useVideo));
                log.add("ACK " + caller.uid() + "->" + callee.uid());
                callee.listener.onReceivePeerCallAnswerAck(caller.uid(), id);
            });
            return true;
        }

        public boolean sendMessage(String peerId, String message, boolean passThrough, String asid, String videoCodecPref) {
            final Phone to = registered.get(peerId);
            if (to == null || account == null) {
                return false;
            }
            final String from = uid(), nick = account.getNickname();
            String type = "";
            try {
                type = new org.json.JSONObject(message).optString("type");
            } catch (org.json.JSONException e) {
                // not JSON: relayed as it is
            }
            send("MESSAGE " + from + "->" + peerId + " " + type, () -> to.listener.onReceiveMessage(from, nick, message));
            return true;
        }

        public void setGroupCallASID(String asid) { }
        public void setGroupCallCallId(String callId) { }
        public void setHeartbeatStrategy(HeartbeatStrategyType type) { }
        public void clearAllNativeSipStatus() { peer = null; callId = null; }
        public String sdkInfo() { return "standin-sip"; }
        public String getPeerCallASID() { return callId == null ? "" : callId; }
        public SipAccount getSipAccountInfo() { return account; }
        public void setSipEventListener(SipEventListener listener) { this.listener = listener; }
    }
}
