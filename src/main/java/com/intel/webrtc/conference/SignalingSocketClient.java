/*
 * Runs the conference signaling channel over a Socket.IO connection and turns server events into
 * SignalingListener callbacks. connect() stores the auth options and builds the socket on its own
 * Looper thread. It then registers every event handler and connects, and the "connect" event
 * triggers an "auth" emit whose acknowledgement reports success or failure. After that, join()
 * sends the join request, and its acknowledgement yields the participant list and the streams
 * already in the room, parsed by parseStream. The emit methods refuse to send while socket is
 * null, that is, before the socket thread has created it or after disconnect() has cleared it.
 */
package com.intel.webrtc.conference;

import android.os.Looper;
import android.text.TextUtils;

import com.intel.webrtc.base.ConferenceException;
import com.intel.webrtc.base.Logger;
import com.intel.webrtc.base.RemoteStream2;
import com.intel.webrtc.base.ScreenStream;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SignalingSocketClient {
  /**
   * Callbacks raised from incoming socket events and acknowledgements; the constructor shows that
   * ConferenceClient2 implements them.
   */
  interface SignalingListener {
    void onRoomJoined(Participant self, List<Participant> participants);
    void onAuthenticationFailed(String error);
    void onUserJoined(Participant user, List<Participant> participantList);
    void onConnectionError(String error);
    void onUserLeft(Participant user, List<Participant> participantList);
    void onStreamAdded(RemoteStream2 stream);
    void onStreamRemoved(String stream);
    void onStreamUpdated(String stream, String event, String data);
    void onStreamFailed(String streamId, String msg);
    void onStatusReport(String code, String message, String event, String callId);
    void onSignalingMessage(boolean isData, String from, String message);
    void onCustomMessage(String from, String message, boolean isBroadcast);
    void onAuthenticated();
    void onDisconnected();
    void onStreamTrackToggled(String streamId, String type, boolean status, boolean event);

  }

  /**
   * Receives every callback; it is set once by the constructor and is not null-checked before use.
   */
  private SignalingListener listener = null;

  SignalingSocketClient(ConferenceClient2 listener) {
    this.listener = listener;
  }

  /**
   * Null until the connect thread assigns it, and reset to null by disconnect(); every emit checks
   * it first.
   */
  private Socket socket;
  private JSONObject options;
  /**
   * Written on the socket thread and read by disconnect() on the caller's thread, hence volatile.
   */
  private volatile Looper socketLooper;

  /**
   * Returns the argument's string form, or "" when the index is out of range or the value is null;
   * for example argString(1, "success") gives "" because only one argument exists.
   */
  private String argString(int index, Object... args) {
    String result = "";
    if (index >= 0 && args != null && args.length >= (index + 1) && args[index] != null) {
      result = args[index].toString();
    }
    return result;
  }

  /**
   * Only logs; connect() turns reconnection off in the socket options.
   */
  private Emitter.Listener reconnectingHandler = new   Emitter.Listener() {
    @Override
    public void call(Object... arguments) {
      Logger.debug("WooGeen-SocketClientV2", "Socket event reconnecting");
    }
  };

  /**
   * A socket disconnect reaches the listener as onDisconnected.
   */
  private Emitter.Listener disconnectHandler = new   Emitter.Listener() {
    @Override
    public void call(Object... arguments) {
      Logger.debug("WooGeen-SocketClientV2", "Socket event disconnect");
      handleDisconnect();
    }
  };

  /**
   * The listener hears onConnectionError first and then onDisconnected, in that order.
   */
  private Emitter.Listener connectErrorHandler = new   Emitter.Listener() {
    @Override
    public void call(Object... arguments) {
      String errorMsg = argString(0, arguments);
      String message = "Socket.IO connected failed: " + errorMsg;
      Logger.debug("WooGeen-SocketClientV2", "Socket event connection error: " + errorMsg);
      listener.onConnectionError(message);
      handleDisconnect();
    }
  };

  /**
   * Authentication starts on each connect event, using the options stored by connect().
   */
  private Emitter.Listener connectHandler = new   Emitter.Listener() {
    @Override
    public void call(Object... arguments) {
      Logger.debug("WooGeen-SocketClientV2", "Socket event connect");
      authenticate();
    }
  };

  /**
   * Only the payload's "streamId" is used; the listener gets a fixed message, and a malformed
   * payload is printed and dropped.
   */
  private Emitter.Listener connectionFailedHandler = new   Emitter.Listener() {
    @Override
    public void call(Object... arguments) {
      Logger.debug("WooGeen-SocketClientV2", "Socket event connection failed");
      if (arguments == null || arguments[0] == null) {
        Logger.error("WooGeen-SocketClientV2", "connection_failed callback replied with unexpected message.");
        return;
      }
      try {
        JSONObject jsonInfo = new JSONObject(argString(0, arguments));
        String streamId = jsonInfo.getString("streamId");
        listener.onStreamFailed(streamId, "Server reported error.");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  };

  private Emitter.Listener dropHandler = new   Emitter.Listener() {
    @Override
    public void call(Object... arguments) {
      // Drop events are ignored.
    }
  };

  /**
   * Relays signaling payloads; a JSON error is printed and nothing is delivered.
   */
  private Emitter.Listener signalingMessageHandler = new Emitter.Listener() {
    @Override
    public void call(Object... arguments) {
      try {
        if (arguments == null || arguments[0] == null) {
          Logger.error("WooGeen-SocketClientV2", "signaling_message_erizo callback replied with unexpected message.");
          return;
        }
        JSONObject jsonInfo = new JSONObject(argString(0, arguments));
        Logger.debug("WooGeen-SocketClientV2", "Receive signaling_message : " + jsonInfo);

        // A "streamId" key marks a stream message; otherwise "peerId" is the sender. For example,
        // {"streamId":"s1","mess":"m"} gives isData true and from "s1". A payload with neither key
        // throws and is dropped.
        boolean isData = jsonInfo.has("streamId");
        String from = isData ? jsonInfo.getString("streamId") : jsonInfo.getString("peerId");
        String message = jsonInfo.getString("mess");

        listener.onSignalingMessage(isData, from, message);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * The "user" object is the participant who left, and "users" is the remaining list. If any entry
   * fails to parse, the listener is not called at all.
   */
  private Emitter.Listener userLeaveHandler = new Emitter.Listener() {
    @Override
    public void call(Object... arguments) {
      if (arguments == null || arguments[0] == null) {
        Logger.error("WooGeen-SocketClientV2", "client leave callback replied with unexpected message.");
        return;
      }

      try {
        JSONObject jsonInfo = new JSONObject(argString(0, arguments));
        Logger.debug("WooGeen-SocketClientV2", "ClientLeave Receive event: " + jsonInfo.toString());
        JSONObject currentSelf = jsonInfo.getJSONObject("user");
        try {
          Participant self = new Participant(currentSelf);
          List<Participant> participants = new ArrayList<Participant>();
          // A missing or non-array "users" gives an empty list instead of an error.
          JSONArray jsArr = jsonInfo.optJSONArray("users");
          if (jsArr != null) {
            for (int i = 0; i < jsArr.length(); i++) {
              JSONObject peerInfo = jsArr.getJSONObject(i);
              Participant users = new Participant(peerInfo);
              participants.add(users);
            }
          }
          listener.onUserLeft(self, participants);
        } catch (ConferenceException e) {
          e.printStackTrace();
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * Same shape as the leave event; any parse failure drops the whole event without calling the
   * listener.
   */
  private Emitter.Listener userJoinHandler = new Emitter.Listener() {
    @Override
    public void call(Object... arguments) {
      if (arguments == null || arguments[0] == null) {
        Logger.error("WooGeen-SocketClientV2", "client join callback replied with unexpected message.");
        return;
      }

      try {
        JSONObject jsonInfo = new JSONObject(argString(0, arguments));
        Logger.debug("WooGeen-SocketClientV2", "ClientJoin Receive event: " + jsonInfo.toString());

        JSONObject currentSelf = jsonInfo.getJSONObject("user");
        Participant self;
        try {
          self = new Participant(currentSelf);
          List<Participant> participants = new ArrayList<Participant>();
          JSONArray jsArr = jsonInfo.optJSONArray("users");
          if (jsArr != null) {
            for (int i = 0; i < jsArr.length(); i++) {
              JSONObject peerInfo = jsArr.getJSONObject(i);
              Participant users = new Participant(peerInfo);
              participants.add(users);
            }
          }

          listener.onUserJoined(self, participants);
        } catch (JSONException e) {
          e.printStackTrace();
        } catch (ConferenceException e) {
          e.printStackTrace();
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * Messages without a "data" key are dropped silently.
   */
  private Emitter.Listener customMessageHandler = new Emitter.Listener() {
    @Override
    public void call(Object... arguments) {
      if (arguments == null || arguments[0] == null) {
        Logger.error("WooGeen-SocketClientV2", "message callback replied with unexpected message.");
        return;
      }
      try {
        JSONObject jsonInfo = new JSONObject(argString(0, arguments));
        Logger.debug("WooGeen-SocketClientV2", "Received custom message." + jsonInfo.toString());
        if (!jsonInfo.has("data")) {
          return;
        }
        // A missing "from" becomes "" because optString is used.
        String senderId = jsonInfo.optString("from");
        String message = jsonInfo.optString("data");
        // Only a "to" of exactly "all" counts as a broadcast; a missing "to" gives "" and is
        // treated as direct.
        boolean isBroadcast = jsonInfo.optString("to").equals("all");

        listener.onCustomMessage(senderId, message, isBroadcast);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * Builds the announced stream with parseStream and passes it to onStreamAdded.
   */
  private Emitter.Listener addStreamHandler =new Emitter.Listener() {
    @Override
    public void call(Object... arguments) {
      if (arguments == null || arguments[0] == null) {
        Logger.error("WooGeen-SocketClientV2", "add stream callback replied with unexpected message.");
        return;
      }

      try {
        JSONObject jsonInfo = new JSONObject(argString(0, arguments));
        Logger.debug("WooGeen-SocketClientV2", "Receive addStream : " + jsonInfo.toString());

        // A payload without "id" throws here and is dropped before any parsing.
        String id = jsonInfo.getString("id");
        RemoteStream2 stream = parseStream(jsonInfo);
        // A null result is turned into an exception that is caught below, so the listener hears
        // nothing.
        if (stream == null) {
          throw new ConferenceException("received unknown stream");
        }
        listener.onStreamAdded(stream);
      } catch (JSONException e) {
        e.printStackTrace();
      } catch (ConferenceException e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * Only the stream "id" is forwarded; a payload without it is printed and dropped.
   */
  private Emitter.Listener removeStreamHandler = new Emitter.Listener() {
    @Override
    public void call(Object... arguments) {
      if (arguments == null || arguments[0] == null) {
        Logger.error("WooGeen-SocketClientV2", "remove stream callback replied with unexpected message.");
        return;
      }

      try {
        JSONObject jsonInfo = new JSONObject(argString(0, arguments));
        Logger.debug("WooGeen-SocketClientV2", "Receive removeStream : " + jsonInfo.toString());
        String id = jsonInfo.getString("id");
        listener.onStreamRemoved(id);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  };

  private Emitter.Listener updateStreamHandler = new Emitter.Listener() {
    @Override
    public void call(Object... arguments) {
      if (arguments == null || arguments[0] == null) {
        Logger.error("WooGeen-SocketClientV2", "update stream callback replied with unexpected message.");
        return;
      }
      try {
        JSONObject jsonInfo = new JSONObject(argString(0, arguments));
        Logger.debug("WooGeen-SocketClientV2", "Receive updateStream : " + jsonInfo.toString());
        String id = jsonInfo.getString("id");
        // A missing event or data reaches the listener as "".
        String event = jsonInfo.optString("event");
        String data = jsonInfo.optString("data");
        listener.onStreamUpdated(id, event, data);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * Unlike the handlers above, this one expects the payload as a JSONObject itself, not as a
   * string to parse.
   */
  private Emitter.Listener streamOnOffHandler = new Emitter.Listener() {
    @Override
    public void call(Object... arguments) {
      if (arguments == null || arguments[0] == null) {
        Logger.error("WooGeen-SocketClientV2", "stream on off callback replied with unexpected message.");
        return;
      }

      JSONObject jsonInfo = (JSONObject) arguments[0];
      Logger.debug("WooGeen-SocketClientV2", "Receive streamOnOff : " + jsonInfo.toString());
      try {
        String streamId = jsonInfo.getString("id");
        String type = jsonInfo.optString("track");
        String onOff = jsonInfo.optString("onOff");
        // Only the exact value "off" disables; a missing or any other "onOff" value counts as on.
        boolean status = "off".equals(onOff) ? false : true;
        Logger.debug("WooGeen-SocketClientV2", "Receive streamOnOff streamId=" + streamId + ", type=" + type + ", status=" + status);
        // Track types other than "video" and "audio" are rejected and not forwarded.
        if (!"video".equals(type) && !"audio".equals(type)) {
          throw new ConferenceException("received unknown stream type");
        }
        listener.onStreamTrackToggled(streamId, type, status, true);
      } catch (JSONException e) {
        e.printStackTrace();
      } catch (ConferenceException e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * Only logs the subscription id; no listener callback is made.
   */
  private Emitter.Listener addOutputHandler = new Emitter.Listener() {
    @Override
    public void call(Object... arguments) {
      if (arguments == null || arguments[0] == null) {
        Logger.error("WooGeen-SocketClientV2", "stream on off callback replied with unexpected message.");
        return;
      }

      JSONObject jsonInfo = (JSONObject) arguments[0];
      Logger.debug("WooGeen-SocketClientV2", "Receive add_output : " + jsonInfo.toString());
      try {
        String subscriptionId = jsonInfo.getString("id");
        Logger.debug("WooGeen-SocketClientV2", "Receive addOutput subscriptionId=" + subscriptionId);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * Only logs the subscription id; no listener callback is made.
   */
  private Emitter.Listener removeOutputHandler = new Emitter.Listener() {
    @Override
    public void call(Object... arguments) {
      if (arguments == null || arguments[0] == null) {
        Logger.error("WooGeen-SocketClientV2", "stream on off callback replied with unexpected message.");
        return;
      }

      JSONObject jsonInfo = (JSONObject) arguments[0];
      Logger.debug("WooGeen-SocketClientV2", "Receive remove_output : " + jsonInfo.toString());
      try {
        String subscriptionId = jsonInfo.getString("id");
        Logger.debug("WooGeen-SocketClientV2", "Receive removeOutput subscriptionId=" + subscriptionId);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * All four fields are required; a missing one throws and the report is dropped.
   */
  private Emitter.Listener statusReportHandler = new Emitter.Listener() {
    @Override
    public void call(Object... arguments) {
      if (arguments == null || arguments[0] == null) {
        Logger.error("WooGeen-SocketClientV2", "status report callback replied with unexpected message.");
        return;
      }

      JSONObject jsonInfo = (JSONObject) arguments[0];
      Logger.debug("WooGeen-SocketClientV2", "Receive status_report : " + jsonInfo.toString());
      try {
        String code = jsonInfo.getString("code");
        String message = jsonInfo.getString("message");
        String event = jsonInfo.getString("event");
        String callId = jsonInfo.getString("callId");

        Logger.debug("WooGeen-SocketClientV2", "Receive statusReport code=" + code + " message=" + message + " event=" + event + " callId=" + callId);
        // A report with an empty event is logged but not forwarded.
        if (TextUtils.isEmpty(event)) {
          return;
        }
        listener.onStatusReport(code, message, event, callId);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * Picks the stream type from the payload's "video" field: absent or boolean gives RemoteStream2,
   * an object with device "mcu" gives RemoteMixedStream, "screen" gives ScreenStream, any other or
   * no device gives RemoteStream2. Exceptions are logged, not thrown: failure before construction
   * returns null, later failure returns a partly configured stream.
   */
  private RemoteStream2 parseStream(JSONObject jsonInfo) {
    RemoteStream2 stream = null;
    try {
      boolean hasAudio = false;
      boolean hasVideo = false;
      String id = jsonInfo.optString("id");
      String from = jsonInfo.optString("from");
      if (jsonInfo.has("audio")) {
        // Any value other than the string "false" counts as audio, so true or an object both
        // enable it.
        hasAudio = !jsonInfo.getString("audio").equals("false");
      }
      JSONObject attrJson = null;
      // Attributes are parsed only when the key is present, not JSON null, and not an empty
      // string; otherwise attrJson stays null.
      if (jsonInfo.has("attributes") && jsonInfo.get("attributes") != JSONObject.NULL && !jsonInfo.getString("attributes").equals("")) {
        attrJson = jsonInfo.getJSONObject("attributes");
      }
      // With no "video" key, hasVideo stays false.
      if (!jsonInfo.has("video")) {
        stream = new RemoteStream2(id, from, hasVideo, hasAudio);
      } else if (jsonInfo.getString("video").equals("true") || jsonInfo.getString("video").equals("false")){
        hasVideo = jsonInfo.getBoolean("video");
        stream = new RemoteStream2(id, from, hasVideo, hasAudio);

      } else {
        // An object-valued "video" always means video is present; its "device" then picks the
        // class.
        hasVideo = true;
        JSONObject videoInfo = jsonInfo.getJSONObject("video");
        if (!videoInfo.has("device")) {
          stream = new RemoteStream2(id, from, hasVideo, hasAudio);

        } else if (videoInfo.getString("device").equals("mcu")) {
          // A mixed stream is built with "view" (or "") in the place where other streams take
          // "from".
          String view = jsonInfo.has("view") ? jsonInfo.getString("view") : "";
          RemoteMixedStream mixedStream = new RemoteMixedStream(id, view, hasVideo, hasAudio);
          stream = mixedStream;
          // "resolutions" is required here; if it is missing, the stream already assigned is
          // returned without regions.
          JSONArray resx = videoInfo.getJSONArray("resolutions");
          // Resolutions come either as {width, height} objects or as "r<width>x<height>" strings.
          for (int k = 0; k < resx.length() && resx.get(k) != null; ++k) {

            if (resx.get(k) instanceof JSONObject) {

              int height = ((JSONObject) (resx.get(k))).getInt("height");
              int width = ((JSONObject) (resx.get(k))).getInt("width");
              // Region sizes are passed height first, then width.
              mixedStream.addRegionSize(height, width);

            } else if (resx.get(k) instanceof String) {

              // A malformed string parses to 0x0 and is still added as a region.
              Resolution res = ResolutionUtils.parseResolution((String) resx.get(k));

              int height = res.getHeight();
              int width = res.getWidth();
              mixedStream.addRegionSize(height, width);

            }

          }
        }else{

          if (videoInfo.getString("device").equals("screen")) {
            stream = new ScreenStream(id, from, hasVideo, hasAudio);

          } else {
            stream = new RemoteStream2(id, from, hasVideo, hasAudio);

          }

        }
      }
      // A layout applies only to mixed streams and is ignored for other types.
      if (jsonInfo.has("layout") && (stream instanceof RemoteMixedStream)) {
        RemoteMixedStream mixedStream = (RemoteMixedStream) stream;
        mixedStream.parseRegions(jsonInfo.getString("layout"));
      }
      // Every branch above has assigned stream by this point; attributes are set to null when none
      // were parsed.
      stream.setAttributes(parseAttributes(attrJson));
      // The enable flags override the defaults only when their keys are present.
      if (jsonInfo.has("audioEnable")) {
        stream.setAudioEnabled(jsonInfo.optBoolean("audioEnable"));
      }
      if (jsonInfo.has("videoEnable")) {
        stream.setVideoEnabled(jsonInfo.optBoolean("videoEnable"));
      }
    } catch (Exception e) {
      Logger.error("WooGeen-SocketClientV2", "Unexpected JSON format from MCU: " + e.getMessage());
      e.printStackTrace();
    }
    return stream;
  }

  /**
   * Must run before socket.connect() so that the connect event already has authenticate()
   * attached.
   */
  private void registerEventHandlers() {
    socket.on("add_stream", addStreamHandler).on("remove_stream", removeStreamHandler)
        .on("update_stream", updateStreamHandler).on("user_join", userJoinHandler)
        .on("user_leave", userLeaveHandler).on("custom_message", customMessageHandler)
        .on("stream_on_off", streamOnOffHandler).on("add_output", addOutputHandler)
        .on("remove_output", removeOutputHandler).on("status_report", statusReportHandler)
        .on("signaling_message_erizo", signalingMessageHandler)
        .on("drop", dropHandler).on("connection_failed", connectionFailedHandler)
        .on("disconnect", disconnectHandler).on("connect_error", connectErrorHandler)
        .on("connect", connectHandler).on("reconnecting", reconnectingHandler);
  }

  /**
   * Returns null for null input, and otherwise a map of each key to its string value; a key whose
   * read fails is skipped.
   */
  private HashMap<String, String> parseAttributes(JSONObject attributes) {
    HashMap<String, String> attrMap = null;
    if (attributes != null) {
      attrMap = new HashMap<String, String>();
      Iterator iterator = attributes.keys();
      while (iterator.hasNext()) {
        try {
          String key = (String) iterator.next();
          attrMap.put(key, attributes.getString(key));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    return attrMap;
  }

  /**
   * The acknowledgement's first argument must be "success"; otherwise the second argument becomes
   * the failure text. A throw from the emit, such as with no socket, is also reported as failure.
   */
  private void authenticate() {
    try {
      emitWithCallback("auth", options, new Ack() {
        @Override
        public void call(Object... arguments) {
          if (!argString(0, arguments).equals("success")) {
            listener.onAuthenticationFailed("Server replied with error message:"
                + argString(1, arguments));
          } else {
            listener.onAuthenticated();
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      listener.onAuthenticationFailed(e.getLocalizedMessage());
    }
  }

  private void handleDisconnect() {
    listener.onDisconnected();
  }

  void disconnect() {
    if (socket != null) {
      Logger.debug("WooGeen-SocketClientV2", "SocketIOClient Disconnected.");
      // disconnectHandler is detached and attached again before socket.disconnect(), so it is
      // registered when that disconnect is handled.
      socket.off("disconnect", disconnectHandler).on("disconnect", disconnectHandler);
      socket.disconnect();
      // Clearing socket makes every later emit throw until connect() runs again.
      socket = null;
      if (socketLooper != null) {
        // Quitting the Looper ends Looper.loop() in the socket thread, letting that thread finish.
        socketLooper.quit();
        socketLooper = null;
      }
    }
  }

  /**
   * Sends the event with null as its data, waiting for the acknowledgement.
   */
  void emit(String eventName, Ack emitCallback) throws ConferenceException {
    if (socket == null) {
      throw new ConferenceException("Conference is disconnected.");
    }
    Logger.debug("WooGeen-SocketClientV2", "sendMsg name=" + eventName);
    socket.emit(eventName, null, emitCallback);
  }

  /**
   * Fire-and-forget send with no acknowledgement; message must be non-null because it is logged
   * via toString().
   */
  void emit(String eventName, JSONObject message) throws ConferenceException {
    if (socket == null) {
      throw new ConferenceException("Conference is disconnected.");
    }
    Logger.debug("WooGeen-SocketClientV2", "sendMsg name=" + eventName + " args=" + message.toString());
    socket.emit(eventName, message);
  }

  /**
   * message must be non-null because it is logged via toString() before sending.
   */
  void emitWithCallback(String eventName, JSONObject message,
      Ack emitCallback) throws ConferenceException {
    if (socket == null) {
      throw new ConferenceException("Conference is disconnected.");
    }
    Logger.debug("WooGeen-SocketClientV2", "sendMsg name=" + eventName + " args=" + message.toString());
    socket.emit(eventName, message, emitCallback);
  }

  /**
   * Returns at once; the socket is built on a new thread that prepares a Looper and then blocks in
   * Looper.loop() until disconnect() quits it. Until socket is assigned there, emits throw
   * "Conference is disconnected."
   */
  void connect(final String host, JSONObject options, final SslOptions sslOptions) {
    Logger.debug("WooGeen-SocketClientV2", "Socket connect: " + host);
    this.options = options;
    Thread t = new Thread() {
      @Override
      public void run() {
        Looper.prepare();
        socketLooper = Looper.myLooper();
        Logger.debug("WooGeen-SocketClientV2", "Socket thread is started.");
        IO.Options my_options =  new IO.Options();
        // forceNew gives each connect() its own connection, and with reconnection off a dropped
        // link is not retried by the library.
        my_options.forceNew = true;
        my_options.reconnection = false;
        my_options.secure = false;
        // The SSL context and hostname verifier are applied only when supplied.
        if (sslOptions != null && sslOptions.getSslContext() != null) {
          my_options.sslContext = sslOptions.getSslContext();
        }
        if (sslOptions != null && sslOptions.getHostnameVerifier() != null) {
          my_options.hostnameVerifier = sslOptions.getHostnameVerifier();
        }
        try {
          // A bad host URI is reported as a connection error, and the thread ends without looping,
          // so socket stays null.
          socket = IO.socket(host, my_options);
        } catch (URISyntaxException e) {
          listener.onConnectionError(e.getMessage());
          return;
        }
        registerEventHandlers();
        socket.connect();
        // Blocks this thread until disconnect() quits its Looper.
        Looper.loop();
      }
    };
    t.start();
  }

  /**
   * senderId is sent as a second argument after message, ahead of the acknowledgement.
   */
  void emitWithData(String eventName, JSONObject message,
      String senderId, Ack emitCallback) throws ConferenceException {
    if (socket == null) {
      throw new ConferenceException("Conference is disconnected.");
    }
    Logger.debug("WooGeen-SocketClientV2", "sendMsg name=" + eventName + " args=" + message + ", data=" + senderId);
    socket.emit(eventName, message, senderId, emitCallback);
  }

  /**
   * Throws ConferenceException at once when there is no socket; the server's answer arrives later
   * in the acknowledgement.
   */
  public void join(JSONObject options) throws ConferenceException {
    Ack cb = new Ack() {
      @Override
      public void call(Object... args) {
        try {
          // Only the first argument is checked for null; a missing response object would surface
          // as a JSON error below.
          if (args == null || args[0] == null) {
            listener.onConnectionError("connect callback replied with unexpected message.");
            return;
          } else {
            Logger.debug("WooGeen-SocketClientV2", "args0:" + argString(0, args));
            Logger.debug("WooGeen-SocketClientV2", "args1:" + argString(1, args));
          }

          // On "success", the second argument holds clientId, users and streams; a missing key
          // lands in the JSON catch.
          if (argString(0, args).equals("success")) {
            JSONObject response = new JSONObject(argString(1, args));
            String selfId = response.getString("clientId");
            JSONArray userArray = response.getJSONArray("users");
            List<Participant> participants = new ArrayList<Participant>();
            Set<String> liveShowUsers = new HashSet<String>();
            Participant self = null;
            for (int idx = 0; idx < userArray.length(); idx++) {
              JSONObject currentUser = userArray.getJSONObject(idx);
              Participant newUser = new Participant(currentUser);
              participants.add(newUser);
              // The local participant is the user whose id equals "clientId"; if several match,
              // the last one wins.
              if (newUser.getId().equals(selfId)) {
                self = newUser;
              }

              Participant.Attributes newAttributes = newUser.getAttributes();
              if (newAttributes != null) {
                for (Map.Entry<String, String> attribute : newAttributes.toMap().entrySet()) {
                  if (attribute.getValue().equals("liveShow")) {
                    liveShowUsers.add(attribute.getKey());
                  }
                }
              }
            }
            // Without a matching user, joining fails and no streams are reported.
            if (self == null) {
              listener.onConnectionError("Received message invalid. Failed to find myself information.");
              return;
            }
            // Participants are delivered before any stream, so the listener knows the room before
            // onStreamAdded calls arrive.
            listener.onRoomJoined(self, participants);

            JSONArray streamArray = response.getJSONArray("streams");
            for (int idx = 0; idx < streamArray.length(); idx++) {
              JSONObject jsonObj = streamArray.getJSONObject(idx);
              RemoteStream2 stream = parseStream(jsonObj);

              // Streams that fail to parse are skipped and the others are still delivered.
              if (stream != null) {
                listener.onStreamAdded(stream);
              }
            }
          } else {
            // Any first argument other than "success" is treated as a refusal, with the second
            // argument as detail.
            String errorMsg = argString(1, args);
            String message = "Received unexpected data from server." + errorMsg;
            listener.onConnectionError(message);
          }
        } catch (JSONException e) {
          listener.onConnectionError("Received unexpected message from server while joining a conference.");
          e.printStackTrace();
        } catch (ConferenceException e) {
          listener.onConnectionError("Received unexpected message from server while joining a conference.");
          e.printStackTrace();
        }
      }
    };

    emitWithCallback("join", options, cb);
  }

}
