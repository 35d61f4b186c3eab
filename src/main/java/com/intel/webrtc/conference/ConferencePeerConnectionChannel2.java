/*
 * Runs one WebRTC peer connection that either publishes a local camera stream or subscribes to a
 * remote one, exchanging SDP and ICE candidates as "signaling_message" events over the conference
 * signaling socket. A locally created offer reaches onCreateSuccess, which rewrites the SDP, sends
 * it and keeps it. When the answer arrives it is rewritten with bitrate settings, and only then is
 * the kept local description applied; the following onSetSuccess calls apply the remote
 * description and then flush queued candidates. Candidates in both directions wait in queues under
 * candidateLock until the remote description is in place. ICE connection changes become listener
 * callbacks, and network changes trigger ICE restarts that wait for a stable signaling state.
 */
package com.intel.webrtc.conference;

import com.intel.webrtc.base.Callback2;
import com.intel.webrtc.base.ConferenceException;
import com.intel.webrtc.base.ConnectionStats;
import com.intel.webrtc.base.LocalCameraStream;
import com.intel.webrtc.base.Logger;
import com.intel.webrtc.base.MediaCodec.AudioCodec;
import com.intel.webrtc.base.MediaCodec.VideoCodec;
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

class ConferencePeerConnectionChannel2 extends MixedStream {
    private static final String TAG = "WooGeen-ConferencePeerConnectionChannelV2";

    /**
     * READY means no connected session: it is the initial state and the state restored by dispose
     * and by a failed set. CONNECTED is entered once ICE connects.
     */
    private enum ChannelState {
        CONNECTED, READY
    }
    
    /**
     * Implemented by ConferenceClient2, which the constructors store as the listener; all five
     * callbacks are fired from onIceConnectionChange.
     */
    interface ChannelListener {
        void onPublished(@SuppressWarnings("deprecation") Stream stream);
        void onSubscribed(@SuppressWarnings("deprecation") Stream stream);
        void onPublishFailed(@SuppressWarnings("deprecation") Stream stream, String errorMessage);
        void onSubscribeFailed(@SuppressWarnings("deprecation") Stream stream, String errorMessage);
        void onStreamFailed(@SuppressWarnings("deprecation") Stream stream, String errorMessage);
    }

    /**
     * Set true, under candidateLock, by the onSetSuccess step that flushes the queued candidates;
     * until then candidates in both directions are queued instead of passed on.
     */
    private boolean remoteDescriptionSet = false;
    /**
     * A LocalCameraStream when publishing and a RemoteStream2 when subscribing; dispose sets it to
     * null, which is why readers check for null.
     */
    @SuppressWarnings("deprecation")
    Stream stream = null;
    /**
     * The rewritten offer from onCreateSuccess, kept until the answer arrives, because the local
     * description is only applied in onSignalingMessage after the answer is parsed.
     */
    private SessionDescription localDescription = null;
    /**
     * The rewritten answer, applied by onSetSuccess once the local description has been set.
     */
    private SessionDescription remoteDescription = null;
    /**
     * Non-null while a stats request is in flight.
     */
    private Callback2<ConnectionStats> statsCallback = null;

    private SignalingSocketClient signaling;
    private ChannelState state;
    private ChannelListener listener;
    /**
     * Last state from onSignalingChange; it is null until the first change, and tryRestartIce
     * treats null as not stable.
     */
    private PeerConnection.SignalingState signalingState = null;
    /**
     * Set when a restart is asked for while signaling is not stable; onSignalingChange runs the
     * restart on the next STABLE.
     */
    private boolean pendingIceRestart = false;
    private boolean publishing;
    /**
     * True from restartIce until the remote description is applied again, so onSetSuccess
     * re-applies it even though one already exists.
     */
    private boolean iceRestarting = false;
    /**
     * This and audioBitrate become b=AS values (kbps) in the answer; 0 skips the line, so the
     * MAX_VALUE defaults insert b=AS:2147483647.
     */
    private int videoBitrate = Integer.MAX_VALUE;
    /**
     * minBitrate and startBitrate become x-google-min/start-bitrate fmtp parameters for VP8 and
     * H264; a minBitrate of 0 omits the min parameter.
     */
    private int minBitrate = 0;
    private int startBitrate = 300;
    private int audioBitrate = Integer.MAX_VALUE;
    /**
     * Runs onSetSuccess work in order, off the callback thread; dispose replaces it with a fresh
     * executor.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Guards remoteDescriptionSet together with both candidate queues, so no candidate can be
     * queued after the queues have been flushed.
     */
    private final Object candidateLock = new Object();
    private boolean disposing = false;

