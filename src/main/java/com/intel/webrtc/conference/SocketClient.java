/*
 * Keeps one Socket.IO connection to a conference server and turns its events into calls on a
 * ClientListener, which is the ConferenceClient given to the constructor. connect parses the host
 * options, starts a thread with its own Looper, builds the socket, registers the event handlers
 * and connects. On each connect event the client logs in with the saved options as a token, or,
 * once joined, logs in again with the stored reconnection ticket. A successful login reports the
 * participants, live-show outputs, existing streams and recording state, and starts ticket
 * refreshes on a Timer that is recreated on connect and cancelled on reset. Server pushes are
 * parsed from JSON and forwarded, with malformed payloads logged and dropped, while the send
 * methods emit outgoing messages and throw when no socket exists.
 */
package com.intel.webrtc.conference;

import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Base64;

import com.intel.webrtc.base.ConferenceException;
import com.intel.webrtc.base.Logger;
import com.intel.webrtc.base.RemoteCameraStream;
import com.intel.webrtc.base.RemoteStream2;
import com.intel.webrtc.base.ScreenStream;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

class SocketClient  {


    /**
     * Receives the parsed server events; in onStreamOnOff the isFromPC flag is true for changes
     * pushed by the server and false for off states inferred from the join response.
     */
    interface ClientListener {
        void onJoined(Participant localParticipant, List<Participant> participants);
        void onUserJoined(Participant participant, int userCount, List<Participant> participants);
        void onUserLeft(Participant participant, int userCount, List<Participant> participants);
        void onStreamAdded(RemoteStream2 remoteStream);
        void onStreamRemoved(String streamId);
        void onStreamUpdated(String streamId, String action, String json);
        void onCustomMessage(String from, String message, boolean isToAll);
        void onSyncMessage(String from, String customMessage, boolean isToAll);
        void onStreamFailed(String streamId, String reason);
        void onSignalingMessage(boolean isLocalStream, String streamId, String message);
        void onRecordingStarted(String userId);
        void onRecordingStopped(String userId);
        void onLiveShowOutputsAdded(Set<String> liveShowSubIds);
        void onLiveShowOutputRemoved(String liveShowSubId);
        void onStatusReport(String code, String scenario, String message, String event,
                        String callId);
        void onStreamOnOff(String id, String type, boolean status, boolean isFromPC);
        void onVoiceActivity(Map<String, Integer> idVolumeMap);
        void onError(String reason);
        void onDisconnected();
        void onDropped();
    }

    private static final String TAG = "WooGeen-SocketClient";

    /**
     * Set once by the constructor; the handlers call it without a null check, except vadListener.
     */
    private ClientListener listener = null;

    /**
     * Created on the socket thread inside connect and set to null by disconnect; the send methods
     * treat null as disconnected.
     */
    private Socket ioClient;
    private final int maxRetries = 5;
    /**
     * Counts reconnecting events since the last connect or reset; only the step to 1 reports a
     * drop, and dropListener raises it to maxRetries so later reconnecting events cannot hit 1
     * again.
     */
    private int retryCount = 0;
    /**
     * Guards refreshTimer, which is touched from socket event callbacks and from the Timer's own
     * thread.
     */
    private final Object lock = new Object();
    /**
     * Non-null only between a connect event and the next reset; scheduleTicketRefresh and
     * refreshTicket treat null as a signal to stop refreshing.
     */
    private Timer refreshTimer;
    /**
     * Latest reconnection ticket, stored by scheduleTicketRefresh and sent by relogin.
     */
    private String ticket;
    /**
     * Parsed connect options; sent whole as the token payload when logging in.
     */
    private JSONObject config;
    /**
     * True from a successful token login until resetConnection; on connect it chooses between
     * token login and relogin, and it gates onDropped.
     */
    private boolean joined = false;
    /**
     * Looper of the socket thread; volatile because that thread writes it while disconnect reads
     * and quits it from another thread.
     */
    private volatile Looper socketLooper;

