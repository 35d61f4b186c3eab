package com.renvaza.api;

/**
 * Option holder of an audio-only group call, with public fields like RTCGroupOptions. The defaults below
 * apply unless the caller overwrites them.
 */
public class RTCVoiceCallOptions {
    public int roomType;
    public String myId;
    public String roomId;
    public String groupId;
    public String creatorId;
    public String deviceId;
    public String callId;
    public boolean inviter;
    public boolean inviteOnly = false;
    public String ptMessage;
    public boolean enableAudioStereo = false;
    public boolean enableAudioProcessing = true;
    public boolean enableAudioRecordData = false;
    public boolean enableAudioRecordActiveNotify = false;
    public boolean enableAutoRetryMechanism = true;
    public boolean enableAutoReconnect = true;
    public boolean reconnectDependOnNetChange = false;
    public long audioRecordActiveNotifyIntervalMS = 1000;
    public RTCAudioDetectMode audioRecordActiveDetectMode = RTCAudioDetectMode.NORMAL;
}