    /**
     * Every channel starts in READY, with the conference client as its listener.
     */
    private ConferencePeerConnectionChannel2(SignalingSocketClient signaling, ConferenceClient2 params){
        this.signaling = signaling;
        this.listener = params;
        this.state = ChannelState.READY;
    }
    
    /**
     * Publishing channel: the mute flags are the inverse of the stream's audio and video enabled
     * state.
     */
    @SuppressWarnings("deprecation")
    ConferencePeerConnectionChannel2(SignalingSocketClient signaling, ConferenceClient2 parms, LocalCameraStream stream) {
        this(signaling, parms);
        this.publishing = true;
        this.stream = stream;
        this.audioMuted = !stream.isAudioEnabled();
        this.videoMuted = !stream.isVideoEnabled();
    }
    /**
     * Subscribing channel: the mute flags come from the caller.
     */
    @SuppressWarnings("deprecation")
    ConferencePeerConnectionChannel2(SignalingSocketClient signaling, ConferenceClient2 parms, RemoteStream2 stream, boolean audioMuted, boolean videoMuted) {
        this(signaling, parms);
        this.stream = stream;
        this.publishing = false;
        this.audioMuted = audioMuted;
        this.videoMuted = videoMuted;
    }

    /**
     * Adds x-google-start-bitrate, and x-google-min-bitrate when minBitrate > 0, for the first
     * payload type whose rtpmap names the codec. Lines are split on \n, so a CRLF SDP keeps its \r
     * on each line, and rejoining with \n restores CRLF. With no matching rtpmap the SDP is
     * returned unchanged.
     */
    private String preferCodecBitrate(String sdp, String codec, int startBitrate, int minBitrate) {
        String[] lines = sdp.split("\n");
        int mLineIndex = -1;
        String codecRtpMap = null;

        // Matches for example a=rtpmap:100 VP8/90000 and captures payload type 100; the codec name
        // goes into the regex as is.
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);
        
