/*
 * Runs one WebRTC peer connection for a single conference stream, either publishing a local camera
 * stream or subscribing to a remote one, and exchanges SDP and ICE candidates with the server as
 * "signaling_message" JSON sent through the SocketClient. Negotiation begins when startIfReady or
 * setBitrates creates an offer. onCreateSuccess rewrites that offer, sends it and keeps it as
 * localSdp. When the answer arrives, handleSignalingMessage adds bandwidth and codec parameters,
 * stores it as remoteSdp and only then sets the saved offer as the local description. onSetSuccess
 * then sets the remote description and, on the following success, flushes the ICE candidates
 * queued under candidateLock. ICE state changes are reported to the ChannelObserver, and a network
 * change triggers an ICE restart once signaling is stable.
 */
package com.intel.webrtc.conference;

import com.intel.webrtc.base.Callback2;
import com.intel.webrtc.base.ConferenceException;
import com.intel.webrtc.base.ConnectionStats;
import com.intel.webrtc.base.LocalCameraStream;
import com.intel.webrtc.base.Logger;
import com.intel.webrtc.base.MediaCodec;
import com.intel.webrtc.base.MixedStream;
import com.intel.webrtc.base.RemoteStream2;
import com.intel.webrtc.base.Stream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.NetworkMonitorAutoDetect;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * The publishing flag decides whether the stream is handled as a LocalCameraStream or a
 * RemoteStream2, and whether success or failure is reported as a publish or a subscribe.
 */
class ConferencePeerConnectionChannel extends MixedStream{
  /**
   * The constructors store a ConferenceClient in a field of this type, so ConferenceClient must
   * implement these callbacks.
   */
  interface ChannelObserver{
    void onPublished(Stream stream);
    void onSubscribed(Stream stream);
    void onPublishFailed(Stream stream, String reason);
    void onSubscribeFailed(Stream stream, String reason);
    void onStreamFailed(Stream stream, String reason);
  }
  /**
   * READY is the state before ICE connects, after dispose and after a failed set; CONNECTED is
   * entered on the first ICE connection and stops the success callback from being repeated.
   */
  private enum State{
    CONNECTED,
    READY,
  };  
  private static final String TAG = "WooGeen-ConferencePeerConnectionChannel";
  Stream stream = null;
  /**
   * Guarded by candidateLock; while false, candidates in both directions are queued instead of
   * being added or sent.
   */
  private boolean remoteDescriptionSet = false;
  private SessionDescription localSdp = null;
  private SessionDescription remoteSdp = null;
  private  Callback2<ConnectionStats> statsCallback = null;
  /**
   * Stays null until the first onSignalingChange, and restartIceIfStable treats null as not
   * stable.
   */
  private PeerConnection.SignalingState signalingState = null;
  private boolean renegotiationPending = false;
  /**
   * While true, onSetSuccess sets the remote description again even though one already exists, so
   * a restart offer is paired with its new answer.
   */
  private boolean iceRestarting = false;
  /**
   * Written as b=AS lines into the answer unless zero; startBitrate goes into
   * x-google-start-bitrate, and a minBitrate of zero leaves out x-google-min-bitrate.
   */
  private int videoMaxBitrate = Integer.MAX_VALUE;
  private int minBitrate = 0;
  private int startBitrate = 300;
  private int audioMaxBitrate = Integer.MAX_VALUE;

  /**
   * Runs the onSetSuccess work one task at a time in submission order; dispose replaces it so
   * later tasks can still be scheduled.
   */
  private ExecutorService executor = Executors.newSingleThreadExecutor();
  private final Object candidateLock = new Object();
  private SocketClient socketClient;
  private State state;
  private boolean disposing = false;
  private ChannelObserver observer;
  private boolean publishing;
  
  private ConferencePeerConnectionChannel(SocketClient socket, ConferenceClient observer){
    super();
    socketClient = socket;
    this.observer = observer;
    this.state = State.READY;
  }

