/*
 * Manages one client's session with a conference server: joining and leaving a room, publishing
 * local camera, screen or RTSP streams, subscribing to remote streams, and sending control, sync,
 * command, recorder and external-output requests. Requests go out through a SocketClient, and each
 * reply arrives in a Socket.IO acknowledgement. Published and subscribed media each get a
 * ConferencePeerConnectionChannel, and those channels report back through the ChannelObserver
 * methods. A room state moves from DISCONNECTED to CONNECTING in join, to CONNECTED in onJoined,
 * and back to DISCONNECTED on error or disconnect, and most requests check it first. Pending
 * publish and subscribe callbacks are kept in maps until a channel reports success or failure, or
 * until a disconnect fails them all. Server events reach the ClientListener methods, which update
 * the local participant and stream lists and pass each event to every registered
 * ConferenceListener.
 */
package com.intel.webrtc.conference;

import android.text.TextUtils;
import android.util.Base64;

import com.intel.webrtc.base.Callback2;
import com.intel.webrtc.base.CameraStream;
import com.intel.webrtc.base.ConferenceException;
import com.intel.webrtc.base.ConnectionStats;
import com.intel.webrtc.base.InvalidTokenException;
import com.intel.webrtc.base.LocalCameraStream;
import com.intel.webrtc.base.LocalScreenStream;
import com.intel.webrtc.base.Logger;
import com.intel.webrtc.base.MediaCodec;
import com.intel.webrtc.base.RemoteStream2;
import com.intel.webrtc.base.ResolutionParser;
import com.intel.webrtc.base.RtspStream;
import com.intel.webrtc.base.ScreenStream;
import com.intel.webrtc.base.Stream;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

import io.socket.client.Ack;

/**
 * Implements both observer interfaces, so one object receives peer-connection events from its
 * channels and room events from its SocketClient, and shares the same lists and pending maps
 * between them.
 */
public final class ConferenceClient implements ConferencePeerConnectionChannel.ChannelObserver, SocketClient.ClientListener {
    /**
     * Application-facing events. Every method is called directly from the ClientListener or
     * ChannelObserver handlers below, on whichever thread invokes those handlers, once per
     * registered listener.
     */
    public interface ConferenceListener {
        void onServerDisconnected();

        /**
         * availableConnections and users are passed through exactly as the server sent them; users
         * is the server's list, not the list returned by getUsers.
         */
        void onUserJoined(Participant user, int availableConnections, List<Participant> users);

        void onUserLeft(Participant user, int availableConnections, List<Participant> users);

        void onStreamAdded(RemoteStream2 stream);

        void onStreamRemoved(RemoteStream2 stream);

        void onStreamError(Stream stream, ConferenceException err);

        void onStreamOnOff(RemoteStream2 stream, String status);

        void onMessageReceived(String senderId, String message, boolean isToAll);

        void onSyncDataReceived(String senderId, String data, boolean isToAll);

        void onVADEvent(Map<String, Integer> vadInfo);

        void onLiveShowStarted(Set<String> ids);

        void onLiveShowEnded(String outputId);

        void onStatusReported(String statusName, String action, String owner, String to, String msg);

        void onRecordStarted(String recorderId);

        void onRecordStoped(String recorderId);
    }

    /**
     * join sets CONNECTING, onJoined sets CONNECTED, and onError or onDisconnected set
     * DISCONNECTED. Writes go through setRoomState and guarded reads go through isInRoomState,
     * both under stateLock.
     */
    private enum RoomState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    /**
     * Chooses which pending-callback map failPendingCallbacks drains.
     */
    private enum OperationType {
        PUBLISH,
        SUBSCRIBE
    }

    /**
     * Guards roomState only. It is a separate monitor from the one held by the synchronized
     * publish, unpublish, subscribe and unsubscribe methods.
     */
    private final Object stateLock = new Object();
    /**
     * Preferred video codec for a subscription whose options are null when its ack arrives; read
     * only in doSubscribe.
     */
    private MediaCodec.VideoCodec videoCodec = MediaCodec.VideoCodec.VP8;
    /**
     * Hand-off slot from subscribe to doSubscribe: subscribe stores the validated options, and
     * doSubscribe takes them and resets the slot to null at once. A direct doSubscribe call
     * therefore runs with null options and asks for every track the stream has.
     */
    private SubscribeOptions2 subscribeOptions = null;
    /**
     * One worker thread, so publish and subscribe completion callbacks from channels run one at a
     * time, in the order the channels report them.
     */
    private ExecutorService callbackExecutor = Executors.newSingleThreadExecutor();
    /**
     * One channel per published camera or screen stream, added when the publish ack succeeds.
     * Copy-on-write lists let the many loops below iterate while other threads add or remove
     * entries without a ConcurrentModificationException.
     */
    private List<ConferencePeerConnectionChannel> localChannels = new CopyOnWriteArrayList<>();
    /**
     * One channel per subscribed remote stream, added when the subscribe ack succeeds and removed
     * by unsubscribe or onDisconnected.
     */
    private List<ConferencePeerConnectionChannel> remoteChannels = new CopyOnWriteArrayList<>();
    /**
     * URLs of RTSP streams whose publish succeeded. Used to reject duplicate publishes, to find
     * the stream on unpublish, and as the identifier sendStreamControl accepts for local RTSP
     * streams.
     */
    private List<String> rtspUrls = new CopyOnWriteArrayList<>();
    private RoomState roomState = RoomState.DISCONNECTED;

    /**
     * Keyed by local stream label. An entry exists while a publish or an unpublish of that stream
     * is in flight, and its presence makes both publish and unpublish refuse the stream. An entry
     * is only stored when a callback was given.
     */
    private ConcurrentHashMap<String, Callback2<Void>> pendingPublishCallbacks = new ConcurrentHashMap<>();
    /**
     * Keyed by remote stream id; an entry exists from the subscribe request until onSubscribed,
     * onSubscribeFailed, an error ack or a disconnect removes it.
     */
    private ConcurrentHashMap<String, Callback2<RemoteStream2>> pendingSubscribeCallbacks = new ConcurrentHashMap<>();
    /**
     * Set by join and consumed exactly once by onJoined or onError, each of which then clears it.
     */
    private Callback2<Participant> joinCallback;

    private SocketClient signalingEngine;
    private List<String> streamIds = new CopyOnWriteArrayList<>();
    private List<ConferenceListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Local copy of the room's participants: filled from the join reply, then grown by
     * onUserJoined and shrunk by onUserLeft.
     */
    private List<Participant> users = new CopyOnWriteArrayList<>();
    /**
     * Every remote stream the server has announced, whether or not it is subscribed; cleared
     * whenever the session ends.
     */
    private List<RemoteStream2> remoteStreams = new CopyOnWriteArrayList<>();


    /**
     * @param [iceConfig] [ICE servers to use; the default configuration is used if null]
     */
    public ConferenceClient(IceServerConfig iceConfig) {
        // The SocketClient gets this object as its listener, so every server event comes back
        // through the ClientListener overrides further down.
        signalingEngine = new SocketClient(this);
        // ICE servers are handed to a static method of ConferencePeerConnectionChannel, so they
        // apply at class level rather than to this client alone.
        addIceServers(iceConfig);
    }

    /**
     * Lets ack handlers read reply arguments without index or null checks. For example, with
     * arguments ["success"], index 0 gives "success" and index 1 gives "", because the array is
     * too short. A negative index, a null array or a null element also give "", so callers can
     * call equals on the result directly.
     */
    private String getStringArgument(int index, Object... args) {
        return (index < 0 || args == null || args.length < index + 1 || args[index] == null)
                ? "" : args[index].toString();
    }


    /**
     * Wraps a stream action in a control envelope. For example, ("s1", true, 102) gives
     * {"type":"control","payload":{"streamId":"s1","action":"video-out-off"}}. The local flag only
     * changes the two pause actions, and any code other than 101 to 104 throws
     * ConferenceException, which the caller turns into a failed callback.
     */
    private JSONObject buildControlMessage(String streamId, boolean local, int operationType)
            throws ConferenceException, JSONException {
        JSONObject action = new JSONObject();
        action.put("streamId", streamId);
        switch (operationType) {
            // play video
            case 101:
                action.put("action", "video-");
                break;
            // pause video
            case 102:
                action.put("action", "video-" + (local ? "out" : "") + "-off");
                break;
            // play audio
            case 103:
                action.put("action", "audio-");
                break;
            // pause audio
            case 104:
                action.put("action", "audio-" + (local ? "out" : "") + "-off");
                break;
            default:
                throw new ConferenceException("unknown action message");
        }

        JSONObject msg = new JSONObject();
        msg.put("type", "control");
        msg.put("payload", action);
        return msg;
    }

