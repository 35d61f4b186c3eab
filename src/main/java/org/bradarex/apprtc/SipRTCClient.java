/*
 * Carries offer, answer and ICE candidate signaling between the local peer connection and a SIP
 * partner as JSON text. Most public methods only queue a task on the LooperExecutor, so state, the
 * remote descriptions and the chunk map are mostly touched from that executor's tasks. Outgoing
 * messages go to SignalingEvents.onLocalMessageReady with the partner id, and parsed remote
 * descriptions and candidates go back through onRemoteDescription and onRemoteIceCandidate.
 * connectToRoom must come first, because the send methods read connectionConfig.partnerId. With
 * splitSdp set, a description is sent as numbered pieces, and the receive side gathers pieces
 * until their count is reached before joining them.
 */
package org.bradarex.apprtc;

import android.content.Context;

import com.renvaza.api.RTCConfig;
import com.renvaza.common.log4j.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.bradarex.apprtc.util.LooperExecutor;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Signaling client for a SIP partner: turns local offers, answers and ICE candidates
 * into JSON messages (optionally splitting the sdp into chunks) and parses the
 * partner's messages back into session descriptions and candidates.
 */
public class SipRTCClient implements SignalingClient {
    private static final String LOG_TAG = "VideoConf";
    private static final String TAG = "SipRTCClient";
    /**
     * NEW until TURN parameters arrive, CONNECTED after handleParametersReady, CLOSED after
     * hang-up and ERROR after the first reported error; reportError relies on ERROR to notify only
     * once.
     */
    private enum ConnectionState { NEW, CONNECTED, CLOSED, ERROR }
    private final SignalingEvents events;
    private SignalingConfig connectionConfig;
    private final LooperExecutor executor;
    private ConnectionState state;
    private Context appContext;
    private boolean initiator;
    /**
     * Characters per sdp piece when splitSdp is set, so a 1200-character sdp goes out as pieces of
     * 500, 500 and 200.
     */
    private int maxChunkSize = 500;
    private SessionDescription localOffer = null;
    private SessionDescription localAnswer = null;
    private SessionDescription remoteOffer = null;
    private SessionDescription remoteAnswer = null;
    /**
     * Raw text of the latest offer and answer messages received, stored before parsing and used
     * only in the log lines.
     */
    private String lastOfferJson = null;
    private String lastAnswerJson = null;

    /**
     * Both lists are created on the first candidate; remoteCandidates keeps every parsed remote
     * candidate so flushPendingRemote can replay the ones held back.
     */
    private LinkedList<IceCandidate> localCandidates = null;
    private LinkedList<IceCandidate> remoteCandidates = null;
    /**
     * Read once when the client is built and passed to TurnRTCClient on each connect.
     */
    private String turnClusterUrl = RTCConfig.getInstance().getTurnClusterUrl();
    /**
     * While false on a non-initiator, received offers and candidates are stored but not delivered;
     * resetSession, resetRemoteState and flushPendingRemote set it to true.
     */
    private boolean signalingReady = false;
    private boolean splitSdp;
    /**
     * Pieces of an incoming split sdp keyed by sdpIndex, shared by receiveOffer and receiveAnswer;
     * cleared after a join and by resetSession.
     */
    private Map<Integer/*index*/,String/*sdp*/> sdpChunks = new HashMap<Integer, String>();
    /**
     * Extra values parsed from the latest delivered or held remote description message, handed
     * along with onRemoteDescription.
     */
    private Map<String, Object> extras =  new HashMap<String, Object>();

    public SipRTCClient(Context appContext, SignalingEvents events, LooperExecutor executor, boolean splitSdp) {
        this.appContext = appContext;
        this.events = events;
        this.executor = executor;
        state = ConnectionState.NEW;
        this.splitSdp = splitSdp;
        // The executor is started here, so tasks queued by the public methods can run.
        executor.requestStart();
    }

    /**
     * Cuts input into consecutive pieces of chunkSize characters, the last piece holding the
     * remainder; for 1000 characters and size 500, offset 500 leaves exactly 500, which takes the
     * else branch, giving two pieces. An empty input yields an empty list.
     */
    private synchronized List<String> splitIntoChunks(String input, int chunkSize)
    {
        List<String> result = new ArrayList<String>();
        int length = input.length();
        int offset = 0;
        while(offset < length)
        {
            if (length - offset > chunkSize)
            {
                result.add(input.substring(offset, offset+chunkSize));
                offset += chunkSize;
            }
            else
            {
                result.add(input.substring(offset,length));
                offset = length;
            }
        }
        return result;
    }