  ConferencePeerConnectionChannel(SocketClient socket, ConferenceClient observer, LocalCameraStream stream){
    this(socket, observer);
    this.publishing = true;
    this.stream = stream;
    this.audioEnabled = stream.hasAudio();
    this.videoEnabled = stream.hasVideo();
  }
    
  ConferencePeerConnectionChannel(SocketClient socket, ConferenceClient observer, RemoteStream2 remoteStream, boolean hasaudio, boolean hasvideo){
    this(socket, observer);
    this.stream = remoteStream;
    this.publishing=false;
    this.audioEnabled = hasaudio;
    this.videoEnabled = hasvideo;
  }
  /**
   * Takes the payload type from the first rtpmap line for the codec. It then appends start and min
   * bitrates to the first matching fmtp line, or inserts a new fmtp line right after the rtpmap
   * line. For example, "a=rtpmap:100 VP8/90000" with no fmtp line, start 300 and min 0 gains
   * "a=fmtp:100 x-google-start-bitrate=300". Each rebuilt line ends with "\n".
   */
  private String addCodecBitrate(String sdp, String codec, int start_bitrate, int min_bitrate) {
    String[] lines = sdp.split("\n");
    // The split is on "\n" only, so the optional "\r" lets CRLF lines match. At least one
    // "/number" suffix is required, as in "opus/48000/2".
    Pattern p = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");
    String vp8Num = null;
    int lineNum = 0;
    for (; lineNum < lines.length; ++lineNum) {
      Matcher m = p.matcher(lines[lineNum]);
      if (m.matches()) {
        vp8Num = m.group(1);
        break;
      }
    }
    // An SDP without this codec is returned unchanged.
    if (vp8Num == null) {
      Logger.warning(TAG, "No rtpmap for " + codec + " codec");
      return sdp;
    }
    Logger.debug(TAG, "Found " + codec + " rtpmap " + vp8Num + " at " + lines[lineNum]);

    // Check if a=fmtp string already exist in remote SDP for this codec and
    // update it instead of generating new one.
    p = Pattern.compile("^a=fmtp:" + vp8Num + " \\w+=\\d+.*[\r]?$");
    boolean update = false;
    for (int i = 0; i < lines.length; i++) {
      Matcher m = p.matcher(lines[i]);
      if (m.matches()) {
        update = true;
        Logger.debug(TAG, "Found " + codec + " " + lines[i]);

        // The "\r" is removed so the new parameters go before it, then put back to keep CRLF
        // endings.
        boolean cr = lines[i].endsWith("\r");
        if (cr)
          lines[i] = lines[i].substring(0, lines[i].length() - 1);
        lines[i] += "; x-google-start-bitrate=" + start_bitrate;
        if (min_bitrate > 0)
          lines[i] += "; x-google-min-bitrate=" + min_bitrate;
        if (cr)
          lines[i] += "\r";

        Logger.debug(TAG, "Update remote SDP line: " + lines[i]);
        break;
      }
    }

    StringBuilder newSdpDescription = new StringBuilder();
    for (int i = 0; i < lines.length; i++) {
      newSdpDescription.append(lines[i]).append("\n");
      // Append new a=fmtp line if no such line exist for a codec.
      if (!update && i == lineNum) {
        String bitrateSet =
            "a=fmtp:" + vp8Num + " " + "x-google-start-bitrate="
                + start_bitrate;
        if (min_bitrate > 0)
          bitrateSet += "; x-google-min-bitrate=" + min_bitrate;

        Logger.debug(TAG, "Add remote SDP line: " + bitrateSet);
        newSdpDescription.append(bitrateSet).append("\n");
      }
    }

    return newSdpDescription.toString();
  }

