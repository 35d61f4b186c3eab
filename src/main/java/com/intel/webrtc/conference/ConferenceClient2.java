/*
 * Runs one client's side of a multiparty conference over a signaling socket. connectMcuLite
 * authenticates, and join moves the room from DISCONNECTED through CONNECTING to CONNECTED.
 * Publish, subscribe and their inverses then send JSON requests, and the server's acknowledgements
 * create or close peer-connection channels. The class is also the listener for the socket and the
 * channels: it routes per-stream signaling text to the channel with the matching stream id and
 * forwards room events to the registered ConferenceListeners. Pending publish and subscribe
 * callbacks wait in two maps until a channel reports the outcome or a disconnect fails them.
 */
package com.intel.webrtc.conference;

import android.text.TextUtils;

import io.socket.client.Ack;

import com.intel.webrtc.base.Callback2;
import com.intel.webrtc.base.MediaCodec;
import com.intel.webrtc.base.ConferenceException;
import com.intel.webrtc.base.ConnectionStats;
import com.intel.webrtc.base.InvalidTokenException;
import com.intel.webrtc.base.CameraStream;
import com.intel.webrtc.base.LocalCameraStream;
import com.intel.webrtc.base.LocalScreenStream;
import com.intel.webrtc.base.Logger;
import com.intel.webrtc.base.RemoteStream2;
import com.intel.webrtc.base.ResolutionParser;
import com.intel.webrtc.base.RtspStream;
import com.intel.webrtc.base.ScreenStream;
import com.intel.webrtc.base.Stream;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

/**
 * Conference client, provides APIs to interact with server for multiparty conference.
 */
final public class ConferenceClient2 implements ConferencePeerConnectionChannel2.ChannelListener, SignalingSocketClient.SignalingListener {

    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "WooGeen-ConferenceClientV2";

