/*
 * Holds session, user and server URL strings plus codec choices, which default to empty strings,
 * VP8 and PCMU; only the server URL can be changed here.
 */
package com.intel.webrtc.conference;

import com.intel.webrtc.base.MediaCodec.AudioCodec;
import com.intel.webrtc.base.MediaCodec.VideoCodec;

@SuppressWarnings("javadoc")
public class StreamOptions {
    private String sessionId = "";
    private String userId = "";
    private String serverUrl = "";
    private VideoCodec videoCodec = VideoCodec.VP8;
    private AudioCodec audioCodec = AudioCodec.PCMU;

    public String getSessionId() {
        return sessionId;
    }

    /**
     * A null argument is ignored, so the URL always stays a non-null string.
     */
    public void setServerUrl(String serverUrl) {
        if (null != serverUrl) {
            this.serverUrl = serverUrl;
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public VideoCodec getVideoCodec(){
        return videoCodec;
    }

    public AudioCodec getAudioCodec(){
        return  audioCodec;
    }
}