  /**
   * Every outgoing signaling message is wrapped as {"streamId": id, "msg": msg}, with an empty id
   * once the stream has been released.
   */
  private JSONObject wrapMessage(JSONObject msg) throws JSONException{
    JSONObject message = new JSONObject();
    message.put("streamId", (stream!=null)?stream.getId():"");
    message.put("msg", msg);
    return message;
  }
  private void setState(State s){
    if(this.state != s){
      Logger.debug(TAG, "Change State=" + s);
      this.state = s; 
    }
  }
  static void setAudioCodec(MediaCodec.AudioCodec codec){
    setPreferredAudioCodec(codec);
  }
  static void setVideoCodec(MediaCodec.VideoCodec codec){
    setPreferredVideoCodec(codec);
  }
  static void addIceServer(PeerConnection.IceServer server){
    registerIceServer(server);
  }
  /**
   * Works like addCodecBitrate but only edits an fmtp line that already exists for opus, appending
   * maxaveragebitrate=64000 and stereo=1. Without such a line the lines are just rejoined. It is
   * applied to outgoing offers and incoming answers.
   */
  private String addOpusOptions(String sdp) {
    String[] lines = sdp.split("\n");
    Pattern p = Pattern.compile("^a=rtpmap:(\\d+) " + "opus" + "(/\\d+)+[\r]?$");
    String codecId = null;
    int lineNum = 0;
    for (; lineNum < lines.length; ++lineNum) {
      Matcher m = p.matcher(lines[lineNum]);
      if (m.matches()) {
        codecId = m.group(1);
        break;
      }
    }
    if (codecId == null) {
      Logger.warning(TAG, "No rtpmap for " + "opus" + " codec");
      return sdp;
    }
    Logger.debug(TAG, "Found opus rtpmap " + codecId + " at " + lines[lineNum]);

    // Add the opus options to the existing a=fmtp line for this codec, if any.
    p = Pattern.compile("^a=fmtp:" + codecId + " \\w+=\\d+.*[\r]?$");
    for (int i = 0; i < lines.length; i++) {
      Matcher m = p.matcher(lines[i]);
      if (m.matches()) {
        Logger.debug(TAG, "Found " + "opus" + " " + lines[i]);
        boolean cr = lines[i].endsWith("\r");
        if (cr)
          lines[i] = lines[i].substring(0, lines[i].length() - 1);
        lines[i] += "; maxaveragebitrate=64000";
        lines[i] += "; stereo=1";
        if (cr)
          lines[i] += "\r";

        Logger.debug(TAG, "Update remote SDP line: " + lines[i]);
        break;
      }
    }

    StringBuilder newSdpDescription = new StringBuilder();
    for (int i = 0; i < lines.length; i++) {
      newSdpDescription.append(lines[i]).append("\n");
    }
    return newSdpDescription.toString();
  }
  /**
   * A restart requested while signaling is not STABLE is only flagged, and onSignalingChange runs
   * it when STABLE arrives.
   */
  private synchronized void restartIceIfStable(){       
    if (signalingState != PeerConnection.SignalingState.STABLE) {
      renegotiationPending= true;
      return;
    }
    restartIce();
  }
  /**
   * Adds IceRestart=true to the inherited offer constraints and creates a new offer. iceRestarting
   * routes the next onSetSuccess to set the new answer.
   */
  private void restartIce(){
    Logger.debug(TAG, "Ice restarting");
    iceRestarting = true;
    super.sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
    super.createOffer();
  }
  String getLabel(){
    return (stream!=null)?stream.getLabel():"";
  }
  /**
   * Applies only in READY state. The cast means it is for publishing channels only, and it also
   * adds the stream and starts negotiation.
   */
  void setBitrates(int videoBitrate, int minBw, int startBitrate, int audioBitrate){
    if(this.state!= State.READY)
      return;
    this.videoMaxBitrate = videoBitrate;
    this.minBitrate = minBw;
    this.startBitrate = startBitrate;
    this.audioMaxBitrate = audioBitrate;
    super.addStream((LocalCameraStream)stream);
    super.createOffer();
  }
  @Override
  public void onBufferedAmountChange(long previousAmount){
  }

  /**
   * Delivers to the one pending callback, with null reports turned into onFailure(null), then
   * clears it so getStats can be called again.
   */
  @Override
  public void onConnectionStats(ConnectionStats statsReports) {
    if (statsCallback == null) {
      Logger.debug(TAG, "There is no statsCallback to get StatsReport");
      return;
    }
    if (statsReports == null)
      statsCallback.onFailure(null);
    else
      statsCallback.onSuccess(statsReports);
    statsCallback = null;
  }

