/*
 * Integer error codes grouped by range: 1xx for point-to-point setup and connection errors, 2xx
 * for conference errors, and 3xx for network, device, codec and other errors.
 */
package com.renvaza.api;

public class RTCError {

    /**
     * Has the same value as the string "201" that RTCConferenceManager passes to
     * onRTCLoginFailure.
     */
    public static final int RTC_CONF_INIT_ERROR_CODE = 201; //会议初始化错误
    public static final int RTC_CONF_TOKEN_ERROR_CODE = 202; //token过期
    public static final int RTC_CONF_JOIN_ERROR_CODE = 203;//加入会议错误
    public static final int RTC_CONF_SUBSCRIBE_ERROR_CODE = 204;//订阅流错误
    public static final int RTC_CONF_PUBLISH_ERROR_CODE = 205;//发布流错误
    public static final int RTC_CONF_STREAM_ERROR_CODE = 206;//流断开，port占用等
    public static final int RTC_CONF_AUTH_ERROR_CODE = 207;//授权错误
    public static final int RTC_PEER_SETUP_ERROR_CODE = 101;//点对点连接准备错误
    public static final int RTC_PEER_CONNECTION_ERROR_CODE = 102;//点对点基础服务错误
    public static final int RTC_NETWORK_ERROR_CODE = 301;//网络错误
    public static final int RTC_CAMERA_ERROR_CODE = 302;//摄像头错误
    public static final int RTC_AUDIO_ERROR_CODE = 303;//音频错误
    public static final int RTC_DECODE_ERROR_CODE = 304;//解码错误
    public static final int RTC_ENCODE_ERROR_CODE = 305;//编码错误
    public static final int RTC_OTHER_ERROR_CODE = 306;//其它错误
}