    /**
     * Written only through setRoomState and read only through checkRoomState, both under lock, so
     * the room state is always seen as one consistent value.
     */
    private enum RoomState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
    }

    /**
     * ConferenceClient events listener
     */
    public interface ConferenceListener {

        void onStatusReported(String id, String type, String status, String msg);

        void onMessageReceived(String from, String message, boolean isToAll);

        /**
         * Called only while the room is CONNECTED; a user arriving earlier is still added to
         * participants but produces no event.
         */
        void onUserJoined(Participant user, List<Participant> participants);

        /**
         * Receives the Participant stored in this client whose id matches the leaving user, not
         * the object carried by the signaling event.
         */
        void onUserLeft(Participant user, List<Participant> participants);

        /**
         * Streams announced while the room is still CONNECTING are held back and delivered in one
         * batch once the join completes.
         */
        void onStreamAdded(RemoteStream2 stream);

        void onStreamRemoved(RemoteStream2 stream);

        /**
         * Reached from both onStreamFailed overloads, with the reason text wrapped in a
         * ConferenceException.
         */
        void onStreamError(Stream stream, ConferenceException e);

        /**
         * The action argument is the track kind string exactly as the server sent it.
         */
        void onStreamOnOff(RemoteStream2 stream, String action);

        /**
         * Fired last in onDisconnected, after channels are closed, pending callbacks failed and
         * the room lists cleared.
         */
        void onServerDisconnected();
    }

    /**
     * Guards roomState only; the synchronized methods lock on the instance itself, so holding one
     * of these locks does not hold the other.
     */
    private final Object lock = new Object();
    /**
     * Only read in the subscribe reply, to log a codec when the subscription carried no options.
     */
    private MediaCodec.VideoCodec videoCodec = MediaCodec.VideoCodec.VP8;
    /**
     * Set by subscribeWithOptions and taken by the next subscribe(), which resets it to null and
     * keeps the options for its own request and reply handler.
     */
    private SubscribeOptions2 subscribeOptions = null;

    /**
     * Set by connectMcuLite and consumed once by whichever of onAuthenticated or
     * onAuthenticationFailed comes first; both then clear it.
     */
    private Callback2<Void> connectCallback;
    /**
     * Set by join and consumed by onRoomJoined or onConnectionError, which both clear it
     * afterwards.
     */
    private Callback2<Participant> joinCallback;
    /**
     * A single thread, so the publish and subscribe outcome callbacks run one at a time, in the
     * order the channels report them, off the channel's own thread.
     */
    private ExecutorService callbackExecutor = Executors.newSingleThreadExecutor();
    /**
     * Holds one channel per published local stream, added only after the server accepts the
     * publish. publish and unpublish match channels here by label; events match them by server
     * stream id. Copy-on-write lets the for-each loops keep iterating while entries are removed.
     */
    private List<ConferencePeerConnectionChannel2> publishChannels = new CopyOnWriteArrayList<>();
    /**
     * Holds one channel per subscribed remote stream, matched by the remote stream id, added in
     * the subscribe reply and removed by unsubscribe or a disconnect.
     */
    private List<ConferencePeerConnectionChannel2> subscribeChannels = new CopyOnWriteArrayList<>();
    /**
     * Holds URLs of RTSP streams the server accepted; these streams have no channel, so the URL is
     * both the duplicate check and the unpublish lookup.
     */
    private List<String> publishedUrls = new CopyOnWriteArrayList<>();

    private RoomState roomState = RoomState.DISCONNECTED;
    /**
     * Keyed by the stream's local id, because the server id is only assigned in the publish reply.
     * A present key also marks a publish or unpublish in progress, and publish() and unpublish()
     * reject that stream while it is there. A null callback is not stored, so it sets no marker.
     */
    private ConcurrentHashMap<String, Callback2<Void>> publishCallbacks = new ConcurrentHashMap<>();
    /**
     * Keyed by remote stream id while a subscription is in progress; subscribe refuses a stream
     * whose id is present, and a null callback is not stored.
     */
    private ConcurrentHashMap<String, Callback2<RemoteStream2>> subscribeCallbacks = new ConcurrentHashMap<>();
    private List<String> subscribedIds = new CopyOnWriteArrayList<>();

    //listeners
    private List<ConferenceListener> listeners = new CopyOnWriteArrayList<>();

    //participant list in the room
    private List<Participant> participants = new CopyOnWriteArrayList<>();
    //stream list in the room
    private List<RemoteStream2> remoteStreams = new CopyOnWriteArrayList<>();
    /**
     * Created in the constructor with this client as its listener; every request to the server
     * goes out through it.
     */
    private SignalingSocketClient signaling;

    /**
     * Construct client from iceServers.
     *
     * @param iceServers
     */
    public ConferenceClient2(IceServerConfig iceServers) {
        signaling = new SignalingSocketClient(this);
        // Runs after signaling exists. Its only effect is to log the servers, nothing is stored.
        applyIceServers(iceServers);
    }

    /**
     * Returns the string form of arguments[i], or an empty string when i is negative or out of
     * range, the array is null or the element is null. Ack handlers can therefore call equals on
     * the result without null checks; for example arguments = {"success"} with i = 1 yields ""
     * because the length 1 is less than 2.
     */
    private String argString(int i, Object... arguments) {
        return ((i < 0 || arguments == null || arguments.length < i + 1 || arguments[i] == null) ? "" : arguments[i].toString());
    }

    /**
     * A null configuration is replaced by a default IceServerConfig before its servers are logged
     * through the channel class.
     */
    private void applyIceServers(IceServerConfig iceServers) {
        if (null == iceServers) {
            iceServers = new IceServerConfig();
        }

        for (PeerConnection.IceServer item : iceServers.getIceServers()) {
            ConferencePeerConnectionChannel2.logIceServer(item);
        }
    }

    /**
     * Calls onFailure with the same exception on each stored callback in the chosen map, then
     * removes that entry through the iterator, so the map is empty afterwards. The
     * ConcurrentHashMap iterator is weakly consistent: a callback added during the loop may or may
     * not be visited.
     */
    private void failPendingOperations(OperationType type, ConferenceException e) {
        Iterator<Map.Entry<String, Callback2<Void>>> publishIterator;
        Iterator<Map.Entry<String, Callback2<RemoteStream2>>> subscribeIterator;

        switch (type) {
            case PUBLISH:
                if (this.publishCallbacks == null) {
                    return;
                }
                publishIterator = this.publishCallbacks.entrySet().iterator();
                while (publishIterator.hasNext()) {
                    Map.Entry<String, Callback2<Void>> entry = publishIterator.next();
                    if (entry.getValue() != null) {
                        entry.getValue().onFailure(e);
                    }
                    publishIterator.remove();
                }
                break;

            case SUBSCRIBE:
                if (this.subscribeCallbacks == null) {
                    return;
                }
                subscribeIterator = this.subscribeCallbacks.entrySet().iterator();
                while (subscribeIterator.hasNext()) {
                    Map.Entry<String, Callback2<RemoteStream2>> entry = subscribeIterator.next();
                    if (entry.getValue() != null) {
                        entry.getValue().onFailure(e);
                    }
                    subscribeIterator.remove();
                }
                break;
        }
    }

    /**
     * Chooses which callback map failPendingOperations drains.
     */
    private enum OperationType {
        PUBLISH,
        SUBSCRIBE,
    }

    private void setRoomState(RoomState rs) {
        synchronized (lock) {
            roomState = rs;
        }
    }

    /**
     * Publishes a stream given by URL with a request of type "avstream"; no peer-connection
     * channel is created for it. On a "success" ack the server id from argument 1 is set on the
     * stream and the URL is recorded in publishedUrls, which is what marks the stream as
     * published.
     */
    private synchronized void publishRtspStream(final RtspStream stream, final Callback2<Void> callback) {
        if (!checkRoomState(RoomState.CONNECTED, callback)) return;
        // An empty URL is rejected like a null stream, because the URL is the stream's only key in
        // this client.
        if (stream == null || stream.getUrl().equals("")) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Cannot publish a null stream or without a url."));
            }
            return;
        }
        if (publishedUrls.contains(stream.getUrl())) {
            Logger.i(TAG, "Already published the stream with url: " + stream.getUrl());
            if (callback != null) {
                callback.onFailure(new ConferenceException("Cannot publish a published stream."));
            }
            return;
        }

        Logger.i(TAG, "Publish rtsp stream " + stream.getUrl());

        try {
            JSONObject msg = new JSONObject();
            msg.put("type", "avstream");
            msg.put("url", stream.getUrl());
            JSONObject video = new JSONObject();
            video.put("device", "camera");
            // The video object, always with device "camera", is sent only when the stream has
            // video; otherwise only videoEnable false goes out.
            if (stream.hasVideo()) {
                msg.put("videoEnable", true);
                msg.put("video", video);
            } else {
                msg.put("videoEnable", false);
            }
            msg.put("audioEnable", stream.hasAudio());
            // A null attribute map becomes JSON null, so the request carries the "attributes" key
            // in every case.
            Object obj = stream.getAttributes() == null ? JSONObject.NULL : new JSONObject(stream.getAttributes());
            msg.put("attributes", obj);
            // The transport and the buffer size are sent only when set, meaning a non-empty
            // transport and a non-zero buffer size.
            if(!stream.getTransport().equals(""))
                msg.put("transport", stream.getTransport());
            if(stream.getBufferSize() != 0)
                msg.put("bufferSize", stream.getBufferSize());
            signaling.emitWithCallback("publish", msg, new Ack() {
                @Override
                public void call(Object... arguments) {
                    // Any first argument other than "success", including a missing one that
                    // argString turns into "", counts as failure here, unlike publish(), which
                    // fails only on "error" or "timeout".
                    if (!argString(0, arguments).equals("success")) {
                        if (callback != null) {
                            callback.onFailure(new ConferenceException("Server replied with error message:" + argString(1, arguments)));
                        }
                    } else {
                        stream.setId(argString(1, arguments));
                        publishedUrls.add(stream.getUrl());

                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                }
            });
        } catch (ConferenceException | JSONException e) {
            if (callback != null) {
                callback.onFailure(new ConferenceException(e.getMessage()));
            }
        }
    }

    /**
     * Disconnects the socket and clears participants, remote streams and RTSP URLs, but leaves
     * channels, callbacks and the room state alone. Only when error is true does it go on to
     * onDisconnected, which closes channels, fails pending callbacks, sets DISCONNECTED and
     * notifies listeners. leave passes false on the ack path and true on its timeout.
     */
    private synchronized void resetConnection(boolean error) {
        Logger.i(TAG, "DisConnect");
        signaling.disconnect();
        participants.clear();
        remoteStreams.clear();
        publishedUrls.clear();

        if (error) {
            Logger.i(TAG, "DisConnect expired");
            onDisconnected();
        }
    }

    /**
     * On a mismatch it reports both the current and the expected state to the callback and returns
     * false, and callers return at once. Event handlers pass a null callback to use it as a plain
     * test.
     */
    private <T> boolean checkRoomState(RoomState expectedState, Callback2<T> callback) {
        synchronized (lock) {
            if (roomState != expectedState) {
                if (null != callback) {
                    callback.onFailure(new ConferenceException("Wrong room state: " + roomState + ", expected: " + expectedState));
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Looks up the stream's URL in publishedUrls; when the loop ends with i equal to the size, the
     * URL was never accepted and the request is refused. The request itself names the server id,
     * not the URL.
     */
    private void unpublishRtspStream(RtspStream stream, final Callback2<Void> callback) {
        if (!checkRoomState(RoomState.CONNECTED, callback)) return;
        if (stream == null || stream.getId().equals("")) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Stream is invalid."));
            }
            return;
        }
        int i = 0;
        for (; i < publishedUrls.size(); ++i) {
            final String url = publishedUrls.get(i);
            if (url.equals(stream.getUrl())) {
                break;
            }
        }
        if (i < publishedUrls.size()) {
            Logger.i(TAG, "UnPublish rtsp stream " + stream.getUrl());
            try {
                JSONObject msg = new JSONObject();
                msg.put("streamId", stream.getId());
                // The URL is captured for the ack so that it is removed by value, even if the list
                // has changed by the time the reply arrives.
                final String url = publishedUrls.get(i);
                signaling.emitWithCallback("unpublish", msg, new Ack() {
                    @Override
                    public void call(Object... arguments) {
                        if (argString(0, arguments).equals("success")) {
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(new ConferenceException("Unpublish stream failed because server return invalid ack."));
                            }
                        }
                        // Runs after either outcome, so a failed unpublish also forgets the URL
                        // and the same URL can be published again.
                        publishedUrls.remove(url);
                    }
                });
            } catch (Exception e) {
                if (callback != null) {
                    callback.onFailure(new ConferenceException(e.getLocalizedMessage()));
                }
            }
        } else {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Cannot unpublish a stream which is not published yet."));
            }
        }
    }

    /**
     * Completes the pending connect once; clearing the field makes a repeated authentication event
     * do nothing.
     */
    @Override
    public void onAuthenticated() {
        if (connectCallback != null) {
            connectCallback.onSuccess(null);
        }
        connectCallback = null;
    }

    /**
     * Add {@link ConferenceListener } to listener for all {@link ConferenceClient2} related events.
     *
     * @param listener
     */
    public void addListener(ConferenceListener listener) {
        // Duplicates are not filtered: adding the same listener twice delivers each event to it
        // twice.
        listeners.add(listener);
    }

    @Override
    public void onRoomJoined(Participant self, List<Participant> users) {
        // Set to CONNECTED before the replay below, so onStreamAdded events arriving from now on
        // notify listeners directly instead of only being stored.
        setRoomState(RoomState.CONNECTED);
        // Appends to participants, which join cleared before sending the request.
        if (users != null) {
            for (Participant item : users) {
                participants.add(item);
            }
        }

        // When self is null the join callback is never called, but it is still cleared below.
        if (joinCallback != null && self != null) {
            joinCallback.onSuccess(self);
        }
        joinCallback = null;

        //join过程的onStreamAdded不做回调了，等到成功join后再回调。
        if (!remoteStreams.isEmpty()) {
            // Replays every stream gathered while CONNECTING to every listener, streams inside
            // listeners.
            for (ConferenceListener l : listeners) {
                for (RemoteStream2 stream : remoteStreams) {
                    l.onStreamAdded(stream);
                }
            }
        }
    }

    /**
     * Leave conference server.
     *
     * @param callback
     */
    public void leave(Callback2<Void> callback) {
        // Sends "leave" and then resets the connection when the ack arrives or when a 3000 ms
        // timer fires, whichever comes first. Both paths cancel the timer and report success, so
        // the callback also succeeds when the server never answers.
        if (!checkRoomState(RoomState.CONNECTED, callback)) return;
        final Timer timer = new Timer();
        try {
            Logger.i(TAG, "Send leave msg");
            // The timeout path passes error = true, so onDisconnected closes the channels and
            // listeners receive onServerDisconnected.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Logger.i(TAG, "Send leave msg expired");
                    timer.cancel();
                    resetConnection(true);
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
            }, 3000);
            signaling.emit("leave", new Ack() {
                @Override
                public void call(Object... arguments) {
                    Logger.i(TAG, "Leave done");
                    timer.cancel();
                    resetConnection(false);
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
            });
        } catch (ConferenceException e) {
            timer.cancel();
            resetConnection(false);
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    /**
     * Publish stream to room.
     *
     * @param stream   local camera stream or RTSP stream to be published.
     * @param callback
     */
    public synchronized void publish(final ResolutionParser stream, final ConferencePublishOptions options, final Callback2<Void> callback) {
        // RTSP streams take their own path. Any other stream is handled as a LocalCameraStream,
        // keyed by its label, and the reply to this request does not complete the callback. The
        // callback stays in publishCallbacks until the channel created in the reply reports
        // success or failure through onPublished or onPublishFailed.
        if (!checkRoomState(RoomState.CONNECTED, callback)) return;
        if (stream instanceof RtspStream) {
            publishRtspStream((RtspStream) stream, callback);
            return;
        }
        final LocalCameraStream localStream = (LocalCameraStream) stream;
        // A label still in publishCallbacks means a publish or unpublish of this stream is still
        // running, so a new publish is refused.
        if (stream == null || localStream.getMediaStream() == null || this.publishCallbacks.containsKey(localStream.getLabel())) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Cannot publish a null or unpublishing stream."));
            }
            return;
        }
        // A channel with the same label means the stream was already accepted by the server.
        for (ConferencePeerConnectionChannel2 item : publishChannels) {
            if (item.getLabel().equals(localStream.getLabel())) {
                Logger.i(TAG, "Already published the stream.");
                if (callback != null) {
                    callback.onFailure(new ConferenceException("Cannot publish a published stream."));
                }
                return;
            }
        }

        Logger.i(TAG, "Publish stream ");

        // Without options, rotation defaults to on; with options it follows options.isEnabled().
        boolean customRotate = true;
        if (options != null) {
            ConferencePeerConnectionChannel2.logVideoCodec(options.getVideoCodec());
            ConferencePeerConnectionChannel2.logAudioCodec(options.getAudioCodec());
            customRotate = options.isEnabled();
        }

        Logger.i(TAG, "Publish stream customRotate=" + customRotate);

        try {
            JSONObject msg = new JSONObject();
            // Only a CameraStream ever swaps its dimensions. For example, a 640x480 camera stream
            // with rotation on is announced with width 480 and height 640, while a screen stream
            // keeps 640x480.
            boolean rotate = (stream instanceof CameraStream && customRotate);
            Logger.i(TAG, "Publish stream rotate=" + rotate);
            msg.put("type", "webrtc");
            if (localStream.hasVideo()) {
                JSONObject video = new JSONObject();
                int width = 0;
                int height = 0;
                if (rotate) {
                    width = localStream.getHeight();
                    height = localStream.getWidth();
                } else {
                    width = localStream.getWidth();
                    height = localStream.getHeight();
                }
                // The device is "screen" for a LocalScreenStream and "camera" for anything else.
                video.put("device", stream instanceof LocalScreenStream ? "screen" : "camera");
                video.put("resolution", ResolutionUtils.formatResolution(width, height));
                msg.put("videoEnable", true);
                msg.put("video", video);
            } else {
                msg.put("videoEnable", false);
            }
            msg.put("audioEnable", localStream.hasAudio());
            Object obj = localStream.getAttributes() == null ? JSONObject.NULL : new JSONObject(localStream.getAttributes());
            msg.put("attributes", obj);
            // Stored before the request goes out, so a channel outcome or a disconnect that
            // follows can always find it.
            if (callback != null) {
                publishCallbacks.put(localStream.getLabel(), callback);
            }
            signaling.emitWithCallback("publish", msg, new Ack() {
                @Override
                public void call(Object... arguments) {
                    Logger.i(TAG, "publish args.length: " + arguments.length);
                    for (int i = 0; i < arguments.length; ++i) {
                        Logger.i(TAG, "publish args[" + i + "]: " + String.valueOf(arguments[i]));
                    }
                    // Only "error" and "timeout" count as refusal; any other first argument is
                    // taken as acceptance, with argument 1 as the server stream id.
                    if (argString(0, arguments).equals("error") || argString(0, arguments).equals("timeout")) {
                        publishCallbacks.remove(localStream.getLabel());
                        if (callback != null) {
                            callback.onFailure(new ConferenceException("Server replied with error message:" + argString(1, arguments)));
                        }
                        return;
                    }
                    localStream.setId(argString(1, arguments));

                    // The channel is built with the signaling client and this client as its
                    // listener, and it is added to publishChannels so that onSignalingMessage and
                    // getConnectionStats can find it by the id just set.
                    ConferencePeerConnectionChannel2 channel = new ConferencePeerConnectionChannel2(signaling, ConferenceClient2.this, localStream);
                    publishChannels.add(channel);
                    // Without options the maximum video and audio bitrates are Integer.MAX_VALUE,
                    // the minimum video bitrate is 0 and the starting video bitrate is 300.
                    channel.setBitrates(
                        options == null ? Integer.MAX_VALUE : options.getMaxVideoBitrate(),
                        options == null ? 0 : options.getMinVideoBitrate(),
                        options == null ? 300 : options.getStartVideoBitrate(),
                        options == null ? Integer.MAX_VALUE : options.getMaxAudioBitrate()
                    );
                }
            });
        } catch (ConferenceException | JSONException e) {
            if (callback != null) {
                callback.onFailure(new ConferenceException(e.getMessage()));
            }
        }
    }

    /**
     * Unpublish stream from room.
     * The stream must be published in conference before.
     *
     * @param stream
     * @param callback
     */
    public synchronized void unpublish(final ResolutionParser stream, final Callback2<Void> callback) {
        // RTSP streams take their own path. Other streams need a server id and a media stream,
        // must not be busy in publishCallbacks, and must have a channel with the same label;
        // otherwise the callback fails.
        if (!checkRoomState(RoomState.CONNECTED, callback)) return;
        if (stream instanceof RtspStream) {
            unpublishRtspStream((RtspStream) stream, callback);
            return;
        }
        if (publishChannels == null || stream == null || stream.getId().equals("") || ((LocalCameraStream) stream).getMediaStream() == null) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Stream is invalid."));
            }
            return;
        }
        if (this.publishCallbacks.containsKey(((LocalCameraStream) stream).getLabel())) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Can't unpublish the stream during other processes working on it."));
            }
            return;
        }
        boolean publishedBefore = false;
        for (int i = 0; i < publishChannels.size(); ++i) {
            final ConferencePeerConnectionChannel2 channel = publishChannels.get(i);
            if (channel.getLabel().equals(((LocalCameraStream) stream).getLabel())) {
                publishedBefore = true;
                Logger.i(TAG, "UnPublish" + stream.getId());
                try {
                    // Reuses publishCallbacks as the busy marker for this stream until the
                    // unpublish reply arrives, when there is a callback to store.
                    if (callback != null) {
                        publishCallbacks.put(((LocalCameraStream) stream).getLabel(), callback);
                    }
                    JSONObject msg = new JSONObject();
                    msg.put("streamId", stream.getId());

                    // The callback is completed directly by this reply, not through a channel
                    // event, since the channel is closed here.
                    signaling.emitWithCallback("unpublish", msg, new Ack() {
                        @Override
                        public void call(Object... arguments) {
                            if (argString(0, arguments).equals("success")) {
                                if (callback != null)
                                    callback.onSuccess(null);
                            } else {
                                if (callback != null) {
                                    callback.onFailure(new ConferenceException("Unpublish stream failed because server return invalid ack."));
                                }
                            }
                            // The channel is closed and removed and the busy marker cleared
                            // whatever the reply, so a refused unpublish still ends publishing on
                            // this side.
                            channel.close();
                            publishChannels.remove(channel);
                            publishCallbacks.remove(((LocalCameraStream) stream).getLabel());
                        }
                    });
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(new ConferenceException(e.getLocalizedMessage()));
                    }
                }
                break;
            }
        }
        // Reached when no channel carries the stream's label, including a stream whose publish
        // reply never arrived.
        if (!publishedBefore) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("There is no established peerconection to unpublish stream."));
            }
        }
    }

    @Override
    public void onStreamAdded(RemoteStream2 stream) {
        // Every announced stream is stored; listeners are notified here only in CONNECTED, and
        // streams that arrive while CONNECTING are replayed by onRoomJoined.
        remoteStreams.add(stream);
        if (checkRoomState(RoomState.CONNECTED, null)) {
            for (ConferenceListener l : listeners) {
                l.onStreamAdded(stream);
            }
        } else {
            Logger.w(TAG, "onStreamAdded, not notify(RoomState invalid).");
        }
    }

    /**
     * Subscribe a remote stream from conference.
     *
     * @param stream   {@link RemoteStream2} to be subscribed.
     * @param callback
     */
    public synchronized void subscribeWithOptions(RemoteStream2 stream, SubscribeOptions2 options, final Callback2<RemoteStream2> callback) {
        // Checks the options first: a resolution only for mixed streams, and at least one of audio
        // or video. It then hands the options to subscribe through the field; because both methods
        // are synchronized on this instance, no other subscribe can take them in between.
        if (stream == null || options == null) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Stream or subscribe option is null."));
            }
            return;
        }

        // Either dimension being non-zero counts as asking for a resolution.
        if ((options.getHeight() != 0 || options.getWidth() != 0) && !(stream instanceof RemoteMixedStream)) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Can't set resolution option for a non-mixed stream."));
            }
            return;
        }

        if (!options.isAudioEnabled() && !options.isVideoEnabled()) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Can't subscribe a stream without video and audio."));
            }
            return;
        }

        this.subscribeOptions = options;
        subscribe(stream, callback);
    }

    public synchronized void subscribe(final RemoteStream2 stream, final Callback2<RemoteStream2> callback) {
        // Taken and cleared before any check, so a subscribe that is rejected also discards the
        // options it was given.
        final SubscribeOptions2 subscribeOptions = this.subscribeOptions;
        this.subscribeOptions = null;
        if (!checkRoomState(RoomState.CONNECTED, callback)) return;
        if (stream == null || stream.getId().equals("")) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Stream is invalid."));
            }
            return;
        }

        // A stored callback for this id means an earlier subscribe is still waiting for its
        // channel outcome.
        if (subscribeCallbacks.containsKey(stream.getId())) {
            if (callback != null) {
                callback.onFailure(new ConferenceException("Stream is in subscribing."));
            }
            return;
        }

        for (ConferencePeerConnectionChannel2 item : subscribeChannels) {
            if (item.getStreamId().equals(stream.getId())) {
                Logger.i(TAG, "Already subscribed this stream.");
                if (callback != null) {
                    callback.onFailure(new ConferenceException("Already subscribed this stream."));
                }
                return;
            }
        }

        Logger.i(TAG, "Subscribe " + stream.getId());

        try {
            // Starts from the tracks the stream offers and narrows them by the options. For
            // example, a stream with audio and video and options with video disabled gives audio
            // true and video false, so the request carries videoEnable false and no video object.
            boolean audio = stream.hasAudio();
            boolean video = stream.hasVideo();
            JSONObject videoOptions = new JSONObject();

            if (subscribeOptions != null) {
                audio &= subscribeOptions.isAudioEnabled();
                video &= subscribeOptions.isVideoEnabled();
                if (!audio && !video) {
                    if (callback != null) {
                        callback.onFailure(new ConferenceException("Can't subscribe a stream without video and audio."));
                    }
                    return;
                }
                if (video) {
                    // A resolution is requested only when both width and height are non-zero; for
                    // a mixed stream the pair must match the "width" and "height" of one of its
                    // region sizes.
                    if (!(subscribeOptions.getWidth() == 0 || subscribeOptions.getHeight() == 0)) {
                        if (stream instanceof RemoteMixedStream) {
                            boolean found = false;
                            List<Hashtable<String, Integer>> regionSizes = ((RemoteMixedStream) stream).getRegionSizes();
                            for (Hashtable<String, Integer> item : regionSizes) {
                                if (item.get("width") == subscribeOptions.getWidth() && item.get("height") == subscribeOptions.getHeight()) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                if (callback != null) {
                                    callback.onFailure(new ConferenceException("Resolution is not supported."));
                                }
                                return;
                            }

                            // The layout id is sent as a string, and only when it is 0 or more.
                            if (subscribeOptions.getLayoutId() > -1) {
                                videoOptions.put("layoutId", String.valueOf(subscribeOptions.getLayoutId()));
                            }
                        }
                        videoOptions.put("resolution", ResolutionUtils.formatResolution(subscribeOptions.getWidth(), subscribeOptions.getHeight()));
                    }
                    // The quality level is sent only for mixed streams, as its toString form.
                    if (stream instanceof RemoteMixedStream && subscribeOptions.getQualityLevel() != null) {
                        videoOptions.put("quality_level", subscribeOptions.getQualityLevel().toString());
                    }
                }
            }


            JSONObject msg = new JSONObject();
            msg.put("type", "webrtc");
            msg.put("streamId", stream.getId());
            // Without options the video object is sent empty.
            if (video) {
                msg.put("videoEnable", true);
                msg.put("video", videoOptions);
            } else {
                msg.put("videoEnable", false);
            }
            msg.put("audioEnable", audio);

            final boolean finalAudio = audio;
            final boolean finalVideo = video;
            // Stored before the request, so onSubscribed or onSubscribeFailed from the new
            // channel, or a disconnect, can find it.
            if (callback != null) {
                subscribeCallbacks.put(stream.getId(), callback);
            }
            signaling.emitWithCallback("subscribe", msg, new Ack() {
                @Override
                public void call(Object... arguments) {
                    Logger.i(TAG, "subscribe args.length: " + arguments.length);
                    for (int i = 0; i < arguments.length; ++i) {
                        Logger.i(TAG, "subscribe args[" + i + "]: " + String.valueOf(arguments[i]));
                    }
                    // As in publish, only "error" and "timeout" mean refusal; the pending marker
                    // is then removed, so the stream can be subscribed again.
                    if (argString(0, arguments).equals("error") || argString(0, arguments).equals("timeout")) {
                        if (callback != null) {
                            callback.onFailure(new ConferenceException("Server replied with error message: " + argString(1, arguments)));
                        }
                        subscribeCallbacks.remove(stream.getId());
                        return;
                    }

                    // The options this subscription was asked with, whatever was asked after it.
                    ConferencePeerConnectionChannel2.logVideoCodec(subscribeOptions == null ? videoCodec : subscribeOptions.getVideoCodec());

                    // The channel receives the narrowed audio and video flags captured before the
                    // request. connectIfReady is called after it joins subscribeChannels, so
                    // signaling messages routed by stream id can reach it.
                    ConferencePeerConnectionChannel2 mcu = new ConferencePeerConnectionChannel2(signaling, ConferenceClient2.this, stream, finalVideo, finalAudio);
                    subscribeChannels.add(mcu);
                    mcu.connectIfReady();
                }
            });
        } catch (ConferenceException | JSONException e) {
            if (callback != null) {
                callback.onFailure(new ConferenceException(e.getMessage()));
            }
        }
    }

    @Override
    public void onPublished(final Stream stream) {
        // Runs on callbackExecutor and looks the callback up by label. Removing the entry ends the
        // stream's busy state, so unpublish can then proceed.
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (null == stream) {
                    Logger.e(TAG, "onPublishSucceed failed, stream=null");
                    return;
                }
                try {
                    Callback2<Void> callback = publishCallbacks.get(stream.getLabel());
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                    publishCallbacks.remove(stream.getLabel());
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.w(TAG, "onPublishSucceed, exception: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Local camera streams are looked up in publishChannels and all other streams in
     * subscribeChannels, both by server id. The first match produces the statistics through cb;
     * with no match cb gets a failure.
     */
    public void getConnectionStats(Stream stream, Callback2<ConnectionStats> cb) {
        if (stream == null || stream.getId().equals("")) {
            if (cb != null) {
                cb.onFailure(new ConferenceException("Invalid stream."));
            }
            return;
        }

        String streamId = stream.getId();
        if (stream instanceof LocalCameraStream) {
            for (ConferencePeerConnectionChannel2 item : publishChannels) {
                if (item.getStreamId().equals(streamId)) {
                    item.getStats(cb);
                    return;
                }
            }
            if (cb != null) {
                cb.onFailure(new ConferenceException("There is no peerconnection channel to get statistics of the localStream"));
            }
        } else {
            for (ConferencePeerConnectionChannel2 item : subscribeChannels) {
                if (item.getStreamId().equals(streamId)) {
                    item.getStats(cb);
                    return;
                }
            }
            if (cb != null) {
                cb.onFailure(new ConferenceException("There is no peerconnection channel to get statistics of the stream"));
            }
        }
    }

    @Override
    public void onPublishFailed(final Stream stream, final String msg) {
        // Mirrors onPublished on callbackExecutor: fails the callback stored under the label with
        // msg, then removes the entry; the channel itself stays in publishChannels.
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (null == stream) {
                    Logger.e(TAG, "onPublishFailed failed, stream=null");
                    return;
                }
                try {
                    Callback2<Void> callback = publishCallbacks.get(stream.getLabel());
                    if (callback != null) {
                        callback.onFailure(new ConferenceException(msg));
                    }
                    publishCallbacks.remove(stream.getLabel());
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.w(TAG, "onPublishFailed, exception: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onAuthenticationFailed(String reason) {
        // Completes the pending connect with the reason once; clearing the field makes later
        // reports do nothing.
        if (connectCallback != null) {
            connectCallback.onFailure(new ConferenceException(reason));
        }
        connectCallback = null;
    }

    @Override
    public void onStreamFailed(String peerId, String reason) {
        // Searches the publish channels first and then the subscribe channels by stream id, and
        // tears down the match without a callback, so its outcome is not reported. If both lists
        // match, the subscribed stream is the one passed to listeners.
        Stream stream = null;
        for (ConferencePeerConnectionChannel2 item : publishChannels) {
            if (item.getStreamId().equals(peerId)) {
                stream = item.stream;
                unpublish((LocalCameraStream) stream, null);
                break;
            }
        }

        for (ConferencePeerConnectionChannel2 item : subscribeChannels) {
            if (item.getStreamId().equals(peerId)) {
                stream = item.stream;
                unsubscribe((RemoteStream2) stream, null);
                break;
            }
        }

        if (stream != null) {
            for (ConferenceListener l : listeners) {
                l.onStreamError(stream, new ConferenceException(reason));
            }
        }
        Logger.e(TAG, "No peerconnection found.");
    }

    @Override
    public void onStreamUpdated(String id, String type, String data) {
        // Finds the remote stream by id. Only a mixed stream with type "VideoLayoutChanged"
        // updates its regions from data; anything else is logged and ignored, and no listener is
        // told either way.
        for (int i = 0; i < remoteStreams.size(); ++i) {
            RemoteStream2 remoteStream = remoteStreams.get(i);
            if (remoteStream.getId().equals(id)) {
                if (!(remoteStream instanceof RemoteMixedStream)) {
                    Logger.i(TAG, "Stream update event only supports mixed stream");
                    return;
                }
                if (!type.equals("VideoLayoutChanged")) {
                    Logger.i(TAG, "Unsupported event");
                    return;
                }
                ((RemoteMixedStream) remoteStream).updateRegions(data);
                return;
            }
        }
    }

    @Override
    public void onStatusReport(String id, String type, String status, String msg) {
        // Passes the status report to every listener unchanged.
        for (ConferenceListener l : listeners) {
            l.onStatusReported(id, type, status, msg);
        }
    }

    @Override
    public void onCustomMessage(String from, String message, boolean isToAll) {
        // Passes a custom message and its recipient flag to every listener unchanged.
        for (ConferenceListener l : listeners) {
            l.onMessageReceived(from, message, isToAll);
        }
    }

    @Override
    public void onStreamTrackToggled(String from, String trackKind, boolean enable, boolean isMix) {
        // Matches the remote stream whose id equals from. "video" and "audio" set the matching
        // enabled flag; any other kind leaves both flags as they were, but listeners are still
        // notified with the kind string.
        RemoteStream2 stream = null;
        for (RemoteStream2 item : remoteStreams) {
            if (item.getId().equals(from)) {
                stream = item;
                if ("video".equals(trackKind)) {
                    item.setVideoEnabled(enable);
                } else if ("audio".equals(trackKind)) {
                    item.setAudioEnabled(enable);
                }
                break;
            }
        }

        if (stream != null) {
            for (ConferenceListener l : listeners) {
                l.onStreamOnOff(stream, trackKind);
            }
        }
    }

    /**
     * Connect to MCU-lite server.
     *
     * @param token    to connect
     * @param options  connect options.
     * @param callback
     */
    public void connectMcuLite(final String token, JSONObject options, final Callback2<Void> callback) {
        // Passes null SSL options to the full overload.
        connectMcuLite(token, options, null, callback);
    }

    public void connectMcuLite(final String token, JSONObject options, SslOptions sslOptions, final Callback2<Void> callback) {
        Logger.i(TAG, "Connect to MCU-lite.");
        // A null or empty token fails at once with an InvalidTokenException, before any socket
        // work.
        if (TextUtils.isEmpty(token)) {
            if (null != callback) {
                callback.onFailure(new InvalidTokenException("Invalid host: " + token));
            }
            return;
        }

        // Assigned before connect(), so onAuthenticated or onError find it however soon they come.
        connectCallback = callback;
        try {
            signaling.connect(token, options, sslOptions);
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(new ConferenceException(e.getMessage()));
            }
        }
    }

    /**
     * Join in a conference channel.
     *
     * @param tokenStr
     * @param callback
     */
    public void join(JSONObject tokenStr, final Callback2<Participant> callback) {
        Logger.i(TAG, "Join a conference.");
        // Checked before the room state, so a null token fails with InvalidTokenException in any
        // state.
        if (tokenStr == null) {
            if (callback != null) {
                callback.onFailure(new InvalidTokenException("Invalid joinInfo."));
            }
            return;
        }

        // A join is accepted only from DISCONNECTED, so a second join while CONNECTING or
        // CONNECTED fails.
        if (!checkRoomState(RoomState.DISCONNECTED, callback)) return;

        joinCallback = callback;
        try {
            // Cleared so that the list filled by onRoomJoined holds only this session's users.
            participants.clear();
            // Set before signaling.join so that an early reply finds them. If it throws, the
            // state goes back to DISCONNECTED.
            setRoomState(RoomState.CONNECTING);
            signaling.join(tokenStr);
        } catch (Exception e) {
            setRoomState(RoomState.DISCONNECTED);
            if (callback != null) {
                callback.onFailure(new ConferenceException(e.getMessage()));
            }
        }
    }

    @Override
    public void onSignalingMessage(boolean isPublish, String peerId, String message) {
        // isPublish selects the list. The message goes to the first channel whose stream id equals
        // peerId, and a message that matches no channel is dropped.
        List<ConferencePeerConnectionChannel2> channels = isPublish ? publishChannels : subscribeChannels;
        for (ConferencePeerConnectionChannel2 item : channels) {
            if (item.getStreamId().equals(peerId)) {
                item.onSignalingMessage(message);
                break;
            }
        }
    }

    @Override
    public void onDisconnected() {
        // Set first, so any request a listener makes from the callbacks below finds the room
        // DISCONNECTED.
        setRoomState(RoomState.DISCONNECTED);
        // Always takes the first entry and removes it after closing, so each loop ends only when
        // its list is empty.
        while (publishChannels != null && publishChannels.size() > 0) {
            ConferencePeerConnectionChannel2 item = publishChannels.get(0);
            item.close();
            publishChannels.remove(item);
        }
        while (subscribeChannels != null && subscribeChannels.size() > 0) {
            ConferencePeerConnectionChannel2 item = subscribeChannels.get(0);
            item.close();
            subscribeChannels.remove(item);
        }

        // Pending publishes and unpublishes share publishCallbacks, so they fail with one message.
        if (publishCallbacks != null && publishCallbacks.size() > 0) {
            failPendingOperations(OperationType.PUBLISH, new ConferenceException("Left conference before publish or unpublish complete."));
        }
        if (subscribeCallbacks != null && subscribeCallbacks.size() > 0) {
            failPendingOperations(OperationType.SUBSCRIBE, new ConferenceException("Left conference before subscribe complete."));
        }

        participants.clear();
        remoteStreams.clear();
        publishedUrls.clear();
        for (ConferenceListener l : listeners) {
            l.onServerDisconnected();
        }
    }

    @Override
    public void onUserJoined(Participant user, List<Participant> users) {
        // Stored in every state; listeners hear of it only when CONNECTED.
        participants.add(user);
        if (checkRoomState(RoomState.CONNECTED, null)) {
            for (ConferenceListener l : listeners) {
                l.onUserJoined(user, users);
            }
        } else {
            Logger.w(TAG, "onUserJoined, not notify(RoomState invalid).");
        }
    }

    /**
     * UnSubscribe remote stream from conference.
     * The stream must be subscribed in conference before.
     *
     * @param stream
     * @param callback
     */
    public synchronized void unsubscribe(RemoteStream2 stream, Callback2<Void> callback) {
        // Sends "unsubscribe" without waiting for an ack, then closes and removes the channel and
        // reports success at once. Invalid input is thrown inside the try, so it reaches the
        // callback as a failure with the same message.
        try {
            if (!checkRoomState(RoomState.CONNECTED, callback)) return;
            if (subscribeChannels == null || stream == null || stream.getId().equals("")) {
                throw new ConferenceException("Stream is invalid.");
            }
            for (int i = 0; i < subscribeChannels.size(); ++i) {
                ConferencePeerConnectionChannel2 channel = subscribeChannels.get(i);
                if (channel.getStreamId().equals(stream.getId())) {
                    Logger.i(TAG, "UnSubscribe " + stream.getId());
                    JSONObject msg = new JSONObject();
                    msg.put("type", "webrtc");
                    msg.put("streamId", stream.getId());
                    signaling.emit("unsubscribe", msg);
                    channel.close();
                    subscribeChannels.remove(channel);
                    if (callback != null)
                        callback.onSuccess(null);
                    return;
                }
            }
            if (callback != null) {
                callback.onFailure(new ConferenceException("Invalid remote stream."));
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(new ConferenceException(e.getLocalizedMessage()));
            }
        }
    }
    @Override
    public void onSubscribed(final Stream stream) {
        // Runs on callbackExecutor, looks the callback up by remote stream id, and passes it the
        // stream cast to RemoteStream2.
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (null == stream) {
                    Logger.e(TAG, "onSubscribeSucceed failed, stream=null");
                    return;
                }
                try {
                    Callback2<RemoteStream2> callback = subscribeCallbacks.get(stream.getId());
                    if(callback != null) {
                        callback.onSuccess((RemoteStream2)stream);
                    }
                    subscribeCallbacks.remove(stream.getId());
                    // Options apply to one subscription only. After this, plain
                    // subscribe() calls run without them.
                    subscribeOptions = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.w(TAG, "onSubscribeSucceed, exception: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onSubscribeFailed(final Stream stream, final String msg) {
        // Fails the callback stored for the stream id with msg, then removes it, so the stream can
        // be subscribed again.
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (null == stream) {
                    Logger.e(TAG, "onSubscribeFailed failed, stream=null");
                    return;
                }
                try {
                    Callback2<RemoteStream2> callback = subscribeCallbacks.get(stream.getId());
                    if (callback != null) {
                        callback.onFailure(new ConferenceException(msg));
                    }
                    subscribeCallbacks.remove(stream.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.w(TAG, "onSubscribeFailed, exception: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onConnectionError(String reason) {
        // Unlike onDisconnected, this sets DISCONNECTED, fails only the join callback, drops the
        // socket and clears the lists. Channels and pending publish or subscribe callbacks are
        // left in place, and listeners are not notified.
        setRoomState(RoomState.DISCONNECTED);
        if (joinCallback != null) {
            joinCallback.onFailure(new ConferenceException(reason));
        }
        joinCallback = null;
        signaling.disconnect();
        participants.clear();
        remoteStreams.clear();
        publishedUrls.clear();
    }

    @Override
    public void onUserLeft(Participant p, List<Participant> users) {
        // Iterating a copy-on-write list walks a snapshot, so removing the match inside the loop
        // is allowed. Listeners are told before removal, and an unknown id is ignored.
        for (Participant participant : participants) {
            if (participant.getId().equals(p.getId())) {
                for (ConferenceListener l : listeners) {
                    l.onUserLeft(participant, users);
                }
                participants.remove(participant);
                return;
            }
        }
    }

    @Override
    public void onStreamFailed(Stream stream, String errorMessage) {
        // Only notifies listeners; unlike the peer-id overload, it neither closes nor unpublishes
        // any channel.
        for (ConferenceListener l : listeners) {
            l.onStreamError(stream, new ConferenceException(errorMessage));
        }
    }

    @Override
    public void onStreamRemoved(String id) {
        // Listeners are notified before the stream is dropped from remoteStreams. An id not in the
        // list is ignored, and any subscribe channel for the stream is left open here.
        for (RemoteStream2 stream : remoteStreams) {
            if (stream.getId().equals(id)) {
                for (ConferenceListener l : listeners) {
                    l.onStreamRemoved(stream);
                }
                remoteStreams.remove(stream);
                return;
            }
        }
    }
}