    /**
     * data must be the text of a JSON object. Anything else makes the JSONObject constructor throw
     * JSONException, which sendSyncData catches and reports as a failure.
     */
    private JSONObject buildSyncMessage(String data)
            throws JSONException {
        JSONObject msg = new JSONObject();
        msg.put("type", "sync");
        msg.put("payload", new JSONObject(data));
        return msg;
    }

    /**
     * Same rule as buildSyncMessage: non-object text raises JSONException, which sendCommand
     * reports to its callback.
     */
    private JSONObject buildCommandMessage(String data)
            throws JSONException {
        JSONObject msg = new JSONObject();
        msg.put("type", "command");
        msg.put("payload", new JSONObject(data));
        return msg;
    }


    /**
     * Fails every pending callback of one kind with the same error and empties the map. Removing
     * through the entry-set iterator is allowed on ConcurrentHashMap, and entries added by other
     * threads during the loop may or may not be visited.
     */
    private void failPendingCallbacks(OperationType operation, ConferenceException err) {
        switch (operation) {
            case PUBLISH:
                if (pendingPublishCallbacks == null) {
                    return;
                }
                Iterator<Map.Entry<String, Callback2<Void>>> iterator = pendingPublishCallbacks.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Callback2<Void>> entry = iterator.next();
                    if (entry.getValue() != null) {
                        entry.getValue().onFailure(err);
                    }
                    iterator.remove();
                }
                break;
            case SUBSCRIBE:
                if (pendingSubscribeCallbacks == null) {
                    return;
                }
                Iterator<Map.Entry<String, Callback2<RemoteStream2>>> iteratorSub = pendingSubscribeCallbacks
                        .entrySet().iterator();
                while (iteratorSub.hasNext()) {
                    Map.Entry<String, Callback2<RemoteStream2>> entry = iteratorSub.next();
                    if (entry.getValue() != null) {
                        entry.getValue().onFailure(err);
                    }
                    iteratorSub.remove();
                }
                break;
            default:
                break;
        }
    }

    private void setRoomState(RoomState state) {
        synchronized (stateLock) {
            roomState = state;
        }
    }

    /**
     * Returns whether the room is in the expected state. On a mismatch it calls the callback's
     * onFailure, if one is given, while still holding stateLock, with a message such as "Wrong
     * room state: DISCONNECTED, expected: CONNECTED". Handlers that only want to test the state
     * pass null, so nothing is reported.
     */
    private <T> boolean isInRoomState(RoomState state, Callback2<T> callback) {
        synchronized (stateLock) {
            if (roomState != state) {
                if (callback != null) {
                    callback.onFailure(new ConferenceException("Wrong room state: " + roomState + ", expected: " + state));
                }
                return false;
            }
            return true;
        }
    }

    private void addIceServers(IceServerConfig iceServerConfig) {
        // A null config falls back to a default IceServerConfig, so the loop always has a list to
        // walk.
        if (iceServerConfig == null) {
            iceServerConfig = new IceServerConfig();
        }
        List<PeerConnection.IceServer> ices = iceServerConfig.getIceServers();
        for (PeerConnection.IceServer iceServer : ices) {
            ConferencePeerConnectionChannel.addIceServer(iceServer);
        }
    }

    /**
     * Publishes an RTSP source by URL. No peer-connection channel is created; the server's ack
     * alone completes the request. Checks run in order: room state, then a null stream or empty
     * URL, then a URL already in rtspUrls. It is synchronized on the same monitor as publish,
     * which calls it while already holding that lock.
     */
    private synchronized void publishRtspStream(final RtspStream stream, final Callback2<Void> callback) {
        if (!isInRoomState(RoomState.CONNECTED, callback)) {
            return;
        }

        if (stream == null || stream.getUrl().equals("")) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Cannot publish a null stream or without a url."));
            }
            return;
        }

        if (rtspUrls.contains(stream.getUrl())) {
            Logger.info("WooGeen-ConferenceClient", "Already published the stream with url: " + stream.getUrl());
            if (callback != null) {
                callback.onFailure(new ConferenceException("Cannot publish a published stream."));
            }
            return;
        }

        Logger.info("WooGeen-ConferenceClient", "Publish rtsp stream " + stream.getUrl());
        try {
            JSONObject msg = new JSONObject();
            msg.put("state", "url");
            JSONObject video = new JSONObject();
            video.put("device", "camera");
            // video is {"device":"camera"} when the stream has video enabled and the literal false
            // otherwise; audio is a plain boolean.
            msg.put("video", stream.isVideoEnabled() ? video : false);
            msg.put("audio", stream.isAudioEnabled());
            // Absent attributes are sent as an explicit JSON null rather than leaving the key out.
            msg.put("attributes", stream.getAttributes() == null ? JSONObject.NULL : new JSONObject(stream.getAttributes()));
            // transport and bufferSize are only included when set, meaning a non-empty string and
            // a non-zero size, so the server's own defaults apply otherwise.
            if (!stream.getTransport().equals("")) {
                msg.put("transport", stream.getTransport());
            }
            if (stream.getBufferSize() != 0) {
                msg.put("bufferSize", stream.getBufferSize());
            }

            // The URL is sent as the extra data argument next to the JSON message.
            signalingEngine.sendJsonDataWithCallback("publish", msg, stream.getUrl(), new Ack() {
                @Override
                public void call(Object... arguments) {
                    // Anything other than "success" in the first reply argument is a failure, and
                    // the second argument then holds the server's error text. On success the
                    // second argument is the new stream id.
                    if (!getStringArgument(0, arguments).equals("success")) {
                        if (callback != null) {
                            callback.onFailure(new ConferenceException("Server replied with error message:"
                                    + getStringArgument(1, arguments)));
                        }
                        return;
                    }
                    stream.setStreamId(getStringArgument(1, arguments));
                    // The URL is recorded only after a successful reply, so a failed publish can
                    // be retried with the same URL.
                    rtspUrls.add(stream.getUrl());
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
            });
        } catch (ConferenceException err) {
            if (callback != null) {
                callback.onFailure(new ConferenceException(err.getMessage()));
            }
        } catch (JSONException err) {
            if (callback != null) {
                callback.onFailure(new ConferenceException(err.getMessage()));
            }
        }
    }

    /**
     * Needs the stream id that a successful publishRtspStream stored, and the URL must still be in
     * rtspUrls. It runs under the monitor of the synchronized unpublish that calls it.
     */
    private void unpublishRtspStream(final RtspStream stream, final Callback2<Void> callback) {
        if (!isInRoomState(RoomState.CONNECTED, callback)) {
            return;
        }

        if (stream == null || stream.getId().equals("")) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Stream is invalid."));
            }
            return;
        }

        for (int i = 0; i < rtspUrls.size(); i++) {
            final String url = rtspUrls.get(i);
            if (url.equals(stream.getUrl())) {
                Logger.info("WooGeen-ConferenceClient", "UnPublish rtsp stream " + stream.getUrl());
                try {
                    signalingEngine.sendDataWithCallback("unpublish", stream.getId(), new Ack() {
                        @Override
                        public void call(Object... arguments) {
                            if (getStringArgument(0, arguments).equals("success")) {
                                if (callback != null) {
                                    callback.onSuccess(null);
                                }
                            } else if (callback != null) {
                                callback.onFailure(new ConferenceException(
                                        "Unpublish stream failed because server return invalid ack."));
                            }
                            // The URL is removed whatever the reply says, so after a failed reply
                            // the stream is no longer tracked locally and a second unpublish is
                            // rejected as not yet published.
                            rtspUrls.remove(url);
                        }
                    });
                } catch (ConferenceException cause) {
                    if (callback != null) {
                        callback.onFailure(cause);
                    }
                }
                return;
            }
        }
        if (callback != null) {
            callback.onFailure(new ConferenceException("Cannot unpublish a stream which is not published yet."));
        }
    }

    /**
     * Sends one play or pause control after checking that the id names a stream this client
     * handles. For local streams it searches published channel stream ids and RTSP URLs; for
     * remote streams it searches subscribed channels. For example, pausing video on a local RTSP
     * stream passes its URL, matches an entry in rtspUrls, and sends action "video-out-off".
     */
    private void sendStreamControl(String streamId, boolean local, int operationType, final Callback2<Void> callback) {
        if (!isInRoomState(RoomState.CONNECTED, callback)) {
            return;
        }

        if (streamId == null || streamId.equals("")) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("stream id is invalid."));
            }
            return;
        }

        try {
            boolean found = false;
            if (local) {
                for (int i = 0; i < this.localChannels.size(); i++) {
                    ConferencePeerConnectionChannel channel = this.localChannels.get(i);
                    if (channel.getStreamId().equals(streamId)) {
                        found = true;
                        break;
                    }
                }
                for (int i = 0; i < this.rtspUrls.size(); i++) {
                    String url = this.rtspUrls.get(i);
                    if (url.equals(streamId)) {
                        found = true;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < this.remoteChannels.size(); i++) {
                    ConferencePeerConnectionChannel channel = this.remoteChannels.get(i);
                    if (channel.getStreamId().equals(streamId)) {
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                if (callback != null) {
                    callback.onFailure(new ConferenceException("invalid stream."));
                }
                return;
            }

            JSONObject msg = buildControlMessage(streamId, local, operationType);
            if (msg == null) {
                if (callback != null) {
                    callback.onFailure(new ConferenceException("failed to generate JSON message."));
                }
                return;
            }

            // Controls travel as a "customMessage" event; success is judged only by "success" in
            // the first reply argument.
            signalingEngine.sendJsonWithCallback("customMessage", msg, new Ack() {
                @Override
                public void call(Object... arguments) {
                    if (getStringArgument(0, arguments).equals("success")) {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    } else if (callback != null) {
                        callback.onFailure(new ConferenceException(
                                "stream setting failed." + getStringArgument(1, arguments)));
                    }
                }
            });
        } catch (ConferenceException err) {
            if (callback != null) {
                callback.onFailure(new ConferenceException(err.getMessage()));
            }
        } catch (JSONException err) {
            if (callback != null) {
                callback.onFailure(new ConferenceException(err.getMessage()));
            }
        } catch (Exception err) {
            if (callback != null) {
                callback.onFailure(new ConferenceException(err.getMessage()));
            }
        }
    }

    /**
     * Initiate recording process.
     *
     * @param [options] [The StreamOptions optional objects used for record stream].
     * @param [callback] [A Callback for success of startRecorder, return a tuple containing recorderId and path].
     */
    public void startRecorder(final StreamOptions streamOptions, final Callback2<ConnectionInfo> callback) {
        // Recorder requests need CONNECTED; the reply carries the recorder id that the
        // recording-started and recording-stopped events and stopRecorder use.
        if (!isInRoomState(RoomState.CONNECTED, callback)) {
            return;
        }

        try {
            JSONObject msg = new JSONObject();
            // With null options an empty object is sent. Otherwise either the server URL or the
            // two codecs are sent, never both, and the options' user and session ids fill
            // audioStreamId and videoStreamId when they are non-empty.
            if (streamOptions != null) {
                if (!streamOptions.getServerUrl().equals("")) {
                    msg.put("", streamOptions.getServerUrl());
                } else {
                    msg.put("audioCodec", streamOptions.getAudioCodec().toString());
                    msg.put("", streamOptions.getVideoCodec().toString());
                }
                if (!streamOptions.getUserId().equals("")) {
                    msg.put("audioStreamId", streamOptions.getUserId());
                }
                if (!streamOptions.getSessionId().equals("")) {
                    msg.put("videoStreamId", streamOptions.getSessionId());
                }
            }
            signalingEngine.sendJsonWithCallback("startRecorder", msg, new Ack() {
                @Override
                public void call(Object... arguments) {
                    Logger.info("WooGeen-ConferenceClient", "startRecorder");

                    // With no callback the reply is ignored; the request has still been sent.
                    if (callback == null) {
                        return;
                    }

                    try {
                        if (getStringArgument(0, arguments).equals("success")) {
                            // A success reply carries JSON text with "path" and "recorderId",
                            // returned as the ConnectionInfo label and stream id. A missing key
                            // raises JSONException, which is reported as "Start recorder failed.".
                            JSONObject recorderObject = new JSONObject(getStringArgument(1, arguments));
                            ConnectionInfo info = new ConnectionInfo();
                            info.setLabel(recorderObject.getString("path"));
                            info.setStreamId(recorderObject.getString("recorderId"));
                            callback.onSuccess(info);
                        } else {
                            String error = getStringArgument(1, arguments);
                            callback.onFailure(new ConferenceException(error));
                        }
                    }catch (JSONException ex){
                        if (callback != null) {
                            callback.onFailure(new ConferenceException("Start recorder failed."));
                        }
                    }
                }
            });
        } catch (ConferenceException err) {
            if (callback != null) {
                callback.onFailure(err);
            }
        } catch (JSONException err) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Start recorder failed"+err.getMessage()));
            }
        }
    }

    /**
     * Initiate recording process with default options.
     *
     * @param [callback] [A Callback for success of startRecorder, return a tuple containing recorderId and path].
     */
    public void startRecorder(final Callback2<ConnectionInfo> callback) {
        startRecorder(null, callback);
    }

    /**
     * Stop record for specified stream.
     *
     * @param [options] [The StreamOptions optional objects used for record stream].
     * @param [callback] [A Callback for success of stopRecorder, return the recorderId].
     */
    public void stopRecorder(final StreamOptions streamOptions, final Callback2<ConnectionInfo> callback) {
        if (!isInRoomState(RoomState.CONNECTED, callback)) {
            return;
        }

        try {
            JSONObject msg = new JSONObject();
            // The recorder to stop is named through the options' server URL field, which is sent
            // as recorderId. Null options or an empty value fail before anything is sent.
            if (streamOptions != null && !streamOptions.getServerUrl().equals("")) {
                msg.put("recorderId", streamOptions.getServerUrl());
            }else{
                if (callback != null) {
                    callback.onFailure(new ConferenceException("Stop recorder failed. Need options."));
                }
                return;
            }

            signalingEngine.sendJsonWithCallback("stopRecorder", msg, new Ack() {
                @Override
                public void call(Object... arguments) {
                    Logger.info("WooGeen-ConferenceClient", "stopRecorder");

                    if (callback == null) {
                        return;
                    }

                    try {
                        if (getStringArgument(0, arguments).equals("success")) {
                            // A success reply must contain "recorderId", which is returned as the
                            // ConnectionInfo stream id; otherwise the JSONException branch reports
                            // a failure.
                            JSONObject recorderObject = new JSONObject(getStringArgument(1, arguments));
                            ConnectionInfo info = new ConnectionInfo();
                            info.setStreamId(recorderObject.getString("recorderId"));
                            callback.onSuccess(info);
                        } else {
                            String error = getStringArgument(1, arguments);
                            callback.onFailure(new ConferenceException(error));
                        }
                    }catch (JSONException ex){
                        if (callback != null) {
                            callback.onFailure(new ConferenceException("Stop recorder failed."));
                        }
                    }
                }
            });
        } catch (ConferenceException err) {
            if (callback != null) {
                callback.onFailure(err);
            }
        } catch (JSONException err) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Stop recorder failed." + err.getMessage()));
            }
        }
    }

    /**
     * Will join to a conference by token.
     *
     * @param [token] [Base64 encoded string including conference information.]
     * @param [callback] [A Callback for result of join.]
     */
    public void join(String token, Callback2<Participant> callback) {
        // Delegates with null SSL options; the cast picks the three-argument overload.
        join(token, (SslOptions) null, callback);
    }


    /**
     * Will join to a conference by token.
     *
     * @param [token] [Base64 encoded string including conference information.]
     * @param [sslOptions] [A SslOptions passed to the signaling connection.]
     * @param [callback] [A Callback for result of join.]
     */
    public void join(String token, SslOptions sslOptions, Callback2<Participant> callback) {
        Logger.info("WooGeen-ConferenceClient", "Join a conference.");

        // The token is checked before the room state, so an empty or null token always fails with
        // InvalidTokenException, whatever state the room is in.
        if (token == null || token.equals("")) {
            if (callback != null) {
                callback.onFailure(new InvalidTokenException("Invalid token."));
            }
            return;
        }

        // Only a DISCONNECTED client may join; a second join while CONNECTING or CONNECTED fails
        // with a wrong-state error.
        if (!isInRoomState(RoomState.DISCONNECTED, callback)) {
            return;
        }

        try {
            new JSONObject();

            // Malformed Base64 makes Base64.decode throw IllegalArgumentException. The catch below
            // handles it, and because the state is set only after decoding, it stays DISCONNECTED.
            String tokenString = new String(Base64.decode(token, Base64.DEFAULT));

            Logger.info("WooGeen-ConferenceClient", "Join a conference, token decoded.");

            // Clears the participant list so it holds only the list the join reply delivers in
            // onJoined.
            users.clear();
            // The answer (onJoined / onError) comes on the socket thread, maybe before connect returns: the state
            // and the callback it reads are stored first.
            setRoomState(RoomState.CONNECTING);
            joinCallback = callback;
            signalingEngine.connect(tokenString, sslOptions);

        } catch (Exception err) {
            // Any failure after the state was set to CONNECTING puts it back, so join can be
            // called again.
            setRoomState(RoomState.DISCONNECTED);
            if (callback != null) {
                callback.onFailure(new ConferenceException(err.getMessage()));
            }
        }
    }

    /**
     * Leave current conference.
     *
     * @param [callback] [A Callback for success of leave.]
     */
    public void leave(final Callback2<Void> callback) {
        if (!isInRoomState(RoomState.CONNECTED, callback)) {
            return;
        }

        // Leave is bounded by a 3000 ms timer. If the ack comes first, it cancels the timer and
        // disconnects normally. If the timer fires first, it disconnects with onError set to true,
        // so onDisconnected closes channels and notifies listeners even without a server reply.
        // The callback reports success on both paths.
        final Timer timer = new Timer();
        try {
            Logger.info("WooGeen-ConferenceClient", "Send leave msg");
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Logger.info("WooGeen-ConferenceClient", "Send leave msg expired");
                    timer.cancel();
                    disconnect(true);
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
            }, 3000);

            signalingEngine.sendWithCallback("leave", new Ack() {
                @Override
                public void call(Object... arguments) {
                    Logger.info("WooGeen-ConferenceClient", "Leave done");
                    timer.cancel();
                    disconnect(false);
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
            });
        } catch (ConferenceException cause) {
            // If sending fails outright, the timer is cancelled so it cannot fire later, and the
            // client disconnects locally.
            timer.cancel();
            disconnect(false);
            if (callback != null) {
                callback.onFailure(cause);
            }
        }
    }

    /**
     * Closes the socket and clears the participant, remote stream and RTSP lists. Only when
     * onError is true does it also run onDisconnected, which closes all channels, fails pending
     * callbacks and notifies listeners.
     */
    private synchronized void disconnect(boolean onError) {
        Logger.info("WooGeen-ConferenceClient", "DisConnect");
        signalingEngine.disconnect();
        users.clear();
        remoteStreams.clear();
        rtspUrls.clear();
        if (onError) {
            Logger.info("WooGeen-ConferenceClient", "DisConnect expired");
            onDisconnected();
        }
    }


    /**
     * Get list of participants in current conference.
     *
     * @return [list of participants in conference]
     */
    public List<Participant> getUsers() {
        // Returns the internal list itself, so callers see it change as participants join and
        // leave.
        return users;
    }

    /**
     * Add a ConferenceListener listener
     *
     * @param [listener] [listener]
     */
    public void addListener(ConferenceListener listener) {
        // No duplicate check: a listener added twice receives every event twice.
        listeners.add(listener);
    }

    /**
     * Publish a stream to conference server.
     *
     * @param [stream] [The local or rtsp stream to publish.]
     * @param [option] [The ConferencePublishOptions optional objects used for setting codecs and bitrates.]
     * @param [callback] [Callback for success of publish.]
     */
    public synchronized void publish(final ResolutionParser stream, final ConferencePublishOptions option, final Callback2<Void> callback) {
        // Order of checks: room state, then RTSP dispatch, then validity, then an existing channel
        // with the same label. Any non-RTSP argument is cast to LocalCameraStream, so other types
        // throw ClassCastException here; a null argument passes the cast and is rejected by the
        // next check.
        if (!isInRoomState(RoomState.CONNECTED, callback)) {
            return;
        }

        if (stream instanceof RtspStream) {
            publishRtspStream((RtspStream) stream, callback);
            return;
        }
        final LocalCameraStream localStream = (LocalCameraStream) stream;

        // A label already in pendingPublishCallbacks means a publish or unpublish of that stream
        // is still running, so a second request is refused.
        if (stream == null || localStream.getMedia() == null
                || pendingPublishCallbacks.containsKey(localStream.getLabel())) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Cannot publish a null or unpublishing stream."));
            }
            return;
        }
        // A channel with the same label means the stream is already published.
        for (ConferencePeerConnectionChannel channel : localChannels) {
            if (channel.getLabel().equals(localStream.getLabel())) {
                Logger.info("WooGeen-ConferenceClient", "Already published the stream.");
                if (callback != null) {
                    callback.onFailure(new ConferenceException("Cannot publish a published stream."));
                }
                return;
            }
        }
        Logger.info("WooGeen-ConferenceClient", "Publish stream ");
        boolean customRotate = true;
        if (option != null) {
            // Codec preferences are static on the channel class, so they are set before the
            // channel is created in the ack and also apply to channels created later.
            ConferencePeerConnectionChannel.setPreferredVideoCodec(option.getVideoCodec());
            ConferencePeerConnectionChannel.setPreferredAudioCodec(option.getAudioCodec());
            customRotate = option.isEnabled();
        }
        Logger.info("WooGeen-ConferenceClient", "Publish stream customRotate=" + customRotate);
        try {
            JSONObject msg = new JSONObject();
            JSONObject video = new JSONObject();
            // Only CameraStream instances honour the option's flag; every other local stream, such
            // as a screen stream, uses rotate = false.
            boolean rotate = false;
            if (localStream instanceof CameraStream) {
                rotate = customRotate;
            }
            Logger.info("WooGeen-ConferenceClient", "Publish stream rotate=" + rotate);
            // rotate = true keeps the stream's own order and false swaps it. For example, a
            // 640x480 camera with rotate true gives width 640 and height 480, while a screen
            // stream of the same size gives width 480 and height 640.
            int width = rotate ? localStream.getWidth() : localStream.getHeight();
            int height = rotate ? localStream.getHeight() : localStream.getWidth();
            video.put("device", stream instanceof LocalScreenStream ? "screen" : "camera");
            video.put("resolution", ResolutionUtils.formatResolution(width, height));

            msg.put("state", "erizo");
            msg.put("video", localStream.isVideoEnabled() ? video : false);
            msg.put("audio", localStream.isAudioEnabled());
            Object extraInfo = localStream.getAttributes() == null ? JSONObject.NULL : new JSONObject(localStream.getAttributes());
            msg.put("attributes", extraInfo);
            // The callback is registered before sending, so onPublished or onPublishFailed can
            // find it by label. The peer-connection channel, not this ack, completes it.
            if (callback != null) {
                pendingPublishCallbacks.put(localStream.getLabel(), callback);
            }

            signalingEngine.sendJsonDataWithCallback("publish", msg, "", new Ack() {
                @Override
                public void call(Object... arguments) {
                    // Only "error" or "timeout" count as failure here; any other first argument is
                    // taken as success, with the second argument as the new stream id.
                    if (getStringArgument(0, arguments).equals("error") || getStringArgument(0, arguments).equals("timeout")) {
                        pendingPublishCallbacks.remove(localStream.getLabel());
                        if (callback != null) {
                            callback.onFailure(new ConferenceException("Server replied with error message:"
                                    + getStringArgument(1, arguments)));
                        }
                        return;
                    }
                    localStream.setStreamId(getStringArgument(1, arguments));
                    // The new channel is added to localChannels so that signalling messages for
                    // this stream id are routed to it.
                    ConferencePeerConnectionChannel channel = new ConferencePeerConnectionChannel(signalingEngine,
                            ConferenceClient.this, (LocalCameraStream) stream);
                    localChannels.add(channel);
                    // Without options the limits are: maximum video bitrate Integer.MAX_VALUE,
                    // minimum 0, start 300, and maximum audio Integer.MAX_VALUE. With options all
                    // four come from the option's getters.
                    channel.setBitrates(option == null ? Integer.MAX_VALUE : option.getMaxVideoBitrate(),
                            option != null ? option.getMinVideoBitrate() : 0,
                            option == null ? 300 : option.getStartVideoBitrate(),
                            option != null ? option.getMaxAudioBitrate() : Integer.MAX_VALUE);
                }
            });
        } catch (ConferenceException err) {
            if (callback != null) {
                callback.onFailure(new ConferenceException(err.getMessage()));
            }
        } catch (JSONException err) {
            if (callback != null) {
                callback.onFailure(new ConferenceException(err.getMessage()));
            }
        }
    }

    /**
     * Unpublish stream from current conference
     *
     * @param [stream] [The published stream.]
     * @param [callback] [Callback for success of unpublish.]
     */
    public synchronized void unpublish(final ResolutionParser stream, final Callback2<Void> callback) {
        // RTSP streams take their own path. Other streams must be a LocalCameraStream with a
        // non-empty id and media, and must not have a publish or unpublish in flight.
        if (!isInRoomState(RoomState.CONNECTED, callback)) {
            return;
        }
        if (stream instanceof RtspStream) {
            unpublishRtspStream((RtspStream) stream, callback);
            return;
        }
        if (localChannels == null
                || stream == null
                || stream.getId().equals("")
                || ((LocalCameraStream) stream).getMedia() == null) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Stream is invalid."));
            }
            return;
        }

        if (pendingPublishCallbacks.containsKey(((LocalCameraStream) stream).getLabel())) {
            if (callback != null) {
                callback.onFailure(new ConferenceException(
                        "Can't unpublish the stream during other processes working on it."));
            }
            return;
        }

        for (int i = 0; i < localChannels.size(); i++) {
            final ConferencePeerConnectionChannel channel = localChannels.get(i);
            if (channel.getLabel().equals(((LocalCameraStream) stream).getLabel())) {
                Logger.info("WooGeen-ConferenceClient", "UnPublish" + stream.getId());
                try {
                    // Registering under the label blocks a new publish of this stream until the
                    // ack arrives. It also lets a disconnect fail the callback if the ack never
                    // comes.
                    if (callback != null) {
                        pendingPublishCallbacks.put(((LocalCameraStream) stream).getLabel(), callback);
                    }
                    signalingEngine.sendDataWithCallback("unpublish", stream.getId(), new Ack() {
                        @Override
                        public void call(Object... arguments) {
                            if (getStringArgument(0, arguments).equals("success")) {
                                if (callback != null) {
                                    callback.onSuccess(null);
                                }
                            } else if (callback != null) {
                                callback.onFailure(new ConferenceException(
                                        "Unpublish stream failed because server return invalid ack."));
                            }
                            // Whatever the reply, the channel is closed and removed and the
                            // pending entry cleared, so the stream counts as unpublished locally
                            // even after a failure reply.
                            channel.close();
                            localChannels.remove(channel);
                            pendingPublishCallbacks.remove(((LocalCameraStream) stream).getLabel());
                        }
                    });
                } catch (ConferenceException cause) {
                    if (callback != null) {
                        callback.onFailure(cause);
                    }
                }
                return;
            }
        }
        // Reached only when no channel has this label, for example when the publish ack has not
        // arrived yet.
        if (callback != null) {
            callback.onFailure(new ConferenceException("There is no established peerconection to unpublish stream."));
        }
    }

    /**
     * Pause video of stream in conference.
     *
     * @param [stream] [The local or rtsp stream.]
     * @param [callback] [Callback for success of pauseVideo.]
     */
    public void pauseVideo(ResolutionParser stream, Callback2<Void> callback) {
        // RTSP streams are identified by URL and other streams by id, matching the two lookups in
        // sendStreamControl; code 102 builds a local "video-out-off" action.
        if (stream == null) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Cannot pause video on a NULL stream."));
            }
            return;
        }
        String streamId;
        if (stream instanceof RtspStream) {
            streamId = ((RtspStream) stream).getUrl();
        } else {
            streamId = stream.getId();
        }
        sendStreamControl(streamId, true, 102, callback);
    }

    /**
     * Pause audio of stream in conference.
     *
     * @param [stream] [The local or rtsp stream.]
     * @param [callback] [Callback for success of pauseAudio.]
     */
    public void pauseAudio(ResolutionParser stream, Callback2<Void> callback) {
        // Same lookup rule as pauseVideo; code 104 builds a local "audio-out-off" action.
        if (stream == null) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Cannot pause audio on a NULL stream."));
            }
            return;
        }
        String streamId;
        if (stream instanceof RtspStream) {
            streamId = ((RtspStream) stream).getUrl();
        } else {
            streamId = stream.getId();
        }
        sendStreamControl(streamId, true, 104, callback);
    }

    /**
     * Play video of stream in conference.
     *
     * @param [stream] [The local or rtsp stream.]
     * @param [callback] [Callback for success of playVideo.]
     */
    public void playVideo(ResolutionParser stream, Callback2<Void> callback) {
        // Same lookup rule as pauseVideo; code 101 builds a "video-" action.
        if (stream == null) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Cannot play video on a NULL stream."));
            }
            return;
        }
        String streamId;
        if (stream instanceof RtspStream) {
            streamId = ((RtspStream) stream).getUrl();
        } else {
            streamId = stream.getId();
        }
        sendStreamControl(streamId, true, 101, callback);
    }

    /**
     * Play audio of stream in conference.
     *
     * @param [stream] [The local or rtsp stream.]
     * @param [callback] [Callback for success of playAudio.]
     */
    public void playAudio(ResolutionParser stream, Callback2<Void> callback) {
        // Same lookup rule as pauseVideo; code 103 builds an "audio-" action.
        if (stream == null) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Cannot play audio on a NULL stream."));
            }
            return;
        }
        String streamId;
        if (stream instanceof RtspStream) {
            streamId = ((RtspStream) stream).getUrl();
        } else {
            streamId = stream.getId();
        }
        sendStreamControl(streamId, true, 103, callback);
    }


    /**
     * Pause audio of remote stream in conference.
     *
     * @param [stream] [The subscribed remote stream.]
     * @param [callback] [Callback for success of pauseAudio.]
     */
    public void pauseAudio(RemoteStream2 stream, Callback2<Void> callback) {
        // local is false, so the id must belong to a subscribed channel in remoteChannels; code
        // 104 builds the pause-audio action without the "out" part.
        if (stream == null) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Cannot pause audio on a NULL stream."));
            }
            return;
        }
        sendStreamControl(stream.getId(), false, 104, callback);
    }

    /**
     * Play audio of remote stream in conference.
     *
     * @param [stream] [The subscribed remote stream.]
     * @param [callback] [Callback for success of playAudio.]
     */
    public void playAudio(RemoteStream2 stream, Callback2<Void> callback) {
        // Remote counterpart of playAudio: the id is looked up among subscribed channels and sent
        // with code 103.
        if (stream == null) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Cannot play audio on a NULL stream."));
            }
            return;
        }
        sendStreamControl(stream.getId(), false, 103, callback);
    }

    /**
     * Returns the internal list itself, holding every announced remote stream, subscribed or not.
     */
    public List<RemoteStream2> getRemoteStreams() {
        return remoteStreams;
    }

    /**
     * Get connection statistics of a published or subscribed stream.
     *
     * @param [stream] [The published or subscribed stream.]
     * @param [callback] [Callback receiving the statistics.]
     */
    public void getConnectionStats(Stream stream, Callback2<ConnectionStats> callback) {
        // Statistics come from the channel whose stream id matches. A LocalCameraStream is
        // searched only among published channels; any other Stream is searched among subscribed
        // channels.
        if (stream == null || stream.getId().equals("")) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Invalid stream."));
            }
            return;
        }
        String streamId = stream.getId();
        if (stream instanceof LocalCameraStream) {
            for (ConferencePeerConnectionChannel channel : localChannels) {
                if (channel.getStreamId().equals(streamId)) {
                    channel.getStats(callback);
                    return;
                }
            }
            if (callback != null) {
                callback.onFailure(new ConferenceException(
                        "There is no peerconnection channel to get statistics of the localStream"));
            }
            return;
        }
        for (ConferencePeerConnectionChannel channel : remoteChannels) {
            if (channel.getStreamId().equals(streamId)) {
                channel.getStats(callback);
                return;
            }
        }
        if (callback != null) {
            callback.onFailure(new ConferenceException(
                    "There is no peerconnection channel to get statistics of the stream"));
        }
    }

    /**
     * Send the command to conference controller.
     *
     * @param String [data]: [command data for sending]
     * @param [callback] [Callback for success of sending command.]
     */
    public void sendCommand(String data, final Callback2<Void> callback) {
        // Unlike the stream controls there is no room-state check here. Null or empty data is
        // rejected by TextUtils.isEmpty, and the data must be the text of a JSON object.
        if (TextUtils.isEmpty(data)) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("command data must not be empty"));
            }
            return;
        }
        try {
            JSONObject msg = buildCommandMessage(data);
            if (msg == null) {
                if (callback != null) {
                    callback.onFailure(new ConferenceException("failed to generate command JSON message."));
                }
                return;
            }
            // The command is sent as a "customMessage" event, like controls and sync data, and is
            // told apart only by its "command" type.
            signalingEngine.sendJsonWithCallback("customMessage", msg, new Ack() {
                @Override
                public void call(Object... arguments) {
                    if (getStringArgument(0, arguments).equals("success")) {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    } else if (callback != null) {
                        callback.onFailure(new ConferenceException(
                                "send command failed." + getStringArgument(1, arguments)));
                    }
                }
            });
        } catch (ConferenceException err) {
            if (callback != null) {
                callback.onFailure(new ConferenceException(err.getMessage()));
            }
        } catch (JSONException err) {
            if (callback != null) {
                callback.onFailure(new ConferenceException(err.getMessage()));
            }
        } catch (Exception err) {
            if (callback != null) {
                callback.onFailure(new ConferenceException(err.getMessage()));
            }
        }
    }

    /**
     * Send customer's sync data message to other participant in conference.
     *
     * @param String [data]: [customer's sync data for sending]
     * @param [callback] [Callback for success of sending sync data.]
     */
    public void sendSyncData(String data, final Callback2<Void> callback) {
        // Null or empty data is rejected before any JSON parsing; the text must form a JSON object
        // or the JSONException branch reports a failure.
        if (TextUtils.isEmpty(data)) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Sync data must not be empty"));
            }
            return;
        }
        try {
            JSONObject msg = buildSyncMessage(data);
            if (msg == null) {
                if (callback != null) {
                    callback.onFailure(new ConferenceException("failed to generate sync JSON message."));
                }
                return;
            }
            signalingEngine.sendJsonWithCallback("customMessage", msg, new Ack() {
                @Override
                public void call(Object... arguments) {
                    if (getStringArgument(0, arguments).equals("success")) {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    } else if (callback != null) {
                        callback.onFailure(new ConferenceException(
                                "stream setting failed." + getStringArgument(1, arguments)));
                    }
                }
            });
        } catch (ConferenceException err) {
            if (callback != null) {
                callback.onFailure(new ConferenceException(err.getMessage()));
            }
        } catch (JSONException err) {
            if (callback != null) {
                callback.onFailure(new ConferenceException(err.getMessage()));
            }
        } catch (Exception err) {
            if (callback != null) {
                callback.onFailure(new ConferenceException(err.getMessage()));
            }
        }
    }


    /**
     * Subscribe a stream from current conference.
     *
     * @param [stream] [The remote stream to subscribe.]
     * @param [options] [ options Object used to choose whether need audio/video or not.]
     * @param [callback] [Callback for success of subscribe.]
     */
    public synchronized void subscribe(RemoteStream2 stream, SubscribeOptions2 subscribeOptions, Callback2<RemoteStream2> callback) {
        // Validates the options, then hands them to doSubscribe through the subscribeOptions
        // field. Both methods are synchronized, so the hand-off happens under one hold of the
        // monitor.
        if (stream == null || subscribeOptions == null) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Stream or subscribe option is null."));
            }
            return;
        }

        // A resolution may only be requested from a mixed stream. For example, width 0 and height
        // 360 on a non-mixed stream fails here, because both dimensions must be zero for such a
        // stream.
        if (!((subscribeOptions.getHeight() == 0 && subscribeOptions.getWidth() == 0) || stream instanceof RemoteMixedStream)) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Can't set resolution option for a non-mixed stream."));
            }
            return;
        }

        if (!subscribeOptions.isAudioEnabled() && !subscribeOptions.isVideoEnabled()) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Can't subscribe a stream without video and audio."));
            }
            return;
        }
        this.subscribeOptions = subscribeOptions;
        doSubscribe(stream, callback);
    }

    /**
     * Subscribe a stream from current conference.
     *
     * @param [stream] [The remote stream to subscribe.]
     * @param [callback] [Callback for success of subscribe.]
     */
    public synchronized void doSubscribe(final RemoteStream2 stream, final Callback2<RemoteStream2> callback) {
        // The options are read and the field is cleared before any check, so an early return never
        // leaves stale options for the next call.
        final SubscribeOptions2 subscribeOptions = this.subscribeOptions;
        this.subscribeOptions = null;
        if (!isInRoomState(RoomState.CONNECTED, callback)) {
            return;
        }

        if (stream == null || stream.getId().equals("")) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Stream is invalid."));
            }
            return;
        }

        // A pending entry means a subscribe for this id is already waiting for its ack or its
        // channel result.
        if (pendingSubscribeCallbacks.containsKey(stream.getId())) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Stream is in subscribing."));
            }
            return;
        }

        for (ConferencePeerConnectionChannel channel : remoteChannels) {
            if (channel.getStreamId().equals(stream.getId())) {
                Logger.info("WooGeen-ConferenceClient", "Already subscribed this stream.");
                if (callback != null) {
                    callback.onFailure(new ConferenceException("Already subscribed this stream."));
                }
                return;
            }
        }

        Logger.info("WooGeen-ConferenceClient", "Subscribe " + stream.getId());
        try {
            // Starts from the tracks the stream offers and narrows them with the options. For
            // example, a stream with audio and video and options with video disabled subscribes to
            // audio only.
            boolean audio = stream.hasAudio();
            boolean video = stream.hasVideo();
            JSONObject config = new JSONObject();

            if (subscribeOptions != null) {
                audio = audio && subscribeOptions.isAudioEnabled();
                video = video && subscribeOptions.isVideoEnabled();

                if (!audio && !video) {
                    if (callback != null) {
                        callback.onFailure(new ConferenceException("Can't subscribe a stream without video and audio."));
                    }
                    return;
                }
                if (video) {
                    // Both dimensions must be non-zero to request a resolution. For a mixed stream
                    // the pair must equal one of its region sizes, or the request fails before
                    // anything is sent.
                    if ((subscribeOptions.getWidth() != 0 && subscribeOptions.getHeight() != 0)) {
                        if (stream instanceof RemoteMixedStream) {
                            boolean match = false;
                            Iterator<Hashtable<String, Integer>> iterator = ((RemoteMixedStream) stream).getRegionSizes().iterator();
                            while (iterator.hasNext()) {
                                Hashtable<String, Integer> region = iterator.next();
                                match = region.get("width") == subscribeOptions.getWidth() && region.get("height") == subscribeOptions.getHeight();
                                if (match) {
                                    break;
                                }
                            }
                            if (!match) {
                                if (callback != null) {
                                    callback.onFailure(new ConferenceException("Resolution is not supported."));
                                }
                                return;
                            }
                            // A layout id is sent only when it is zero or more, and then as a
                            // string.
                            if (subscribeOptions.getLayoutId() > -1) {
                                config.put("layoutId", String.valueOf(subscribeOptions.getLayoutId()));
                            }
                        }
                        String resolution = ResolutionUtils.formatResolution(subscribeOptions.getWidth(), subscribeOptions.getHeight());
                        config.put("resolution", resolution);
                    }
                    if (stream instanceof RemoteMixedStream) {
                        if (subscribeOptions.getQualityLevel() != null) {
                            config.put("quality_level", subscribeOptions.getQualityLevel().toString());
                        }
                    }
                }
            }

            JSONObject msg = new JSONObject();
            msg.put("streamId", stream.getId());
            msg.put("audio", audio);
            // video is either the config object, which may be empty, or the literal false.
            msg.put("video", video ? config : false);
            if (callback != null) {
                // Registered before sending, so onSubscribed or onSubscribeFailed can complete it
                // by stream id.
                pendingSubscribeCallbacks.put(stream.getId(), callback);
            }

            final boolean finalAudio = audio;
            final boolean finalVideo = video;
            signalingEngine.sendJsonDataWithCallback("subscribe", msg, "", new Ack() {
                @Override
                public void call(Object... arguments) {
                    // Only "error" or "timeout" fail the request. Otherwise a channel is created
                    // with the negotiated audio and video flags and started, and success is
                    // reported later through onSubscribed.
                    if (getStringArgument(0, arguments).equals("error") || getStringArgument(0, arguments).equals("timeout")) {
                        if (callback != null) {
                            callback.onFailure(new ConferenceException("Server replied with error message: "
                                    + getStringArgument(1, arguments)));
                        }
                        pendingSubscribeCallbacks.remove(stream.getId());
                        return;
                    }
                    // The codec comes from the options captured at entry, or from the videoCodec
                    // default when there were none.
                    ConferencePeerConnectionChannel.setPreferredVideoCodec(subscribeOptions == null ? videoCodec : subscribeOptions.getVideoCodec());
                    ConferencePeerConnectionChannel channel = new ConferencePeerConnectionChannel(signalingEngine, ConferenceClient.this, stream, finalVideo, finalAudio);
                    remoteChannels.add(channel);
                    channel.startIfReady();
                }
            });
        } catch (ConferenceException err) {
            if (callback != null) {
                callback.onFailure(new ConferenceException(err.getMessage()));
            }
        } catch (JSONException err) {
            if (callback != null) {
                callback.onFailure(new ConferenceException(err.getMessage()));
            }
        }
    }


    /**
     * Unsubscribe a stream from current conference.
     *
     * @param [stream] [The subscribed remote stream.]
     * @param [callback] [Callback for success of unsubscribe.]
     */
    synchronized public void unsubscribe(RemoteStream2 stream, Callback2<Void> callback) {
        // Fire-and-forget: sendData waits for no ack, so the channel is closed and success
        // reported at once. An invalid stream is thrown and caught below so it reaches the
        // callback as a failure.
        try {
            if (!isInRoomState(RoomState.CONNECTED, callback)) {
                return;
            }

            if (remoteChannels == null
                    || stream == null
                    || stream.getId().equals("")) {

                throw new ConferenceException("Stream is invalid.");
            }

            for (int i = 0; i < remoteChannels.size(); i++) {
                final ConferencePeerConnectionChannel channel = remoteChannels.get(i);
                if (channel.getStreamId().equals(stream.getId())) {
                    Logger.info("WooGeen-ConferenceClient", "UnSubscribe" + stream.getId());
                    signalingEngine.sendData("unsubscribe", stream.getId());
                    channel.close();

                    remoteChannels.remove(channel);

                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                    return;
                }
            }

            if (callback != null) {
                callback.onFailure(new ConferenceException("Invalid remote stream."));
            }

        } catch (ConferenceException error) {
            if (callback != null) {
                callback.onFailure(error);
            }
        }
    }


    /**
     * Add an external output for a target url.
     *
     * @param [url] [target url for external output.]
     * @param [options] [optional stream id and call id for the output.]
     * @param [callback] [Callback for success of adding external output.]
     */
    public void addExternalOutput(String url, final SubscribeOptions options, final Callback2<AuthCredentials> callback) {
        // Asks the server to push a stream to a target URL.
        if (roomState != RoomState.CONNECTED) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Conference is not connected."));
            }
            return;
        }
        JSONObject tar = new JSONObject();
        try {
            if (url == null || url.equals("")) {
                if (callback != null) {
                    callback.onFailure(new ConferenceException("Target URL is NULL."));
                }
                return;
            }
            tar.put("url", url);

            // The stream id is included only when non-empty, while callId is always set from the
            // options' extra info.
            if (options != null) {
                if (!TextUtils.isEmpty(options.getStreamId())) {
                    tar.put("streamId", options.getStreamId());
                }
                tar.put("callId", options.getExtraInfo());
            }

            signalingEngine.sendJsonWithCallback("addExternalOutput", tar, new Ack() {
                @Override
                public void call(Object... arguments) {
                    if (!arguments[0].toString().equals("success")) {
                        if (callback != null) {
                            callback.onFailure(new ConferenceException("Server replied with error message:"
                                    + arguments[1].toString()));
                        }
                        return;
                    }
                    try {
                        Logger.info("WooGeen-ConferenceClient", "addExternalOutput succeeded: " + arguments[1].toString());
                        // A success reply carries JSON text with "url" and "subscriptionId",
                        // returned as the credentials' token and secret. The subscription id is
                        // what removeExternalOutput expects.
                        JSONObject data = new JSONObject(arguments[1].toString());
                        AuthCredentials credentials = new AuthCredentials();
                        credentials.setAuthToken(data.getString("url"));
                        credentials.setAuthSecret(data.getString("subscriptionId"));
                        if (callback != null) {
                            callback.onSuccess(credentials);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure(new ConferenceException(e.getLocalizedMessage()));
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(new ConferenceException(e.getLocalizedMessage()));
            }
        } catch (ConferenceException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    /**
     * Remove an external output.
     *
     * @param [subscribeId] [subscription id returned when addExternalOutput succeeded.]
     * @param [callback] [Callback for success of removing external output.]
     */
    public void removeExternalOutput(String subscribeId, final Callback2<Void> callback) {
        if (roomState != RoomState.CONNECTED) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Conference is not connected."));
            }
            return;
        }
        JSONObject tar = new JSONObject();
        try {
            if (subscribeId == null || subscribeId.equals("")) {
                if (callback != null) {
                    callback.onFailure(new ConferenceException("Subscribe Id is invalid."));
                }
                return;
            }
            tar.put("subscriptionId", subscribeId);
            // The current time in milliseconds is sent as the call id.
            tar.put("callId", System.currentTimeMillis());

            signalingEngine.sendJsonWithCallback("removeExternalOutput", tar, new Ack() {
                @Override
                public void call(Object... arguments) {
                    if (!arguments[0].toString().equals("success")) {
                        if (callback != null) {
                            callback.onFailure(new ConferenceException("Server replied with error message:"
                                    + arguments[1].toString()));
                        }
                        return;
                    }
                    Logger.info("WooGeen-ConferenceClient", "removeExternalOutput succeeds: " + arguments[1].toString());
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(new ConferenceException(e.getLocalizedMessage()));
            }
        } catch (ConferenceException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    @Override
    public void onPublished(final Stream stream) {
        // The lookup and the user callback run on callbackExecutor, not on the thread that
        // reported the channel event. The entry is keyed by label, matching how publish and
        // unpublish stored it.
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (stream == null) {
                    Logger.error("WooGeen-ConferenceClient", "onPublishSucceed failed, stream=null");
                    return;
                }

                try {
                    Callback2<Void> callback = pendingPublishCallbacks.get(stream.getLabel());
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                    pendingPublishCallbacks.remove(stream.getLabel());
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.warning("WooGeen-ConferenceClient", "onPublishSucceed, exception: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onPublishFailed(final Stream stream, final String errorMessage) {
        // Completes the pending publish for this label with the channel's error text; the
        // published channel itself stays in localChannels.
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (stream == null) {
                    Logger.error("WooGeen-ConferenceClient", "onPublishFailed failed, stream=null");
                    return;
                }

                try {
                    Callback2<Void> callback = pendingPublishCallbacks.get(stream.getLabel());
                    if (callback != null) {
                        callback.onFailure(new ConferenceException(errorMessage));
                    }
                    pendingPublishCallbacks.remove(stream.getLabel());
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.warning("WooGeen-ConferenceClient", "onPublishFailed, exception: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onSubscribed(final Stream stream) {
        // Keyed by stream id, matching doSubscribe; the stream is cast to RemoteStream2 for the
        // callback, and any exception is logged instead of being thrown.
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (stream == null) {
                    Logger.error("WooGeen-ConferenceClient", "onSubscribeSucceed failed, stream=null");
                    return;
                }

                try {
                    Callback2<RemoteStream2> callback = pendingSubscribeCallbacks.get(stream.getId());
                    if (callback != null) {
                        callback.onSuccess((RemoteStream2) stream);
                    }
                    pendingSubscribeCallbacks.remove(stream.getId());
                    subscribeOptions = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.warning("WooGeen-ConferenceClient", "onSubscribeSucceed, exception: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onSubscribeFailed(final Stream stream, final String errorMessage) {
        // Fails and removes the pending subscribe for this id; the channel added in the ack stays
        // in remoteChannels.
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (stream == null) {
                    Logger.error("WooGeen-ConferenceClient", "onSubscribeFailed failed, stream=null");
                    return;
                }

                try {
                    Callback2<RemoteStream2> callback = pendingSubscribeCallbacks.get(stream.getId());
                    if (callback != null) {
                        callback.onFailure(new ConferenceException(errorMessage));
                    }
                    pendingSubscribeCallbacks.remove(stream.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.warning("WooGeen-ConferenceClient", "onSubscribeFailed, exception: " + e.getMessage());
                }
            }
        });
    }


    @Override
    public void onJoined(Participant user, List<Participant> users) {
        // CONNECTED is set before the join callback runs, so that callback can publish or
        // subscribe right away.
        setRoomState(RoomState.CONNECTED);

        if (users != null) {
            for (Participant p : users) {
                this.users.add(p);
            }
        }

        // The join callback only succeeds with a non-null user; it is cleared either way so it can
        // never fire twice.
        if (joinCallback != null && user != null) {
            joinCallback.onSuccess(user);
        }
        joinCallback = null;
        for (ConferenceListener listener : listeners) {

        }

        // onStreamAdded stores streams but does not notify listeners until the room is CONNECTED.
        // Streams announced during CONNECTING are passed to every listener here instead.
        if (!remoteStreams.isEmpty()) {
            for (ConferenceListener observer : listeners) {
                for (RemoteStream2 stream : remoteStreams) {
                    observer.onStreamAdded(stream);
                }
            }
        }
    }

    @Override
    public void onError(String errorMessage) {
        // Ends a failed join or session: the join callback fails, the socket is closed and the
        // participant, stream and RTSP lists are cleared.
        setRoomState(RoomState.DISCONNECTED);
        if (joinCallback != null) {
            joinCallback.onFailure(new ConferenceException(errorMessage));
        }
        for (ConferenceListener listener : listeners) {

        }
        joinCallback = null;
        signalingEngine.disconnect();
        users.clear();
        remoteStreams.clear();
        rtspUrls.clear();
    }

    @Override
    public void onDisconnected() {
        // Sets DISCONNECTED first, so requests from other threads made during the teardown are
        // rejected. It then closes and removes channels by always taking index 0 until each list
        // is empty, fails every pending publish, unpublish and subscribe callback, clears the
        // lists, and finally notifies listeners.
        setRoomState(RoomState.DISCONNECTED);
        while (localChannels != null && localChannels.size() > 0) {
            ConferencePeerConnectionChannel channel = localChannels.get(0);
            channel.close();
            localChannels.remove(channel);
        }
        while (remoteChannels != null && remoteChannels.size() > 0) {
            ConferencePeerConnectionChannel channel = remoteChannels.get(0);
            channel.close();
            remoteChannels.remove(channel);
        }
        if (pendingPublishCallbacks != null && pendingPublishCallbacks.size() > 0) {
            failPendingCallbacks(OperationType.PUBLISH,
                    new ConferenceException("Left conference before publish or unpublish complete."));
        }
        if (pendingSubscribeCallbacks != null && pendingSubscribeCallbacks.size() > 0) {
            failPendingCallbacks(OperationType.SUBSCRIBE,
                    new ConferenceException("Left conference before subscribe complete."));
        }
        users.clear();
        remoteStreams.clear();
        rtspUrls.clear();
        for (ConferenceListener observer : listeners) {
            observer.onServerDisconnected();
        }
    }

    @Override
    public void onDropped() {

    }

    @Override
    public void onUserJoined(Participant user, int available, List<Participant> users) {
        // The participant is stored even before CONNECTED, but listeners are only told once
        // connected.
        this.users.add(user);
        if (isInRoomState(RoomState.CONNECTED, null)) {
            for (ConferenceListener observer : listeners) {
                observer.onUserJoined(user, available, users);
            }
        } else {
            Logger.warning("WooGeen-ConferenceClient", "onUserJoined, not notify(RoomState invalid).");
        }
    }

    @Override
    public void onUserLeft(Participant user, int available, List<Participant> users) {
        // Matches by id and passes the stored Participant, not the incoming one, to listeners
        // before removing it; an unknown id does nothing.
        for (Participant p : this.users) {
            if (p.getId().equals(user.getId())) {
                for (ConferenceListener observer : listeners) {
                    observer.onUserLeft(p, available, users);
                }
                this.users.remove(p);
                break;
            }
        }
    }

    @Override
    public void onStreamAdded(RemoteStream2 stream) {
        // Always stored; while CONNECTING, onJoined replays it to listeners later.
        this.remoteStreams.add(stream);
        if (this.isInRoomState(RoomState.CONNECTED, null)) {
            for (ConferenceListener observer : listeners) {
                observer.onStreamAdded(stream);
            }
        } else {
            Logger.warning("WooGeen-ConferenceClient", "onStreamAdded, not notify(RoomState invalid).");
        }
    }

    @Override
    public void onStreamRemoved(String streamId) {
        // Listeners are notified before removal, so during the callback the stream is still in
        // getRemoteStreams.
        for (RemoteStream2 stream : remoteStreams) {
            if (stream.getId().equals(streamId)) {
                for (ConferenceListener listener : listeners) {
                    listener.onStreamRemoved(stream);
                }
                remoteStreams.remove(stream);
                break;
            }
        }
    }

    @Override
    public void onStreamOnOff(String streamId, String status, boolean enabled, boolean state) {
        // A "video" or "audio" status updates the matching enabled flag; any other status is only
        // passed on. An unknown stream id notifies no one.
        RemoteStream2 foundStream = null;
        for (RemoteStream2 stream2 : remoteStreams) {
            if (stream2.getId().equals(streamId)) {
                if ("video".equals(status)) {
                    stream2.setVideoEnabled(enabled);
                } else if ("audio".equals(status)) {
                    stream2.setAudioEnabled(enabled);
                }
                foundStream = stream2;
                break;
            }
        }
        if (foundStream != null) {
            for (ConferenceListener observer : listeners) {
                observer.onStreamOnOff(foundStream, status);
            }
        }
    }

    @Override
    public void onStreamFailed(String streamId, String errorMessage) {
        // Looks in published channels first, then subscribed ones, and tears down the match with a
        // null callback before telling listeners. unpublish and unsubscribe are synchronized, so
        // this call waits for the client's monitor.
        Stream stream = null;
        for (ConferencePeerConnectionChannel channel : localChannels) {
            if (channel.getStreamId().equals(streamId)) {
                stream = channel.stream;
                unpublish((LocalCameraStream) stream, null);
                break;
            }
        }
        for (ConferencePeerConnectionChannel channel : remoteChannels) {
            if (channel.getStreamId().equals(streamId)) {
                stream = channel.stream;
                unsubscribe((RemoteStream2) stream, null);
                break;
            }
        }
        if (stream != null) {
            for (ConferenceListener listener : listeners) {
                listener.onStreamError(stream, new ConferenceException(errorMessage));
            }
        }
        Logger.error("WooGeen-ConferenceClient", "No peerconnection found.");
    }

    @Override
    public void onStreamFailed(Stream stream, String errorMessage) {
        // The channel already knows its stream, so the error goes straight to listeners with no
        // teardown.
        for (ConferenceListener observer : listeners) {
            observer.onStreamError(stream, new ConferenceException(errorMessage));
        }
    }

    @Override
    public void onSignalingMessage(boolean local, String id, String msg) {
        // The local flag picks published or subscribed channels; the message goes to the first
        // channel with that stream id, and a message with no match is dropped.
        List<ConferencePeerConnectionChannel> channels;
        if (local) {
            channels = localChannels;
        } else {
            channels = remoteChannels;
        }
        for (ConferencePeerConnectionChannel channel : channels) {
            if (channel.getStreamId().equals(id)) {
                channel.handleSignalingMessage(msg);
                break;
            }
        }
    }

    @Override
    public void onStreamUpdated(String streamId, String event, String result) {
        // Only a "VideoLayoutChanged" event on a mixed stream is applied, and the result text is
        // passed unchanged to updateRegions. Other events or stream types are logged and ignored.
        for (int i = 0; i < remoteStreams.size(); i++) {
            RemoteStream2 stream = remoteStreams.get(i);
            if (stream.getId().equals(streamId)) {
                if (!(stream instanceof RemoteMixedStream)) {
                    Logger.info("WooGeen-ConferenceClient", "Stream update event only supports mixed stream");
                    return;
                }
                if (!event.equals("VideoLayoutChanged")) {
                    Logger.info("WooGeen-ConferenceClient", "Unsupported event");
                    return;
                }
                ((RemoteMixedStream) stream).updateRegions(result);
                break;
            }
        }
    }

    @Override
    public void onLiveShowOutputRemoved(String outputId) {
        // The removal of a live-show output is reported to listeners as onLiveShowEnded with the
        // same output id.
        for (ConferenceListener listener : listeners) {
            listener.onLiveShowEnded(outputId);
        }
    }

    @Override
    public void onLiveShowOutputsAdded(Set<String> set) {
        // The whole set of added output ids goes to each listener in a single call.
        for (ConferenceListener observer : listeners) {
            observer.onLiveShowStarted(set);
        }
    }

    @Override
    public void onCustomMessage(String senderId, String message, boolean toAll) {
        // Custom messages go to onMessageReceived; the sender id and the toAll flag are passed
        // through unchanged.
        for (ConferenceListener listener : listeners) {
            listener.onMessageReceived(senderId, message, toAll);
        }
    }

    @Override
    public void onSyncMessage(String senderId, String syncData, boolean toAll) {
        // Sync data is passed on as received, with no parsing.
        for (ConferenceListener listener : listeners) {
            listener.onSyncDataReceived(senderId, syncData, toAll);
        }
    }

    @Override
    public void onVoiceActivity(Map<String, Integer> vadInfo) {
        for (ConferenceListener observer : listeners) {
            observer.onVADEvent(vadInfo);
        }
    }

    @Override
    public void onStatusReport(String eventName, String status, String owner, String connectionId, String reason) {
        // The arguments keep their order, so the connection id arrives as the listener's "to"
        // parameter and the reason as "msg".
        for (ConferenceListener observer : listeners) {
            observer.onStatusReported(eventName, status, owner, connectionId, reason);
        }
    }

    @Override
    public void onRecordingStarted(String recorderId) {
        for (ConferenceListener observer : listeners) {
            observer.onRecordStarted(recorderId);
        }
    }

    @Override
    public void onRecordingStopped(String recorderId) {
        // Forwarded to the listener's onRecordStoped with the same recorder id.
        for (ConferenceListener observer : listeners) {
            observer.onRecordStoped(recorderId);
        }
    }

}