    private void handleParametersReady(final SignalingParameters params) {
        LogUtil.d(LOG_TAG, TAG, "Parameters completed.");
        // CONNECTED is reached only through the TURN listener, after ICE servers are known.
        state = ConnectionState.CONNECTED;
        events.onConnectedToRoom(params);
    }

    private static void putJsonValue(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // start to connect with the sip client
    private void connectToPartner(){
        LogUtil.d(LOG_TAG, TAG, "Connect to Parterner: " + connectionConfig.partnerId);
        state = ConnectionState.NEW;
        // Both callbacks post back onto the executor, so their work runs as a later queued task
        // rather than inside the running connectToPartner task.
        TurnRTCClient.TurnListener listener = new TurnRTCClient.TurnListener(){
            @Override
            public void onTurnReady(final SignalingParameters parameters){
                LogUtil.d(LOG_TAG, TAG, "onSignalingParametersReady");
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        handleParametersReady(parameters);
                    }
                });
            }

            @Override
            public void onTurnError(final String errorMessage){
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The listener's own message is not passed on; a fixed text is reported
                        // instead.
                        reportError("fetch turn url error");
                    }
                });
            }
        };
        TurnRTCClient turnClient = new TurnRTCClient(turnClusterUrl, listener);
        // startTurnRequest invokes the listener before it returns, on this executor thread.
        turnClient.startTurnRequest(appContext, initiator);
    }

    /**
     * Writes label from sdpMLineIndex, id from sdpMid and candidate from sdp, the same keys
     * receiveCandidate reads; a null candidate gives null, which sendLocalCandidate reports as an
     * error.
     */
    private synchronized String candidateToJson(IceCandidate candidate){
        String jsonString = null;
        if(null != candidate){
            JSONObject json = new JSONObject();
            putJsonValue(json, "type", "candidate");
            putJsonValue(json, "label", candidate.sdpMLineIndex);
            putJsonValue(json, "id", candidate.sdpMid);
            putJsonValue(json, "candidate", candidate.sdp);
            jsonString = json.toString();
        }else{
            LogUtil.e(LOG_TAG, TAG, "No Local ice Candidate!");
        }
        return jsonString;
    }

    /**
     * Returns null for a null sdp, otherwise one JSON string per piece, each with type, sdp and,
     * when splitting, sdpPackNumber and sdpIndex so the receiver can reorder; an empty description
     * with splitSdp gives no pieces and so an empty list.
     */
    private synchronized List<String> sdpToJsonMessages(SessionDescription sdp, Map<String, Object> extras){
        List<String> dataList = null;
        if(null != sdp){
            dataList = new ArrayList<String>();
            List<String> sdpPackages = new ArrayList<String>();
            String text = sdp.description;
            if(splitSdp){
                sdpPackages = splitIntoChunks(text, maxChunkSize);
                LogUtil.i(LOG_TAG, TAG, sdp.type+" sdp split to " + (sdpPackages != null ? sdpPackages.size() : 0) + " parts");
            }else{
                // do not need to split sdp
                sdpPackages.add(text);
                LogUtil.i(LOG_TAG, TAG, "no need to split " + sdp.type+" sdp");
            }

            if(null != sdpPackages && sdpPackages.size() > 0){
                for (int i = 0; i < sdpPackages.size(); i++){
                    String sdpStr = sdpPackages.get(i);
                    JSONObject jsonObject = new JSONObject();
                    // Every type other than OFFER is labelled answer.
                    if(sdp.type == SessionDescription.Type.OFFER){
                        putJsonValue(jsonObject, "type", "offer");
                        putJsonValue(jsonObject, "sdp", sdpStr);
                        if(splitSdp){
                            putJsonValue(jsonObject, "sdpPackNumber", sdpPackages.size());
                            putJsonValue(jsonObject, "sdpIndex", i);
                        }
                    }else{
                        putJsonValue(jsonObject, "type", "answer");
                        putJsonValue(jsonObject, "sdp", sdpStr);
                        if(splitSdp){
                            putJsonValue(jsonObject, "sdpPackNumber", sdpPackages.size());
                            putJsonValue(jsonObject, "sdpIndex", i);
                        }
                    }
                    // This is the extras argument, not the field; each message gets the same extra
                    // object copied from it.
                    if(null != extras && extras.size() > 0){
                        JSONObject subObj = new JSONObject();
                        Iterator<Map.Entry<String, Object>> it = extras.entrySet().iterator();
                        while(it.hasNext()){
                            Map.Entry<String, Object> entry = it.next();
                            putJsonValue(subObj, entry.getKey(), entry.getValue());
                        }
                        putJsonValue(jsonObject, "extra", subObj);
                    }
                    dataList.add(jsonObject.toString());
                }
            }else{
                // Reached only when splitting an empty description; sendOffer treats the empty
                // list as an error, while sendAnswer sends nothing and still records the answer.
                return new ArrayList<String>();
            }
        } else {
            LogUtil.e(LOG_TAG, TAG, "No Local offer/answer sdp!");
        }
        return dataList;
    }

    /**
     * Rebuilds the extras field from the message's extra object; clearing first keeps keys from an
     * earlier message out, and a parse failure is only logged, leaving extras empty or partly
     * filled.
     */
    private synchronized void parseExtras(String temp){
        try{
            extras.clear();
            JSONObject jsonObject = new JSONObject(temp);
            if(jsonObject.has("extra")){
                JSONObject extraObj = jsonObject.optJSONObject("extra");
                Iterator<String> keys = extraObj.keys();
                while(keys.hasNext()){
                    String key = keys.next();
                    Object value = extraObj.opt(key);
                    extras.put(key, value);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            LogUtil.e(LOG_TAG, TAG, e.getMessage());
        }
    }

    // Disconnect from room.
    public void disconnect(){
        // The hang-up task is queued before requestStop is called.
        executor.execute(new Runnable(){
            @Override
            public void run(){
                LogUtil.d(LOG_TAG, TAG, "disconnectFromRoom");
                disconnectFromPartner();
            }
        });
        executor.requestStop();
    }

    private void disconnectFromPartner(){
        LogUtil.d(LOG_TAG, TAG, "Disconnect. Peer state: " + state);
        LogUtil.d(LOG_TAG, TAG, "Closing peer connection. Hangup by sip.");
        // The hang-up event fires on every disconnect, whatever the current state.
        events.onSipHangUp();
        state = ConnectionState.CLOSED;
    }

    // Log the error and report it once to the events handler.
    private void reportError(final String errorMessage){
        LogUtil.e(LOG_TAG, TAG, errorMessage);
        // The state check runs inside the queued task, so only the first error after a state other
        // than ERROR reaches onChannelError; later errors are only logged until connectToPartner
        // sets NEW again.
        executor.execute(new Runnable(){
            @Override
            public void run(){
                if(state != ConnectionState.ERROR){
                    state = ConnectionState.ERROR;
                    events.onChannelError(errorMessage);
                }
            }
        });
    }

    // =======================  the following are implementations ========================
    @Override
    public void connectToRoom(final SignalingConfig connectionConfig, boolean isInitiator) {
        // Both fields are set on the caller's thread before the queued task that reads them.
        this.connectionConfig = connectionConfig;
        this.initiator = isInitiator;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(LOG_TAG, TAG, "connectToParterner");
                connectToPartner();
            }
        });
    }

    @Override
    public void sendOffer(final SessionDescription sdp, Map<String, Object> extras) {
        executor.execute(new Runnable(){
            @Override
            public void run(){
                LogUtil.d(LOG_TAG, TAG, "sendOfferSdp");
                // A null sdp or an empty message list counts as failure; localOffer is recorded
                // only after every piece has been handed off.
                List<String> messageList = sdpToJsonMessages(sdp, extras);
                if(null != messageList && messageList.size() != 0) {
                    Iterator<String> it = messageList.iterator();
                    while (it.hasNext()){
                        String message = it.next();
                        LogUtil.d(LOG_TAG, TAG, "C->S: send message: " + message);
                        events.onLocalMessageReady(connectionConfig.partnerId, message);
                    }
                    if (null != sdp) {
                        localOffer = sdp;
                    }
                }else{
                    reportError("offer sdp is null");
                }
            }
        });
    }

    @Override
    public void sendAnswer(final SessionDescription sdp, Map<String, Object> extras) {
        executor.execute(new Runnable(){
            @Override
            public void run(){
                LogUtil.d(LOG_TAG, TAG, "sendAnswerSdp");
                List<String> messageList = sdpToJsonMessages(sdp, extras);
                // Only null is treated as failure here, so an empty list sends nothing and still
                // stores the answer.
                if(null == messageList) {
                    reportError("answer sdp is null");
                }else{
                    Iterator<String> it = messageList.iterator();
                    while (it.hasNext()){
                        String message = it.next();
                        LogUtil.d(LOG_TAG, TAG, "S->C: send message: " + message);
                        events.onLocalMessageReady(connectionConfig.partnerId, message);
                    }
                    if (null != sdp) {
                        localAnswer = sdp;
                    }
                }
            }
        });
    }

    @Override
    public void sendLocalCandidate(final IceCandidate candidate) {
        executor.execute(new Runnable(){
            @Override
            public void run(){
                String message = candidateToJson(candidate);
                if(null != message) {
                    // The log prefix shows direction from the initiator's view: the initiator
                    // sends as C, the other side as S.
                    LogUtil.d(LOG_TAG, TAG, (initiator?"C->S: ":"S->C: ")+"send message: " + message);
                    events.onLocalMessageReady(connectionConfig.partnerId, message);
                    if (localCandidates == null){
                        localCandidates = new LinkedList<IceCandidate>();
                    }
                    localCandidates.add(candidate);
                }else{
                    reportError("ice is null");
                }
            }
        });
    }

    @Override
    public void receiveOffer(final String message) {
        executor.execute(new Runnable(){
            @Override
            public void run(){
                lastOfferJson = message;
                LogUtil.d(LOG_TAG, TAG, "C->S : Offer: "+lastOfferJson);
                try {
                    JSONObject json = new JSONObject(message);
                    // optInt returns 0 when the key is absent, so an unsplit message takes the
                    // else branch below.
                    int packNumber = json.optInt("sdpPackNumber");
                    if(packNumber != 0){
                        int sdpIndex = json.optInt("sdpIndex");
                        sdpChunks.put(sdpIndex, json.optString("sdp"));
                        // Completion is judged by the number of distinct indexes; with packNumber
                        // 3, indexes 0 and 2 give size 2 and no offer, and index 1 then completes
                        // it. A repeated index overwrites its piece without raising the count.
                        if(sdpChunks != null && sdpChunks.size() >= packNumber){
                            LogUtil.i(LOG_TAG, TAG, sdpChunks.size()+" offer sdps joint together");
                            StringBuilder sb = new StringBuilder();
                            // Joins pieces by ascending index rather than map order, scanning the
                            // map for key i on each pass.
                            for (int i=0;i<packNumber;i++){
                                Iterator<Map.Entry<Integer, String>> it = sdpChunks.entrySet().iterator();
                                while (it.hasNext()){
                                    Map.Entry<Integer, String> entry = it.next();
                                    if(i == entry.getKey()){
                                        sb.append(entry.getValue());
                                        break;
                                    }
                                }
                            }
                            // The type comes from the piece that completed the set.
                            remoteOffer = new SessionDescription(
                                    SessionDescription.Type.fromCanonicalForm(json.getString("type")),
                                    sb.toString());
                            sdpChunks.clear();
                        }else{
                            // Clearing it while pieces are missing keeps a partial offer from
                            // being delivered below.
                            remoteOffer = null;
                        }
                    }else{
                        // do not need to joint sdps
                        LogUtil.i(LOG_TAG, TAG, "no need to joint offer sdp");
                        remoteOffer = new SessionDescription(
                                SessionDescription.Type.fromCanonicalForm(json.getString("type")),
                                json.getString("sdp"));
                    }
                    // A non-initiator not yet ready keeps the offer and its extras for
                    // flushPendingRemote instead of delivering it.
                    if(!initiator && !signalingReady){
                        if (remoteOffer != null) {
                            parseExtras(message);
                        }
                        return;
                    }
                    if (remoteOffer != null) {
                        parseExtras(message);
                        events.onRemoteDescription(remoteOffer, extras);
                    }
                } catch (JSONException e) {
                    reportError("Offer JSON parsing error: " + e.toString());
                }
            }
        });
    }

    @Override
    public void receiveAnswer(final String message) {
        executor.execute(new Runnable(){
            @Override
            public void run(){
                lastAnswerJson = message;
                LogUtil.d(LOG_TAG, TAG, "S->C : Answer: "+lastAnswerJson);
                try {
                    JSONObject json = new JSONObject(message);
                    // Same gathering and joining as for offers, using the shared chunk map.
                    int packNumber = json.optInt("sdpPackNumber");
                    if(packNumber != 0){
                        int sdpIndex = json.optInt("sdpIndex");
                        sdpChunks.put(sdpIndex, json.optString("sdp"));
                        if(sdpChunks != null && sdpChunks.size() >= packNumber){
                            LogUtil.i(LOG_TAG, TAG, sdpChunks.size()+" answer sdps joint together");
                            StringBuilder sb = new StringBuilder();
                            for (int i=0;i<packNumber;i++){
                                Iterator<Map.Entry<Integer, String>> it = sdpChunks.entrySet().iterator();
                                while (it.hasNext()){
                                    Map.Entry<Integer, String> entry = it.next();
                                    if(i == entry.getKey()){
                                        sb.append(entry.getValue());
                                        break;
                                    }
                                }
                            }
                            remoteAnswer = new SessionDescription(
                                    SessionDescription.Type.fromCanonicalForm(json.getString("type")),
                                    sb.toString());
                            sdpChunks.clear();
                        }else{
                            remoteAnswer = null;
                        }
                    }else{
                        // do not need to joint sdps
                        LogUtil.i(LOG_TAG, TAG, "no need to joint answer sdp");
                        remoteAnswer = new SessionDescription(
                                SessionDescription.Type.fromCanonicalForm(json.getString("type")),
                                json.getString("sdp"));
                    }
                    // Unlike offers, answers are delivered without waiting for signalingReady.
                    if (remoteAnswer != null) {
                        parseExtras(message);
                        events.onRemoteDescription(remoteAnswer, extras);
                    }
                } catch (JSONException e) {
                    reportError("Answer JSON parsing error: " + e.toString());
                }
            }
        });
    }

    @Override
    public void receiveCandidate(final String message) {
        executor.execute(new Runnable(){
            @Override
            public void run() {
                // Also recreates the list after resetRemoteState has dropped it.
                if (remoteCandidates == null){
                    remoteCandidates = new LinkedList<IceCandidate>();
                }
                LogUtil.d(LOG_TAG, TAG, (initiator?"S->C: ":"C->S: ")+"candidate[" + remoteCandidates.size()+"]: "+message);
                try {
                    JSONObject json = new JSONObject(message);
                    String sdpMid = json.getString("id");
                    int sdpMLineIndex = json.getInt("label");
                    String sdp = json.getString("candidate");
                    IceCandidate candidate = new IceCandidate(sdpMid, sdpMLineIndex, sdp);
                    // Stored before the readiness check, so the list also holds candidates that
                    // were delivered at once.
                    remoteCandidates.add(candidate);
                    if(!initiator && !signalingReady){
                        return;
                    }
                    LogUtil.d(LOG_TAG, TAG, "#### add candidate: "+candidate.sdp);
                    events.onRemoteIceCandidate(candidate);
                } catch (JSONException e) {
                    reportError("Ice candidate JSON parsing error: " + e.toString());
                }
            }
        });
    }

    /**
     * Runs directly on the caller's thread; drops all four descriptions and any partial sdp pieces
     * and marks signaling ready, while the candidate lists are kept.
     */
    @Override
    public void resetSession(boolean initiator){
        this.initiator = initiator;
        this.signalingReady = true;
        this.remoteOffer = null;
        this.remoteAnswer = null;
        this.localOffer = null;
        this.localAnswer = null;
        sdpChunks.clear();
    }

    @Override
    public void resetRemoteState(){
        this.remoteOffer = null;
        this.remoteCandidates = null;
        this.signalingReady = true;
    }

    /**
     * Delivers the held offer with the current extras and then every stored candidate, then marks
     * signaling ready so later ones are delivered as they arrive.
     */
    public void flushPendingRemote(){
        executor.execute(new Runnable(){
            @Override
            public void run() {
                if (remoteOffer != null)
                {
                    events.onRemoteDescription(remoteOffer, extras);
                }
                if (remoteCandidates != null) {
                    Iterator<IceCandidate> iterator = remoteCandidates.iterator();
                    while (iterator.hasNext()){
                        IceCandidate candidate = iterator.next();
                        LogUtil.d(LOG_TAG, TAG, "#### add candidate: "+candidate.sdp);
                        events.onRemoteIceCandidate(candidate);
                    }
                }
                signalingReady = true;
            }
        });
    }

}