        for (int i = 0; i < lines.length; i++) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
                mLineIndex = i;
                break;
            }
        }
        if (codecRtpMap == null) {
            Logger.w(TAG, "No rtpmap for " + codec + " codec");
            return sdp;
        } else {
            Logger.d(TAG, "Found " + codec + " rtpmap " + codecRtpMap + " at " + lines[mLineIndex]);
        }

        // Only an fmtp line for that payload whose first parameter is word=digits counts as
        // existing, and only the first such line is extended.
        String regex2 = "^a=fmtp:" + codecRtpMap + " \\w+=\\d+.*[\r]?$";
        Pattern codecPattern2 = Pattern.compile(regex2);

        boolean added = false;
        for (int ii = 0; ii < lines.length; ii++) {
            Matcher codecMatcher = codecPattern2.matcher(lines[ii]);
            if (codecMatcher.matches()) {
                Logger.d(TAG, "Found " + codec + " " + lines[ii]);
                added = true;
                // Update remote video/audio SDP line.
                String eol = lines[ii].endsWith("\r") ? "\r" : "";
                lines[ii] = lines[ii].substring(0, lines[ii].length() - eol.length());
                lines[ii] += "; x-google-start-bitrate=" + startBitrate;
                if (minBitrate > 0) {
                    lines[ii] += "; x-google-min-bitrate=" + minBitrate;
                }
                lines[ii] += eol;
                Logger.d(TAG, "Update remote SDP line: " + lines[ii]);
                break;
            }
        }

        // Puts \n after every line, so the result ends in \n even if the input did not.
        StringBuilder newSdpDescription = new StringBuilder();
        for (int idx = 0; idx < lines.length; ++idx) {
            newSdpDescription.append(lines[idx]).append("\n");

            // Append new a=fmtp line if no such line exist.
            if (!added && (idx == mLineIndex)) {
                // With no fmtp line found, a new one goes right after the rtpmap line, for example
                // a=fmtp:100 x-google-start-bitrate=300 when minBitrate is 0.
                String bitrateSet = "a=fmtp:" + codecRtpMap + " x-google-start-bitrate=" + startBitrate;
                if (minBitrate > 0) {
                    bitrateSet += "; x-google-min-bitrate=" + minBitrate;
                }
                Logger.d(TAG, "Add remote SDP line: " + bitrateSet);
                newSdpDescription.append(bitrateSet).append("\n");
            }
        }
        return newSdpDescription.toString();
    }

    /**
     * Builds the signaling envelope {streamId, msg}; streamId is "" once the stream is gone.
     */
    private JSONObject wrapMessage(JSONObject jobj) throws JSONException {
        JSONObject jobjToSend = new JSONObject();
        jobjToSend.put("streamId", stream != null ? stream.getId() : "");
        jobjToSend.put("msg", jobj);
        return jobjToSend;
    }

    /**
     * Logs only real transitions.
     */
    private void setState(ChannelState state) {
        if (this.state != state) {
            Logger.d(TAG, "Change State=" + state);
            this.state = state;
        }
    }

    
    /**
     * Origin of a subscribed stream; "" for a published or disposed channel.
     */
    String getRemoteId() {
        return this.stream instanceof RemoteStream2 ? ((RemoteStream2) this.stream).getOrigin() : "";
    }

    /** The local label of the channel's stream ("" once disposed). */
    String getLabel() {
        return this.stream != null ? this.stream.getLabel() : "";
    }

    /**
     * Stream id, or "" after dispose.
     */
    String getStreamId() {
        return this.stream != null ? this.stream.getId() : "";
    }
    
    /**
     * Forwards to the inherited static setPreferredAudioCodec without logging anything; the two
     * methods below forward the same way.
     */
    static void logAudioCodec(AudioCodec audio) {
        setPreferredAudioCodec(audio);
    }

    static void logVideoCodec(VideoCodec video) {
        setPreferredVideoCodec(video);
    }
    
    static void logIceServer(PeerConnection.IceServer server) {
        registerIceServer(server);
    }
    
    /**
     * Uses the same search for the first opus payload as preferCodecBitrate. It only extends an
     * existing fmtp line, with maxaveragebitrate=64000 and stereo=1, and never adds one. It is
     * applied to both the local offer and the remote answer.
     */
    private String preferOpusBitrate(String sdp) {
        String codec = "opus";
        String[] lines = sdp.split("\n");
        int mLineIndex = -1;
        String codecRtpMap = null;

        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);
        for (int i = 0; i < lines.length; i++) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
                mLineIndex = i;
                break;
            }
        }
        if (codecRtpMap == null) {
            Logger.w(TAG, "No rtpmap for " + codec + " codec");
            return sdp;
        } else {
            Logger.d(TAG, "Found " + codec + " rtpmap " + codecRtpMap + " at " + lines[mLineIndex]);
        }

        String regex2 = "^a=fmtp:" + codecRtpMap + " \\w+=\\d+.*[\r]?$";
        Pattern codecPattern2 = Pattern.compile(regex2);

        for (int i = 0; i < lines.length; i++) {
            Matcher codecMatcher = codecPattern2.matcher(lines[i]);
            if (codecMatcher.matches()) {
                Logger.d(TAG, "Found " + codec + " " + lines[i]);
                // Update remote video/audio SDP line.
                String eol = lines[i].endsWith("\r") ? "\r" : "";
                lines[i] = lines[i].substring(0, lines[i].length() - eol.length());
                lines[i] += "; maxaveragebitrate=" + 64000;
                lines[i] += "; stereo=1";
                lines[i] += eol;
                Logger.d(TAG, "Update remote SDP line: " + lines[i]);
                break;
            }
        }

        StringBuilder newSdpDescription = new StringBuilder();
        for (int idx = 0; idx < lines.length; ++idx) {
            newSdpDescription.append(lines[idx]).append("\n");
        }
        return newSdpDescription.toString();
    }
    
    /**
     * Synchronized so the stable check and the resulting restart or deferral happen as one step.
     */
    private synchronized void tryRestartIce() {
        if(signalingState != PeerConnection.SignalingState.STABLE) {
            pendingIceRestart = true;
        } else {
            restartIce();
        }
    }
    
    /**
     * Adds an IceRestart constraint to the inherited offer constraints and creates a new offer;
     * iceRestarting makes the next onSetSuccess re-apply the remote description.
     */
    private void restartIce() {
        Logger.d(TAG, "Ice restarting");
        iceRestarting = true;
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
        super.createOffer();
    }

    /**
     * Acts only in READY. It stores the limits before adding the stream and creating the offer, so
     * the answer to that offer is rewritten with them. The cast means it needs a publishing
     * channel.
     */
    void setBitrates(int videoBitrate, int minBitrate, int startBitrate, int audioBitrate) {
        if(state == ChannelState.READY) {
            this.videoBitrate = videoBitrate;
            this.minBitrate = minBitrate;
            this.startBitrate = startBitrate;
            this.audioBitrate = audioBitrate;
            super.addStream((LocalCameraStream) stream);
            super.createOffer();
        }
    }

    /**
     * Allows one request at a time: a second call before onStatsReport fails at once with
     * onFailure(null) and leaves the first request pending.
     */
    void getStats(Callback2<ConnectionStats> callback) {
        if (statsCallback == null) {
            statsCallback = callback;
            super.requestStats();
        } else {
            Logger.d(TAG, "Last getStats() is still under going, please try it later");
            callback.onFailure(null);
        }
    }

    /**
     * Handles candidates, the answer and bye from the server. An offer or any other type is only
     * logged, and JSON errors are printed and dropped.
     */
    void onSignalingMessage(String message) {
        try {
            JSONObject jsonMessage = new JSONObject(message);
            String type = (String) jsonMessage.get("type");
            if (type.equals("candidate")) {
                JSONObject candidateInfo = jsonMessage.getJSONObject("candidate");
                IceCandidate candidate = new IceCandidate(candidateInfo.getString("sdpMid"),
                        candidateInfo.getInt("sdpMLineIndex"), candidateInfo.getString("candidate"));
                boolean addNow;
                // Reading the flag and queueing happen under the lock, so a candidate either lands
                // in the queue before onSetSuccess drains it or is added directly afterwards.
                // addIceCandidate itself runs outside the lock.
                synchronized (candidateLock) {
                    addNow = remoteDescriptionSet;
                    if (!addNow) {
                        queuedRemoteCandidates.add(candidate);
                    }
                }
                if (addNow) {
                    peerConnection.addIceCandidate(candidate);
                }
            } else if (type.equalsIgnoreCase("answer")) {
                String sdp = jsonMessage.getString("sdp");
                // Puts b=AS after the first a=mid:audio line ending in \n, and the next step does
                // the same for video; for example, audioBitrate 64 yields a=mid:audio followed by
                // b=AS:64.
                if (audioBitrate != 0) {
                    sdp = sdp.replaceFirst("a=mid:audio\n", "a=mid:audio\nb=AS:" + audioBitrate + "\n");
                }
                if (videoBitrate != 0) {
                    sdp = sdp.replaceFirst("a=mid:video\n", "a=mid:video\nb=AS:" + videoBitrate + "\n");
                }
                // Applies the VP8, then H264, then opus fmtp rewrites; each is a no-op when its
                // codec is absent.
                sdp = preferOpusBitrate(preferCodecBitrate(preferCodecBitrate(sdp, "VP8", startBitrate, minBitrate),
                        "H264", startBitrate, minBitrate));
                Logger.d(TAG, "remote SDP update \n" + sdp);
                // Turns escaped \/ back into /, since JSON allows slashes to be escaped.
                remoteDescription = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type),
                        sdp.replaceAll("\\\\/", "/"));
                // The local offer is applied only now, after the answer; the following
                // onSetSuccess then applies remoteDescription.
                peerConnection.setLocalDescription(sdpObserver, localDescription);
            } else if (type.equals("offer")) {
                Logger.d(TAG, "Receiving an OFFER is unexpected.");
            } else if (type.equals("bye")) {
                // A bye from the server tears the channel down.
                dispose();
            } else if (type.equals("ready")) {
                Logger.d(TAG, "Peer connection is ready");
            } else {
                Logger.d(TAG, "Receiving an unexpected message." + message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an offer only while not connected.
     */
    void connectIfReady() {
        if (state == ChannelState.READY) {
            super.createOffer();
        }
    }
    
    /**
     * Any change to a network other than none asks for an ICE restart.
     */
    @Override
    public void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType newConnectionType) {
        Logger.d(TAG, "onConnectionTypeChanged " + newConnectionType);
        if(newConnectionType != NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE) {
            tryRestartIce();
        }
    }

    /**************************** PeerConnection.Observer Operations ****************************/
    @Override
    public void onCreateSuccess(SessionDescription paramSessionDescription) {
        // Strips the google-ice option and lowercases the type (OFFER to offer) with Locale.US so
        // the output does not depend on the device locale. It then sends the rewritten SDP.
        // localDescription is updated only after the send, so if the send throws, the previous
        // value is kept and the error is just logged.
        try {
        	JSONObject jsonSdp = new JSONObject();
        	
            String sdp = preferOpusBitrate(paramSessionDescription.description).replaceAll("a=ice-options:google-ice\r\n","");
            Logger.d(TAG, "local SDP update \n" + sdp);
            SessionDescription sessionDescription = new SessionDescription(paramSessionDescription.type, sdp);
            
        	jsonSdp.put("type", sessionDescription.type.toString().toLowerCase(Locale.US));
            jsonSdp.put("sdp", sessionDescription.description);

            signaling.emitWithData("signaling_message", wrapMessage(jsonSdp), "", null);
            localDescription = sessionDescription;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "onCreateSuccesss failed: " + e.getMessage());
        }
    }
    
    /**
     * A failed set returns the channel to READY, which re-opens connectIfReady and setBitrates.
     */
    @Override
    public void onSetFailure() {
        try {
            setState(ChannelState.READY);
        } catch (Exception e){
            e.printStackTrace();
            Logger.e(TAG, "onCreateFailures failed: " + e.getMessage());
        }
    }

    /**
     * A failed offer disposes the channel.
     */
    @Override
    public void onCreateFailure() {
        try {
            dispose();
        } catch (Exception e){
            e.printStackTrace();
            Logger.e(TAG, "onCreateFailures failed: " + e.getMessage());
        }
    }


    /**
     * Runs two steps in turn on the executor. While no remote description is applied, or after an
     * ICE restart, it applies the limits to a published stream and then applies remoteDescription.
     * On the success after that, it flushes the queued candidates: remote ones are added and local
     * ones are sent.
     */
    @Override
    public void onSetSuccess() {
        executor.execute(new Runnable() {
            public void run() {
                try {
                    if(peerConnection.getRemoteDescription() == null || iceRestarting) {
                        if(!(stream instanceof RemoteStream2)){
                            setMaxBitrate((LocalCameraStream) stream, videoBitrate, audioBitrate);
                        }
    
                        peerConnection.setRemoteDescription(sdpObserver, remoteDescription);
                        iceRestarting = false;
                    } else {
                        List<IceCandidate> remoteCandidates;
                        List<IceCandidate> localCandidates;
                        // Sets the flag and drains both queues in one locked step, then does the
                        // slower calls outside the lock.
                        synchronized (candidateLock) {
                            remoteDescriptionSet = true;
                            remoteCandidates = new ArrayList<IceCandidate>(queuedRemoteCandidates);
                            queuedRemoteCandidates.clear();
                            localCandidates = new ArrayList<IceCandidate>(queuedLocalCandidates);
                            queuedLocalCandidates.clear();
                        }
                        for (IceCandidate candidate : remoteCandidates) {
                            peerConnection.addIceCandidate(candidate);
                        }
    
                        for (Iterator<IceCandidate> it = localCandidates.iterator();it.hasNext();) {
                            IceCandidate localIceCandidates = (IceCandidate)it.next();
                            JSONObject jsonObject = new JSONObject();
                            JSONObject info = new JSONObject();
                            info.put("sdpMLineIndex", localIceCandidates.sdpMLineIndex);
                            info.put("sdpMid", localIceCandidates.sdpMid);
                            // Prefixes a= when it is missing, so candidate:1 1 udp ... is sent as
                            // a=candidate:1 1 udp ...; onIceCandidate uses the same rule.
                            info.put("candidate", localIceCandidates.sdp.indexOf("a=") != 0 ? ("a=" + localIceCandidates.sdp) : localIceCandidates.sdp);
                            jsonObject.put("type", "candidate");
                            jsonObject.put("candidate", info);
                            signaling.emitWithData("signaling_message", wrapMessage(jsonObject), "", null);
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Logger.e(TAG, "onSetSuccesss failed: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onIceConnectionReceivingChange(boolean paramBoolean) {

    }

    @Override
    public void onRenegotiationNeeded() {

    }

    @Override
    public void onStateChange() {

    }

    /**
     * Closes the inherited connection and stops the executor; already queued tasks still run,
     * since shutdown does not interrupt them. It then swaps in a new executor, drops the stream
     * and returns to READY. The disposing flag turns a nested call during super.dispose into a
     * warning.
     */
    @Override
    public void dispose() {
        if (!disposing) {
            disposing = true;
            Logger.d(TAG, "StreamId=" + (stream != null ? stream.getId() : "null") + " dispose");
            super.dispose();
            executor.shutdown();
            executor = Executors.newSingleThreadExecutor();
            stream = null;
            setState(ChannelState.READY);
            disposing = false;
        } else {
            Logger.w(TAG, "StreamId=" + (stream != null ? stream.getId() : "null") +  " already in closing");
        }
    }

    @Override
    public void onBufferedAmountChange(long paramLong) {

    }

    /**
     * Answers the pending getStats call once and clears it; a null report counts as a failure.
     */
    @Override
    public void onStatsReport(ConnectionStats statsReport) {
        if (statsCallback == null) {
            Logger.d(TAG, "There is no statsCallback to get StatsReport");
            return;
        }

        if (statsReport == null) {
            statsCallback.onFailure(null);
        } else {
            statsCallback.onSuccess(statsReport);
        }

        statsCallback = null;
    }

    /**
     * Local candidates wait in the queue until the remote description is applied; after that they
     * are sent at once, in the same JSON shape the flush uses.
     */
    @Override
    public void onIceCandidate(IceCandidate paramIceCandidate) {
        Logger.d(TAG, "onIceCandidates = {" + paramIceCandidate + "}");
        boolean sendNow;
        synchronized (candidateLock) {
            sendNow = remoteDescriptionSet;
            if (!sendNow) {
                queuedLocalCandidates.add(paramIceCandidate);
            }
        }
        if(sendNow) {
            JSONObject jsonObject = new JSONObject();
            JSONObject info = new JSONObject();
            try {
                info.put("sdpMLineIndex", paramIceCandidate.sdpMLineIndex);
                info.put("sdpMid", paramIceCandidate.sdpMid);
                info.put("candidate", paramIceCandidate.sdp.indexOf("a=") != 0 ? ("a=" + paramIceCandidate.sdp) : paramIceCandidate.sdp);
    
                jsonObject.put("type", "candidate");
                jsonObject.put("candidate", info);

                signaling.emitWithData("signaling_message", wrapMessage(jsonObject), "", null);
            } catch (JSONException|ConferenceException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMessage(DataChannel.Buffer paramBuffer) {

    }

    @Override
    public void onDataChannel(DataChannel paramDataChannel) {

    }

    /**
     * A CLOSED state before connecting reports a publish or subscribe failure. FAILED reports a
     * stream failure only if connected, then disposes, which resets the state to READY. The first
     * CONNECTED sets CONNECTED and reports success once, because later CONNECTED events find the
     * state already set.
     */
    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        Logger.d(TAG, "onIceConnectionChanges newState=" + newState);
        if(newState == PeerConnection.IceConnectionState.CLOSED && state != ChannelState.CONNECTED) {
            if(publishing) {
                listener.onPublishFailed(stream, "Ice connection state failed");
            } else {
                listener.onSubscribeFailed(stream, "Ice connection state failed");
            }
        }
        if(newState == PeerConnection.IceConnectionState.FAILED) {
            if(state == ChannelState.CONNECTED) {
                listener.onStreamFailed(stream, "Ice connection state failed");
            }
            dispose();
        }

        if(newState == PeerConnection.IceConnectionState.CONNECTED && state != ChannelState.CONNECTED) {
            setState(ChannelState.CONNECTED);
            if(publishing) {
                listener.onPublished(stream);
            } else {
                listener.onSubscribed(stream);
            }
        }
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState paramIceGatheringState) {

    }

    /**
     * On reaching STABLE, runs an ICE restart deferred by tryRestartIce, then clears the flag.
     */
    @Override
    public void onSignalingChange(PeerConnection.SignalingState newState) {
        this.signalingState = newState;
        if(this.signalingState == PeerConnection.SignalingState.STABLE) {
            if(pendingIceRestart) {
                restartIce();
                pendingIceRestart = false;
            }
        }
    }

    /**
     * Logs streams without exactly one audio and one video track but still attaches them; only a
     * subscribing channel that still has a stream attaches the media stream.
     */
    @Override
    public void onAddStream(MediaStream paramMediaStream) {
        Logger.d(TAG, "audio" + paramMediaStream.audioTracks.size() + "  video" + paramMediaStream.videoTracks.size());

        if ((paramMediaStream.audioTracks.size() != 1) || (paramMediaStream.videoTracks.size() != 1)) {
            Logger.d(TAG, "Weird-looking stream: " + stream);
        }
        if(!publishing && stream != null)
            ((RemoteStream2) stream).setMediaStream(paramMediaStream);

    }

    /**
     * Detaches the media stream by setting it to null.
     */
    @Override
    public void onRemoveStream(MediaStream paramMediaStream) {
        if(stream != null)
            ((RemoteStream2) stream).setMediaStream((MediaStream) null);
    }
}