    /**
     * Chooses the stream type from the video field: absent gives a camera stream without video,
     * the strings true or false give a camera stream with that flag, an object with device mcu
     * gives a RemoteMixedStream, device screen a ScreenStream, and any other or missing device a
     * camera stream with video. Returns null if parsing fails before a stream is built, and the
     * partly configured stream if it fails afterward.
     */
    private RemoteStream2 createStream(JSONObject streamInfo) {
        RemoteStream2 stream = null;
        try {
            String streamId = streamInfo.optString("id");
            String publisher = streamInfo.optString("from");

            // Audio counts as enabled only when the key exists and its string form is not false; a
            // missing key means no audio.
            boolean audioEnabled = false;
            if (streamInfo.has("audio")) {
                audioEnabled = !(streamInfo.getString("audio").equals("false"));
            }

            JSONObject extraAttribute = null;
            // The attributes object is read only when the key is present, not JSON null and not an
            // empty string; otherwise extraAttribute stays null.
            boolean hasAttributes = streamInfo.has("attributes")
                                    && streamInfo.get("attributes") != JSONObject.NULL
                                    && !streamInfo.getString("attributes").equals("");
            if (hasAttributes) {
                extraAttribute = streamInfo.getJSONObject("attributes");
            }

            // getString gives the string form of any value, so literal booleans match the true or
            // false check below, while a video object falls through to the object branch.
            if (!streamInfo.has("video")) {
                stream = new RemoteCameraStream(streamId, publisher, false, audioEnabled);
            } else if (streamInfo.getString("video").equals("true") ||
                       streamInfo.getString("video").equals("false")) {
                stream = new RemoteCameraStream(streamId, publisher, streamInfo.getBoolean("video"), audioEnabled);
            } else {
                JSONObject video = streamInfo.getJSONObject("video");
                if (!video.has("device")) {
                    stream = new RemoteCameraStream(streamId, publisher, true, audioEnabled);
                } else if (video.getString("device").equals("mcu")) {
                    // Resolutions come either as {width, height} objects or as strings.
                    String view = streamInfo.has("view") ? streamInfo.getString("view") : "";
                    // The mixed stream takes the view name in place of a publisher, with an empty
                    // string when no view is given.
                    stream = new RemoteMixedStream(streamId, view, true, audioEnabled);
                    // Each resolution entry adds one region size, passed as height first and then
                    // width.
                    JSONArray resolutions = video.getJSONArray("resolutions");
                    for (int i = 0; i < resolutions.length(); i++) {
                        if (resolutions.get(i) != null) {
                            Object resolution = resolutions.get(i);
                            // Object entries supply height and width fields, string entries go
                            // through ResolutionUtils.parseResolution, and entries of any other
                            // type are skipped.
                            if (resolution instanceof JSONObject) {
                                ((RemoteMixedStream)stream).addRegionSize(((JSONObject)resolution).getInt("height"),
                                        ((JSONObject)resolution).getInt("width"));
                            } else if (resolution instanceof String) {
                                Resolution res = ResolutionUtils.parseResolution((String)resolution);
                                ((RemoteMixedStream)stream).addRegionSize(res.getHeight(), res.getWidth());
                            }
                        } else {
                            break;
                        }
                    }
                } else if (video.getString("device").equals("screen")) {
                    stream = new ScreenStream(streamId, publisher, true, audioEnabled);
                } else {
                    stream = new RemoteCameraStream(streamId, publisher, true, audioEnabled);
                }
            }
            // Layout regions are parsed only for mixed streams, after their region sizes have been
            // added.
            if (streamInfo.has("layout") && stream instanceof RemoteMixedStream) {
                ((RemoteMixedStream)stream).parseRegions(streamInfo.getString("layout"));
            }
            // toMap returns null when there were no attributes, so setAttributes may receive null.
            stream.setAttributes(toMap(extraAttribute));
            // Explicit audioEnable and videoEnable flags override what the audio and video fields
            // implied; optBoolean gives false for a value it cannot read as a boolean.
            if (streamInfo.has("audioEnable")) {
                stream.setAudioEnabled(streamInfo.optBoolean("audioEnable"));
            }
            if (streamInfo.has("videoEnable")) {
                stream.setVideoEnabled(streamInfo.optBoolean("videoEnable"));
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed; the caller sees null only when it happened
            // before a stream was constructed.
            Logger.error(TAG, "Unexpected JSON format from MCU: " + e.getMessage());
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Reads a callback argument by position as a string: an out-of-range index, a null array or a
     * null element gives an empty string. For args holding only success, argString(1, args)
     * returns an empty string instead of throwing.
     */
    private String argString(int index, Object... args) {
        if (index >= 0 && args != null && args.length >= index + 1 && args[index] != null) {
            return args[index].toString();
        } else {
            return "";
        }
    }

    /**
     * InetAddress.getByName parses a literal directly and resolves a host name through DNS; any
     * failure, including a name that cannot be resolved, yields false.
     */
    public static boolean isIpv6Address(String ipAddress) {
        try {
            InetAddress inet = InetAddress.getByName(ipAddress);
            return inet instanceof Inet6Address;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies each key's string value into a new map; a key whose value getString rejects is logged
     * and left out. A null input gives null, not an empty map.
     */
    private HashMap<String, String> toMap(JSONObject json) {
        HashMap<String, String> map = null;
        if (json != null) {
            map = new HashMap<>();
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                try {
                    String key = iterator.next();
                    map.put(key, json.getString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    /**
     * Reports onDropped only on the first reconnecting event after a successful join; connect sets
     * the count back to 0, so a later outage after recovery is reported again.
     */
    private Emitter.Listener reconnectingListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Logger.debug(TAG, "Socket event reconnecting");
            retryCount++;
            if (joined && retryCount == 1) {
                listener.onDropped();
            }
        }
    };

    /**
     * Any socket disconnect ends the session state: joined is cleared, ticket refresh stops and
     * the listener is told.
     */
    private Emitter.Listener disconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Logger.debug(TAG, "Socket event disconnect");
            resetConnection();
        }
    };

    /**
     * A failed connection attempt is reported as an error and then handled like a disconnect, so
     * the listener gets onError before onDisconnected.
     */
    private Emitter.Listener connectErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String json = argString(0, args);
            Logger.debug(TAG, "Socket event connection error: " + json);
            listener.onError("Socket.IO connected failed: " + json);
            resetConnection();
        }
    };

    /**
     * Clears the retry count and swaps in a fresh refresh timer before logging in, so refresh
     * tasks from an earlier connection are discarded and scheduleTicketRefresh finds a live timer.
     */
    private Emitter.Listener connectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Logger.debug(TAG, "Socket event connect");
            retryCount = 0;
            synchronized (lock) {
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
                refreshTimer = new Timer();
            }
            // The first connection sends the token; a connect after a join authenticates again
            // with the stored ticket instead.
            if (!joined) {
                loginWithToken();
            } else {
                relogin();
            }
        }
    };

    private Emitter.Listener connectionFailedListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Logger.debug(TAG, "Socket event connection failed");
            // The payload is a JSON string that names the failed stream; a missing streamId field
            // is logged through the catch and nothing is forwarded.
            if (args == null || args[0] == null) {
                Logger.error(TAG, "connection_failed callback replied with unexpected message.");
                return;
            }
            try {
                String data = argString(0, args);
                JSONObject dataObj = new JSONObject(data);
                String streamId = dataObj.getString("streamId");
                listener.onStreamFailed(streamId, "Server reported error.");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener dropListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // With the count at maxRetries, the next reconnecting events never equal 1, so no
            // further onDropped is sent until a connect resets the count.
            retryCount = maxRetries;
        }
    };