  /**
   * Only one stats request may be pending; a second call fails at once with null and leaves the
   * first request in place.
   */
  void getStats(Callback2<ConnectionStats> callback) {
    if (statsCallback == null) {
      statsCallback = callback;
      super.requestStats();
    } else {
      Logger.debug(TAG, "Last getStats() is still under going, please try it later");
      callback.onFailure(null);
    }
  }
  /**
   * Dispatches on the "type" field. Malformed JSON is printed and otherwise ignored.
   */
  void handleSignalingMessage(final String messageText){
    try{
      JSONObject message= new JSONObject(messageText);
      String type = (String)message.get("type");
      if (type.equals("candidate")) {
        JSONObject data = message.getJSONObject("candidate");
        IceCandidate candidate =
            new IceCandidate(data.getString("sdpMid"), data.getInt("sdpMLineIndex"), data.getString("candidate"));
        boolean addNow;
        // The check and the enqueue share the lock with the drain in onSetSuccess, so a candidate
        // is either queued before the drain or added directly, never lost in between.
        synchronized (candidateLock) {
          addNow = remoteDescriptionSet;
          if (!addNow) {
            queuedRemoteCandidates.add(candidate);
          }
        }
        if (addNow) {
          peerConnection.addIceCandidate(candidate);
        }
      }else if(type.equalsIgnoreCase("answer")){
        String sdpDescription = message.getString("sdp");
        // A b=AS line goes after the first "a=mid:audio" line only if that line ends in a bare
        // "\n". With the default, this inserts "b=AS:2147483647".
        if(audioMaxBitrate != 0){
          sdpDescription = sdpDescription.replaceFirst("a=mid:audio\n", "a=mid:audio\nb=AS:" + audioMaxBitrate + "\n");
        }
        if (videoMaxBitrate != 0) {
          sdpDescription = sdpDescription.replaceFirst("a=mid:video\n", "a=mid:video\nb=AS:" + videoMaxBitrate + "\n");
        }
        sdpDescription = addCodecBitrate(sdpDescription, "VP8", startBitrate, minBitrate);
        sdpDescription = addCodecBitrate(sdpDescription, "H264", startBitrate, minBitrate);
        sdpDescription = addOpusOptions(sdpDescription);
        Logger.debug(TAG, "remote SDP update " +"\n" + sdpDescription);
        // Turns escaped "\/" sequences back into "/" before building the answer description.
        remoteSdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), sdpDescription.replaceAll("\\\\/", "/"));
        // The answer is applied in two steps: the saved offer is set locally first, and its
        // onSetSuccess then sets remoteSdp.
        peerConnection.setLocalDescription(sdpObserver, this.localSdp);
      }else if(type.equals("offer")){
        Logger.debug(TAG, "Receiving an OFFER is unexpected.");
      }else if(type.equals("bye")){
        dispose();
      }else if(type.equals("ready")){
        Logger.debug(TAG, "Peer connection is ready");
      }else{
        Logger.debug(TAG, "Receiving an unexpected message." + messageText);
      }
    }catch(JSONException e){
      e.printStackTrace();
    }
  }
  @Override
  public void onMessage(DataChannel.Buffer buffer) {
  }
  @Override
  public void onDataChannel(DataChannel dc) {
  }

  /**
   * Local candidates wait in the queue until the remote description is set; after that each one is
   * sent at once, with its string prefixed by "a=" if needed.
   */
  @Override
  public void onIceCandidate(IceCandidate candidate) {
    Logger.debug(TAG, "onIceCandidates = " + "{" + candidate + "}");
    boolean sendNow;
    synchronized (candidateLock) {
      sendNow = remoteDescriptionSet;
      if (!sendNow) {
        queuedLocalCandidates.add(candidate);
      }
    }
    if(sendNow){
      JSONObject jsonMessage = new JSONObject();
      JSONObject can = new JSONObject();
      try {
        can.put("sdpMLineIndex", candidate.sdpMLineIndex);
        can.put("sdpMid", candidate.sdpMid);
        can.put("candidate", (candidate.sdp.indexOf("a=") == 0) ? candidate.sdp : "a=" + candidate.sdp);
        jsonMessage.put("type", "candidate");
        jsonMessage.put("candidate", can);
        socketClient.sendJsonDataWithCallback("signaling_message",wrapMessage(jsonMessage),"", null);
      }catch(JSONException | ConferenceException e){
        e.printStackTrace();
      }
    }
  }

  /**
   * Only a subscribing channel attaches the received MediaStream to its RemoteStream2; unexpected
   * track counts are just logged.
   */
  @Override
  public void onAddStream(MediaStream mediaStream) {
    Logger.debug(TAG, "audio"+mediaStream.audioTracks.size()+"  video"+mediaStream.videoTracks.size());
    if((mediaStream.audioTracks.size()!=1)||(mediaStream.videoTracks.size()!=1)){
      Logger.debug(TAG, "Weird-looking stream: " + stream);
    }
    if(!publishing && stream != null){
      ((RemoteStream2)stream).setMediaStream(mediaStream);
    }
  }

  @Override
  public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
    Logger.debug(TAG, "onIceConnectionChanges newState=" + newState);
    // A CLOSED state before any connection is reported as a failed publish or subscribe.
    if(newState==PeerConnection.IceConnectionState.CLOSED && this.state!=State.CONNECTED ){
      if(publishing)
        observer.onPublishFailed(stream, "Ice connection state failed");
      else
        observer.onSubscribeFailed(stream, "Ice connection state failed");
    }
    // FAILED after connecting is reported as a stream failure, while FAILED before connecting only
    // disposes.
    if(newState==PeerConnection.IceConnectionState.FAILED){
      if(this.state==State.CONNECTED)
        observer.onStreamFailed(stream, "Ice connection state failed");
      this.dispose();
    }else  if(newState==PeerConnection.IceConnectionState.CONNECTED && this.state!=State.CONNECTED){
      this.setState(State.CONNECTED);
      if(publishing)
        observer.onPublished(stream);
      else
        observer.onSubscribed(stream);
    }
  }

  @Override
  public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {

  }

  @Override
  public void onSignalingChange(PeerConnection.SignalingState newState) {
    signalingState = newState;
    // Run an ICE restart that was deferred until signaling became stable.
    if(signalingState== PeerConnection.SignalingState.STABLE && renegotiationPending){
      restartIce();
      renegotiationPending = false;
    }
  }

  /**
   * Sends each created offer, including ICE restart offers, after adding opus options and removing
   * CRLF-terminated google-ice option lines. localSdp is updated only after sending succeeds, and
   * setting it as the local description waits for the answer.
   */
  @Override
  public void onCreateSuccess(SessionDescription sdp) {
    try{
      JSONObject jsonMessage = new JSONObject();
      String strSdp = sdp.description;
      strSdp = addOpusOptions(strSdp);
      strSdp = strSdp.replaceAll("a=ice-options:google-ice\r\n", "");
      Logger.debug(TAG, "local SDP update " +"\n" + strSdp);
      SessionDescription newSdp = new SessionDescription(sdp.type, strSdp);
      // Lowercasing with Locale.US gives the server "offer" regardless of the device locale.
      jsonMessage.put("type", newSdp.type.toString().toLowerCase(Locale.US));
      jsonMessage.put("sdp", newSdp.description);
      socketClient.sendJsonDataWithCallback("signaling_message", wrapMessage(jsonMessage), "", null);   
      localSdp = newSdp;
    }catch(Exception e){
      e.printStackTrace();
      Logger.error(TAG, "onCreateSuccesss failed: " + e.getMessage());
    }
  }
  String getStreamId(){
    return (stream !=null)?stream.getId():"";
  }

  @Override
  public void onIceConnectionReceivingChange(boolean isClient) {}

  @Override
  public void onRemoveStream(MediaStream mediaStream) {
    if(stream!=null){
      ((RemoteStream2)stream).setMediaStream((MediaStream) null);
    }
  }
  /**
   * Does nothing once the state is CONNECTED.
   */
  void startIfReady(){
    if(state==State.READY)
      super.createOffer();
  }
  /**
   * The disposing flag turns a nested call during teardown into a warning. The executor is shut
   * down, which still lets queued tasks finish, and then replaced. The stream is dropped so later
   * ids and labels are empty, and the state returns to READY.
   */
  @Override
  public void dispose() {
    if(disposing == false){
      disposing = true;
      Logger.debug(TAG, "StreamId=" + ((stream !=null)?stream.getId():"null") + " dispose");
      super.dispose();
      executor.shutdown();
      executor = Executors.newSingleThreadExecutor();
      stream = null;
      this.setState(State.READY);
      disposing = false;
    }
    else{
      Logger.warning(TAG, "StreamId=" + ((stream !=null)?stream.getId():"null") + " already in closing");
    }
  }

  @Override
  public void onRenegotiationNeeded(){
  }

  @Override
  public void onStateChange(){
  }

  /**
   * The first success, after the local description is set, finds no remote description, so it sets
   * remoteSdp. The next success finds one and flushes the queued candidates. During an ICE
   * restart, iceRestarting forces the set branch once more.
   */
  @Override
  public void onSetSuccess() {
    executor.execute(new Runnable(){
      @Override
      public void run() {
        try{
          if(peerConnection.getRemoteDescription() != null && !iceRestarting){
            List<IceCandidate> remoteCandidates;
            List<IceCandidate> localCandidates;
            // Setting the flag and draining both queues in one locked block keeps candidates from
            // arriving between the two.
            synchronized (candidateLock) {
              remoteDescriptionSet = true;
              remoteCandidates = new ArrayList<IceCandidate>(queuedRemoteCandidates);
              queuedRemoteCandidates.clear();
              localCandidates = new ArrayList<IceCandidate>(queuedLocalCandidates);
              queuedLocalCandidates.clear();
            }
            Iterator<IceCandidate> it = remoteCandidates.iterator();
            while(it.hasNext()){
              peerConnection.addIceCandidate(it.next());
            }
            JSONObject jsonMessage;
            Iterator<IceCandidate> itg = localCandidates.iterator();
            while(itg.hasNext()){
              IceCandidate candidate = itg.next();
              jsonMessage = new JSONObject();
              JSONObject can = new JSONObject();
              can.put("sdpMLineIndex", candidate.sdpMLineIndex);
              can.put("sdpMid", candidate.sdpMid);
              can.put("candidate", (candidate.sdp.indexOf("a=") == 0) ? candidate.sdp : "a=" + candidate.sdp);
              jsonMessage.put("type", "candidate");
              jsonMessage.put("candidate", can);
              socketClient.sendJsonDataWithCallback("signaling_message",wrapMessage(jsonMessage), "", null);
            }
          }else{
            // Sender bitrate caps apply only when publishing a local stream.
            if(!(stream instanceof RemoteStream2)){
              setMaxBitrate((LocalCameraStream)stream,videoMaxBitrate, audioMaxBitrate);
            }
            peerConnection.setRemoteDescription(sdpObserver, remoteSdp);
            iceRestarting = false;
          }}catch(Exception e){
            e.printStackTrace();
            Logger.error(TAG, "onSetSuccesss failed: " + e.getMessage());
          }
    }});
  }

  @Override
  public void onCreateFailure() {
    try{
      this.dispose();
    }catch(Exception e){
      e.printStackTrace();
      Logger.error(TAG, "onCreateFailures failed: " + e.getMessage());
    }
  }

  /**
   * A failed set only returns the channel to READY, without notifying the observer.
   */
  @Override
  public void onSetFailure() {
    try{
      this.setState(State.READY);
    }catch(Exception e){
      e.printStackTrace();
      Logger.error(TAG, "onCreateFailures failed: " + e.getMessage());
    }
  }
  
  /**
   * A network change to any connection except none restarts ICE, deferred until signaling is
   * stable.
   */
  @Override
  public void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType connectionType) {
    Logger.debug(TAG, "onConnectionTypeChanged " + connectionType);
    if(connectionType != NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE)
      restartIceIfStable();
  }
}