    private Emitter.Listener signalingListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                if (args == null || args[0] == null) {
                    Logger.error(TAG,"signaling_message_erizo callback replied with unexpected message.");
                    return;
                }
                String data = argString(0, args);
                JSONObject dataObj = new JSONObject(data);
                Logger.debug(TAG, "Receive signaling_message : " + dataObj);
                // A streamId marks signaling for a local stream; without it the message belongs to
                // a peer and peerId must be present.
                boolean isLocalStream = dataObj.has("streamId");
                String id = isLocalStream ? dataObj.getString("streamId")
                        : dataObj.getString("peerId");
                String socketSignalingMsg = dataObj.getString("mess");
                listener.onSignalingMessage(isLocalStream, id, socketSignalingMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The leaving user and the optional users list become Participants; userCount defaults to 0
     * and a missing users array gives an empty list. If any Participant fails to build, the whole
     * event is dropped.
     */
    private Emitter.Listener userLeaveListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args == null || args[0] == null) {
                Logger.error(TAG,"client leave callback replied with unexpected message.");
                return;
            }
            try {
                String data = argString(0, args);
                JSONObject dataObj = new JSONObject(data);
                Logger.debug(TAG, "ClientLeave Receive event: " + dataObj.toString());
                JSONObject userInfo = dataObj.getJSONObject("user");
                try {
                    Participant participant = new Participant(userInfo);
                    List<Participant> userList = new ArrayList<>();
                    int userCount = 0;
                    JSONArray userArray = dataObj.optJSONArray("users");
                    userCount = dataObj.optInt("userCount");
                    if (userArray != null) {
                        for (int i = 0; i < userArray.length(); i++) {
                            JSONObject user = userArray.getJSONObject(i);
                            userList.add(new Participant(user));
                        }
                    }
                    listener.onUserLeft(participant, userCount, userList);
                } catch (ConferenceException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Parses the same shape as userLeaveListener, with the same defaults and drop rules, but
     * reports onUserJoined.
     */
    private Emitter.Listener userJoinListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args == null || args[0] == null) {
                Logger.error(TAG,"client join callback replied with unexpected message.");
                return;
            }
            try {
                String data = argString(0, args);
                JSONObject dataObj = new JSONObject(data);
                Logger.debug(TAG, "ClientJoin Receive event: " + dataObj.toString());
                JSONObject userInfo = dataObj.getJSONObject("user");
                try {
                    Participant participant = new Participant(userInfo);
                    int userCount = 0;
                    userCount = dataObj.optInt("userCount");

                    List<Participant> userList = new ArrayList<>();
                    JSONArray userArray = dataObj.optJSONArray("users");
                    if (userArray != null) {
                        for (int i = 0; i < userArray.length(); i++) {
                            JSONObject user = userArray.getJSONObject(i);
                            userList.add(new Participant(user));
                        }
                    }
                    listener.onUserJoined(participant, userCount, userList);
                } catch (ConferenceException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener customMessageListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args == null || args[0] == null) {
                Logger.error(TAG,"message callback replied with unexpected message.");
                return;
            }
            try {
                String data = argString(0, args);
                JSONObject dataObj = new JSONObject(data);
                Logger.debug(TAG, "Received custom message."+ dataObj.toString());
                // A sync key takes precedence over data, and a message with neither is ignored.
                // isToAll is true only when the to field is exactly all.
                if (dataObj.has("sync")) {
                    String fromUserId = dataObj.optString("from");
                    String type = dataObj.optString("sync");
                    boolean isToAll = dataObj.optString("to").equals("all");
                    listener.onSyncMessage(fromUserId, type, isToAll);
                } else if (dataObj.has("data")) {
                    String from = dataObj.optString("from");
                    String customMessage = dataObj.optString("data");
                    boolean isToAll = dataObj.optString("to").equals("all");
                    listener.onCustomMessage(from, customMessage, isToAll);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stream construction is handed to createStream; a null result becomes a ConferenceException
     * that the catch below logs, so no onStreamAdded is sent.
     */
    private Emitter.Listener addStreamListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args == null || args[0] == null) {
                Logger.error(TAG,"add stream callback replied with unexpected message.");
                return;
            }
            try {
                String data = argString(0, args);
                JSONObject stream = new JSONObject(data);
                Logger.debug(TAG, "Receive addStream : " + stream.toString());
                // Reading id first makes a payload without an id fail before createStream runs.
                String id = stream.getString("id");
                RemoteStream2 newStream = createStream(stream);
                if (newStream == null) {
                    throw new ConferenceException("received unknown stream");
                }
                listener.onStreamAdded(newStream);
            } catch (JSONException | ConferenceException e) {
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener removeStreamListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args == null || args[0] == null) {
                Logger.error(TAG,"remove stream callback replied with unexpected message.");
                return;
            }
            try {
                String data = argString(0, args);
                JSONObject stream = new JSONObject(data);
                Logger.debug(TAG, "Receive removeStream : " + stream.toString());
                String id = stream.getString("id");
                listener.onStreamRemoved(id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The server's event field is passed as the action and its data field as the JSON text; either
     * falls back to an empty string when absent.
     */
    private Emitter.Listener updateStreamListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args == null || args[0] == null) {
                Logger.error(TAG,"update stream callback replied with unexpected message.");
                return;
            }
            try {
                String data = argString(0, args);
                JSONObject stream = new JSONObject(data);
                Logger.debug(TAG, "Receive updateStream : " + stream.toString());
                String id = stream.getString("id");
                String action = stream.optString("event");
                String event = stream.optString("data");
                listener.onStreamUpdated(id, action, event);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener startRecordListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args == null || args[0] == null) {
                Logger.error(TAG,"start record callback replied with unexpected message.");
                return;
            }
            // Unlike the stream handlers, the record payloads are used as a JSONObject directly
            // instead of being parsed from a string.
            JSONObject data = (JSONObject)args[0];
            try {
                Logger.debug(TAG, "Start record by " + data.getString("user"));
                listener.onRecordingStarted(data.getString("user"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Mirrors startRecordListener, reporting the user who stopped the recording.
     */
    private Emitter.Listener stopRecordListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args == null || args[0] == null) {
                Logger.error(TAG,"stop record callback replied with unexpected message.");
                return;
            }
            JSONObject data = (JSONObject)args[0];
            try {
                Logger.debug(TAG, "Stop record by " + data.getString("user"));
                listener.onRecordingStopped(data.getString("user"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener streamOnOffListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args == null || args[0] == null) {
                Logger.error(TAG,"stream on off callback replied with unexpected message.");
                return;
            }
            JSONObject data = (JSONObject)args[0];
            Logger.debug(TAG, "Receive streamOnOff : " + data.toString());
            try {
                String streamId = data.getString("id");
                String type = data.optString("track");
                // Status is on unless onOff is exactly off, so a missing field counts as on.
                // Example: id s1, track audio, onOff off gives onStreamOnOff(s1, audio, false,
                // true).
                boolean status = !"off".equals(data.optString("onOff"));
                Logger.debug(TAG, "Receive streamOnOff streamId=" + streamId + ", type=" + type +", status=" + status);
                // Tracks other than video and audio raise an exception that the catch below logs,
                // so nothing is forwarded.
                if ("video".equals(type) || "audio".equals(type)) {
                    listener.onStreamOnOff(streamId, type, status, true);
                } else {
                    throw new ConferenceException("received unknown stream type");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ConferenceException e) {
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener addOutputListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args == null || args[0] == null) {
                Logger.error(TAG,"stream on off callback replied with unexpected message.");
                return;
            }
            JSONObject data = (JSONObject)args[0];
            Logger.debug(TAG, "Receive add_output : " + data.toString());
            try {
                String subscriptionId = data.getString("id");
                String scenario = data.getString("scenario");
                Logger.debug(TAG, "Receive addOutput subscriptionId=" + subscriptionId
                        + " scenario=" + scenario);
                // The single id is wrapped in a set so it goes through the same callback that the
                // login path uses to report several live-show outputs at once.
                Set<String> subscriptionIds = new HashSet<>();
                subscriptionIds.add(subscriptionId);
                // Only a non-empty id in the liveShow scenario is forwarded; a missing id or
                // scenario field throws and drops the event.
                if (!TextUtils.isEmpty(subscriptionId) && "liveShow".equals(scenario)) {
                    listener.onLiveShowOutputsAdded(subscriptionIds);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener removeOutputListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args == null || args[0] == null) {
                Logger.error(TAG,"stream on off callback replied with unexpected message.");
                return;
            }
            JSONObject data = (JSONObject)args[0];
            Logger.debug(TAG, "Receive add_output : " + data.toString());
            try {
                String subscriptionId = data.getString("id");
                String scenario = data.getString("scenario");
                Logger.debug(TAG, "Receive addOutput subscriptionId=" + subscriptionId
                        + " scenario=" + scenario);
                // Removal follows the same filter as adding: a non-empty id in the liveShow
                // scenario.
                if (!TextUtils.isEmpty(subscriptionId) && "liveShow".equals(scenario)) {
                    listener.onLiveShowOutputRemoved(subscriptionId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener statusReportListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args == null || args[0] == null) {
                Logger.error(TAG,"status report callback replied with unexpected message.");
                return;
            }
            JSONObject data = (JSONObject)args[0];
            Logger.debug(TAG, "Receive status_report : " + data.toString());
            try {
                // All five fields are required; a missing one aborts the report through the
                // JSONException catch.
                String scenario = data.getString("scenario");
                String code = data.getString("code");
                String message = data.getString("message");
                String event = data.getString("event");
                String callId = data.getString("callId");
                Logger.debug(TAG, "Receive statusReport code=" + code
                        + " scenario=" + scenario
                        + " message=" + message
                        + " event=" + event
                        + " callId=" + callId);
                // Reports with an empty event are logged but not forwarded.
                if (!TextUtils.isEmpty(event)) {
                    listener.onStatusReport(code, scenario, message, event, callId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    private Emitter.Listener vadListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args == null || args[0] == null) {
                Logger.error(TAG, "VAD callback replied with unexpected message.");
                return;
            }
            try {
                JSONObject o = (JSONObject) args[0];
                String idVolumeInfo = o.optString("info");
                // info holds semicolon-separated id:volume pairs, so a:10;b:25 becomes a map of a
                // to 10 and b to 25. Pairs without exactly one colon are skipped, and a volume
                // that is not an integer throws and discards the whole batch through the catch
                // below.
                String[] idVolumeCombos = idVolumeInfo.split(";");
                if (idVolumeCombos.length > 0) {
                    Map<String, Integer> idVolumeMap = new HashMap<>();
                    for (String idVolumes : idVolumeCombos) {
                        String[] sections = idVolumes.split(":");
                        if (sections.length == 2) {
                            idVolumeMap.put(sections[0], Integer.parseInt(sections[1]));
                        }
                    }
                    // An empty or fully malformed info string yields an empty map and no callback.
                    if (idVolumeMap.size() > 0 && listener != null) {
                        listener.onVoiceActivity(idVolumeMap);
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "Parse VAD info failed: " + e.getMessage());
            }
        }
    };

    /**
     * The ConferenceClient is stored as the ClientListener that every handler calls.
     */
    SocketClient(ConferenceClient listener) {
        this.listener = listener;
    }

    /**
     * Called before ioClient.connect in connect, so the connect event and the first server pushes
     * already find their handlers.
     */
    private void registerEventHandlers() {
        ioClient.on("add_stream", addStreamListener)
                .on("remove_stream", removeStreamListener)
                .on("update_stream", updateStreamListener)
                .on("user_join", userJoinListener)
                .on("user_leave", userLeaveListener)
                .on("custom_message", customMessageListener)
                .on("start_record", startRecordListener)
                .on("stop_record", stopRecordListener)
                .on("stream_on_off", streamOnOffListener)
                .on("add_output", addOutputListener)
                .on("remove_output", removeOutputListener)
                .on("status_report", statusReportListener)
                .on("voiceActivityDetectionEvent", vadListener)
                .on("signaling_message_erizo", signalingListener)
                .on("drop", dropListener)
                .on("connection_failed", connectionFailedListener)
                .on("disconnect", disconnectListener)
                .on("connect_error", connectErrorListener)
                .on("connect", connectListener)
                .on("reconnecting", reconnectingListener);
    }

    /**
     * Stores the ticket first, so relogin can use it even if decoding fails. The ticket decodes
     * from Base64 to JSON holding notAfter in epoch milliseconds; the refresh runs after the time
     * left until notAfter, or after 5 minutes when notAfter has already passed. Example: now
     * 1,000,000 and notAfter 1,600,000 give a delay of 600,000 ms, logged as 600s.
     */
    private void scheduleTicketRefresh(String ticket) {
        try {
            this.ticket = ticket;
            String ticketInfoStr = new String(Base64.decode(ticket, Base64.DEFAULT));
            JSONObject ticketInfo = new JSONObject(ticketInfoStr);
            Time now = new Time();
            now.setToNow();
            Long refreshIn = 5 * 60 * 1000L; // As default, refresh ticket every 5 min.
            // If we have specific expiration time, calculate refresh time base on it.
            Long notAfter = ticketInfo.getLong("notAfter");
            if (now.toMillis(false) < notAfter) {
                refreshIn = notAfter - now.toMillis(false);
            }
            Logger.debug(TAG, "reconnection ticket will be refreshed in "
                    + refreshIn / 1000 + "s");
            // A null timer means the connection was reset meanwhile, so no refresh is scheduled.
            synchronized (lock) {
                if (refreshTimer == null) {
                    return;
                }
                // Each successful refresh calls back into this method, forming a chain of one-shot
                // tasks on the same timer.
                refreshTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        refreshTicket();
                    }
                }, refreshIn);
            }
        } catch (Exception exp) {
            Logger.error(TAG, "onReconnectionTicket Exception " + exp.getMessage());
            exp.printStackTrace();
        }
    }

    /**
     * Sends the connect options as the token; the ack carries a status string and then the room
     * state as JSON text.
     */
    private void loginWithToken() {
        if (!isSocketConnected()) {
            Logger.error(TAG, "Socket is disconnected.");
            return;
        }
        ioClient.emit("token", config, new Ack() {
            @Override
            public void call(Object... args) {
                try {
                    if (args == null || args[0] == null) {
                        listener.onError("connect callback replied with unexpected message.");
                        return;
                    }

                    Logger.debug(TAG, "args0:"+ argString(0, args));
                    Logger.debug(TAG, "args1:"+ argString(1, args));

                    if (argString(0, args).equals("success")) {
                        // joined is set before the response is parsed, so a later parse error
                        // still leaves the client treated as joined on the next connect.
                        joined = true;
                        String response = argString(1, args);
                        JSONObject resp = new JSONObject(response);
                        // clientId picks this client out of users; without a matching entry the
                        // join is reported as an error and nothing else is delivered.
                        String myId = resp.getString("clientId");
                        JSONArray userArray = resp.getJSONArray("users");
                        List<Participant> userList = new ArrayList<>();
                        Participant self = null;
                        Set<String> liveShows = new HashSet<>();
                        for (int i = 0; i < userArray.length(); i++) {
                            Participant user = new Participant(userArray.getJSONObject(i));
                            userList.add(user);
                            if (user.getId().equals(myId)) {
                                self = user;
                            }
                            // Parse the user attributes to find if the scenario is live show.
                            Participant.Attributes attributes = user.getAttributes();
                            // Each user's scenarios map runs from subscription id to scenario
                            // name; ids marked liveShow are gathered here and reported once after
                            // onJoined.
                            if (attributes != null) {
                                Map<String, String> subscriptionIds = attributes.getScenarios();
                                for (Map.Entry<String, String> entry : subscriptionIds.entrySet()) {
                                    String subId = entry.getKey();
                                    String scenario = entry.getValue();
                                    if (scenario.equals("liveShow")) {
                                        liveShows.add(subId);
                                    }
                                }
                            }
                        }
                        if (self == null) {
                            listener.onError("Received message invalid. Failed to find myself information.");
                            return;
                        }
                        // onJoined comes before the ticket, live-show outputs and streams, so the
                        // listener knows the participants first.
                        listener.onJoined(self, userList);

                        // Record reconnection ticket here.
                        if (resp.has("reconnectionTicket")) {
                            String ticket = resp.getString("reconnectionTicket");
                            scheduleTicketRefresh(ticket);
                        }

                        if (liveShows.size() != 0) {
                            listener.onLiveShowOutputsAdded(liveShows);
                        }

                        // streams is required; if it is missing, getJSONArray throws after
                        // onJoined was already sent, and the catch reports an error.
                        JSONArray streams = resp.getJSONArray("streams");
                        for (int i = 0; i < streams.length(); i++) {
                            JSONObject streamInfo = streams.getJSONObject(i);
                            RemoteStream2 remoteStream = createStream(streamInfo);
                            if (remoteStream != null) {
                                listener.onStreamAdded(remoteStream);
                                // For streams from other participants, disabled video is reported
                                // as an off event, and disabled audio only when video is on, so a
                                // stream gets at most one off event here. isFromPC is false to
                                // mark these as states read at join time.
                                if (!TextUtils.isEmpty(remoteStream.getOrigin())
                                        && !remoteStream.getOrigin().equals(myId)) {
                                    if (!remoteStream.isVideoEnabled()) {
                                        Logger.debug(TAG, "Join call streamOnOff streamId=" + remoteStream.getId()
                                                + ", type=video, status=false");
                                        listener.onStreamOnOff(remoteStream.getId(), "video", false, false);
                                    } else if (!remoteStream.isAudioEnabled()) {
                                        Logger.debug(TAG, "Join call streamOnOff streamId=" + remoteStream.getId()
                                                + ", type=audio, status=false");
                                        listener.onStreamOnOff(remoteStream.getId(), "audio", false, false);
                                    }
                                }
                            }
                        }
                        // The room should have been started recording.
                        if (resp.optBoolean("recording")) {
                            // No user is named in the join response, so an empty id is passed.
                            listener.onRecordingStarted("");
                        }
                    } else {
                        // Any status other than success reports the second argument as the error
                        // text.
                        String error = argString(1, args);
                        listener.onError("Received unexpected data from server." + error);
                    }
                } catch (JSONException | ConferenceException e) {
                    listener.onError("Received unexpected message from server while joining a conference.");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the stored ticket; success returns a new ticket that restarts the refresh chain, while
     * failure or a missing status resets the connection state and reports onDisconnected.
     */
    private void relogin() {

        if (!isSocketConnected()) {
            Logger.error(TAG, "Socket is disconnected.");
            return;
        }
        ioClient.emit("relogin", ticket, new Ack() {
            @Override
            public void call(Object... args) {
                if (!argString(0, args).equals("success")) {
                    Logger.error(TAG, "Failed to relogin: " + argString(1, args));
                    resetConnection();
                } else {
                    scheduleTicketRefresh(argString(1, args));
                }
            }
        });
    }

    /**
     * Runs on the Timer thread. The timer is checked under the lock so a refresh firing after a
     * reset does nothing; success schedules the next refresh with the returned ticket, and failure
     * just ends the chain.
     */
    private void refreshTicket() {
        synchronized (lock) {
            if (refreshTimer == null) {
                return;
            }
        }
        if (!isSocketConnected()) {
            Logger.error(TAG, "Socket is disconnected.");
            return;
        }
        ioClient.emit("refreshReconnectionTicket", new Ack() {
            @Override
            public void call(Object... args) {
                // argString already copes with short or null arrays; the length check requires the
                // new ticket to be present before it is scheduled.
                if (args == null || !argString(0, args).equals("success") || args.length < 2) {
                    Logger.error(TAG, "refresh reconnection ticket failed.");
                    return;
                }
                Logger.debug(TAG, "succeed to refresh reconnection ticket");
                scheduleTicketRefresh(argString(1, args));
            }
        });
    }

    /**
     * Clears session state and cancels the refresh timer, which also drops pending refresh tasks,
     * then notifies the listener. The socket and its thread are left as they are.
     */
    private void resetConnection() {
        joined = false;
        retryCount = 0;
        synchronized (lock) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        }
        listener.onDisconnected();
    }

    /**
     * Uses the Socket.IO connection state, not joined, so it is true before login completes.
     */
    private boolean isSocketConnected() {
        return ioClient != null && ioClient.connected();
    }

    /**
     * off followed by on leaves exactly one disconnect handler, so the disconnect below still runs
     * resetConnection and onDisconnected. Quitting the looper ends Looper.loop on the socket
     * thread.
     */
    void disconnect() {
        if (ioClient != null) {
            Logger.debug(TAG, "SocketIOClient Disconnected.");
            ioClient.off("disconnect", disconnectListener).on("disconnect", disconnectListener);
            ioClient.disconnect();
            ioClient = null;
            if (socketLooper != null) {
                socketLooper.quit();
                socketLooper = null;
            }
        }
    }

    /**
     * Emits the event with a null data argument; throws only when there is no socket, without
     * checking whether it is connected.
     */
    void sendWithCallback(String message, Ack callback) throws ConferenceException {
        if (ioClient == null) {
            throw new ConferenceException("Conference is disconnected.");
        } else {
            Logger.debug(TAG, "sendMsg name=" + message);
            ioClient.emit(message, null, callback);
        }
    }

    /**
     * host must be in host:port form and is split at the last colon, so for an IPv6 literal
     * followed by a port, ip keeps the literal's own colons and the URL becomes the bracketed
     * literal, a colon and the port. secure chooses https or http.
     */
    void connect(String options, final SslOptions sslOptions) throws JSONException {
        JSONObject o = new JSONObject(options);
        config = o;
        String url = o.getString("host");
        final boolean secure = o.getBoolean("secure");
        final String schema = secure ? "https" : "http";
        int i = url.lastIndexOf(":");
        String ip = url.substring(0, i);

        String port = url.substring(i + 1, url.length());
        Logger.debug(TAG, "ip: " + ip);
        Logger.debug(TAG, "port: " + port);
        if (isIpv6Address(ip)) {
            Logger.debug(TAG, "ip [" + ip + "] is ipv6 family");
            url = "[" + ip + "]:" + port;
        }
        final String finalUrl = schema + "://" + url;
        Logger.debug(TAG, "Socket connect: "+ finalUrl);

        // The socket is built on a new thread with its own Looper; connect returns at once and
        // later errors arrive through the listener.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                // Stored so disconnect can quit this thread's loop from another thread.
                socketLooper = Looper.myLooper();
                Logger.debug(TAG, "Socket thread is started.");

                IO.Options opts = new IO.Options();
                // forceNew gives each connect its own manager, and the library's automatic
                // reconnection is turned off.
                opts.forceNew = true;
                opts.reconnection = false;
                opts.reconnectionAttempts = 5;
                opts.secure = secure;
                // A custom SSL context and hostname verifier are applied only when supplied.
                if (sslOptions != null && sslOptions.getSslContext() != null) {
                    opts.sslContext = sslOptions.getSslContext();
                }
                if (sslOptions != null && sslOptions.getHostnameVerifier() != null) {
                    opts.hostnameVerifier = sslOptions.getHostnameVerifier();
                }
                try {
                    // An invalid URL reports onError and ends the thread with no socket, so the
                    // send methods keep throwing.
                    ioClient = IO.socket(finalUrl, opts);
                } catch (URISyntaxException e) {
                    listener.onError(e.getMessage());
                    return;
                }

                // Register event handlers.
                registerEventHandlers();

                ioClient.connect();
                // Blocks this thread until disconnect quits the looper.
                Looper.loop();
            }
        }.start();
    }

    /**
     * Emits without an acknowledgement callback; throws only when there is no socket.
     */
    void sendData(String message, String data) throws ConferenceException {
        if (ioClient == null) {
            throw new ConferenceException("Conference is disconnected.");
        } else {
            Logger.debug(TAG, "sendMsg name=" + message + " data=" + data);
            ioClient.emit(message, data);
        }
    }

    /**
     * Emits the string data with an acknowledgement callback; throws only when there is no socket.
     */
    void sendDataWithCallback(String message, String data, Ack ackCallback) throws ConferenceException {
        if (ioClient == null) {
            throw new ConferenceException("Conference is disconnected.");
        } else {
            Logger.debug(TAG, "sendMsg name=" + message + ", data=" + data);
            ioClient.emit(message, data, ackCallback);
        }
    }

    /**
     * Emits a JSON argument with an acknowledgement callback; args must not be null because it is
     * logged with toString.
     */
    void sendJsonWithCallback(String message, JSONObject args, Ack callback) throws ConferenceException {
        if (ioClient == null) {
            throw new ConferenceException("Conference is disconnected.");
        } else {
            Logger.debug(TAG, "sendMsg name=" + message + " args=" + args.toString());
            ioClient.emit(message, args, callback);
        }
    }

    /**
     * Emits a JSON argument followed by a string, then the acknowledgement callback.
     */
    void sendJsonDataWithCallback(String message, JSONObject args, String data, Ack callback) throws ConferenceException {
        if (ioClient == null) {
            throw new ConferenceException("Conference is disconnected.");
        } else {
            Logger.debug(TAG, "sendMsg name=" + message + " args=" + args + ", data=" + data);
            ioClient.emit(message, args, data, callback);
        }
    }
}
