/*
 * Collects shared constants: server endpoints for messaging, info, relay and reporting, call
 * action codes, log tags, and the default audio, video and group-call media settings. Every member
 * is a static final value, so callers read them straight from the class without creating an
 * instance. Report endpoints come in production and test pairs, and a caller picks one by a flag,
 * as PingBackUtils does. It also embeds a JSON release list of native library builds and a
 * separate native library version string.
 */
package com.renvaza.utils;

import android.os.Environment;

public class Cons {

    /**
     * Read once when the class is initialized, so later changes to external storage are not
     * reflected here.
     */
    public final static String ROOT_STORAGE_DIR = Environment.getExternalStorageDirectory().toString();


    /**
     * Plain TCP broker URIs on the standard MQTT port 1883; the second is the test counterpart of
     * the first.
     */
    public final static String MQTT_SERVER_URI ="tcp://sip.vendor.example:1883";
    public final static String MQTT_SERVER_URI_TEST ="tcp://203.0.113.20:1883";

    public final static String InfoServer = "http://info.vendor.example/";



    /**
     * These two carry the turn: and stun: scheme prefixes, while TurnServerDefault below is the
     * bare host with no scheme.
     */
    public static final String TurnServer   = "turn:turn.vendor.example";
    public static final String StunServer   = "stun:turn.vendor.example";
    public static final String TurnServerDefault  = "turn.vendor.example";

    public final static String ServiceType = "Paopao";
    /**
     * Call action codes; the values are distinct and start at zero, so they can be compared
     * directly or used as switch labels.
     */
    public static final int START_CALL     = 0;
    public static final int CANCEL_CALL    = 1;
    public static final int REJECT_CALL    = 2; 
    public static final int HUNGUP_CALL    = 3; 

    /**
     * PingBackUtils logs each report under the VideoLogName value and again under SipLogName.
     */
    public static final String VideoLogName = "VideoConf";
    public static final String SipLogName = "Sip";
    /**
     * Period for statistics callbacks; no unit is stated in this class.
     */
    public static final int STAT_CALLBACK_PERIOD = 1000;

    /**
     * PingBackUtils.doPingBack picks one of these by entity type; the audio and video data
     * entities both go to the hydata endpoint.
     */
    public static final String HYDATA_PINGBACK_SERVER = "http://msg.vendor.example/v5/ypt/hydata";
    public static final String HYICE_PINGBACK_SERVER = "http://msg.vendor.example/v5/ypt/hyice";
    public static final String HYSIP_PINGBACK_SERVER = "http://msg.vendor.example/v5/ypt/hysip";

    /**
     * Test counterparts of the three endpoints above, chosen instead when the pingback debug flag
     * is set.
     */
    public static final String HYDATA_PINGBACK_SERVER_TEST = "http://203.0.113.10/v5/ypt/hydata";
    public static final String HYICE_PINGBACK_SERVER_TEST = "http://203.0.113.10/v5/ypt/hyice";
    public static final String HYSIP_PINGBACK_SERVER_TEST = "http://203.0.113.10/v5/ypt/hysip";

    /**
     * Has no test counterpart and, unlike the pingback endpoints, uses https.
     */
    public static final String HYDRA_QOS_SERVER = "https://conf.vendor.example/callstats-logging/data";


    public static final String DEFAULT_AUDIO_CODEC = "OPUS";

    public static final boolean DEFAULT_VIDEO_ENABLE = true;
    public static final String DEFAULT_VIDEO_CODEC = "H264";
    public static final int  DEFAULT_CAMERA_FPS  = 15;


    /**
     * -1 marks a volume scale or hardware support value that has not been determined yet, so a
     * real value must differ from -1.
     */
    public static final int MIC_VOLUMN_SCALE_UNKNOW                     = -1;
    public static final int HEADSET_MIC_VOLUMN_SCALE_UNKNOW             = -1;
    public static final int HW_SUPPORT_UNKNOWN                          = -1;

    public static final String DEFAULT_ENCODER_CODEC                    = "H264";
    public static final String DEFAULT_DECODER_CODEC                    = "H264";
    public static final boolean DEFAULT_HW_ACCELERATE                   = true;

    public static final boolean DEFAULT_NO_AUDIOPROCESS = false;

    /**
     * Bitrates carry no stated unit; the video start rate equals the maximum, so a stream starts
     * at its ceiling, with 30 as the floor.
     */
    public static final int DEFAULT_AUDIO_START_BITRATE                 = 64;
    public static final int DEFAULT_VIDEO_START_BITRATE                 = 1000;
    public static final int DEFAULT_VIDEO_MAX_BITRATE                   = 1000;
    public static final int DEFAULT_VIDEO_MIN_BITRATE                   = 30;
    /**
     * The default 640x480 frame is 4:3, while the QIJU variant below uses a 16:9 1280x720 frame
     * under the same 1000 cap.
     */
    public static final int DEFAULT_VIDEO_WIDTH                         = 640;
    public static final int DEFAULT_VIDEO_HEIGHT                        = 480;
    public static final int QIJU_VIDEO_MAX_BITRATE                      = 1000;
    public static final int QIJU_VIDEO_WIDTH                            = 1280;
    public static final int QIJU_VIDEO_HEIGHT                           = 720;


    /**
     * Group calls encode a smaller 320x240 frame than one-to-one calls, but their decoder bound is
     * a square 720x720.
     */
    public static final String DEFAULT_GROUP_ENCODER_CODEC              = "H264";
    public static final int DEFAULT_GROUP_ENCODER_WIDTH                 = 320;
    public static final int DEFAULT_GROUP_ENCODER_HEIGHT                = 240;

    public static final int DEFAULT_GROUP_DECODER_WIDTH                 = 720;
    public static final int DEFAULT_GROUP_DECODER_HEIGHT                = 720;
    public static final String DEFAULT_GROUP_DECODER_CODEC              = "H264";

    public static final int GROUPCALL_RETRY_MAX_TIMES                   = 3;            //多人通话自动重连的最大次数


    /**
     * JSON manifest of native library releases, listed newest first by versionCode (20600, 20512,
     * 20000); each entry gives version name, file size, checksum, download URL and supported ABIs.
     * The first entry's versionName equals SO_LIBRARY_VERSION below.
     */
    public static final String SO_LIBRARY_CDN_URL_JSON =
            "{\n"
            + "  \"projectInfo\": {\n"
            + "    \"platform\": \"Android\",\n"
            + "    \"packageName\": \"com.renvaza\",\n"
            + "    \"title\": \"Hydra\",\n"
            + "    \"repo\": \"empty\",\n"
            + "    \"developers\": [],\n"
            + "    \"description\": \"Hydra SDK so库发布\",\n"
            + "    \"offline_groups\": [],\n"
            + "    \"risk_groups\": []\n"
            + "  },\n"
            + "  \"releases\": [\n"
            + "    {\n"
            + "      \"pkgInfo\": {\n"
            + "        \"versionCode\": 20600,\n"
            + "        \"versionName\": \"2.6.0\",\n"
            + "        \"fileSize\": 4688096,\n"
            + "        \"checksum\": \"57988f3ad0c64617c3d24cf5d18ec66a45b1d9c4da391028d647c71e0d591383\",\n"
            + "        \"installerURL\": \"http://release.vendor.example/apks/releases/20171204/57988f3ad0c64617c3d24cf5d18ec66a45b1d9c4da391028d647c71e0d591383libjingle_peerconnection_so.so\",\n"
            + "        \"releaseNote\": \"2.6.0\",\n"
            + "        \"support_abis\": [\n"
            + "          \"armeabi\"\n"
            + "        ],\n"
            + "        \"groups\": []\n"
            + "      }\n"
            + "    },\n"
            + "    {\n"
            + "      \"pkgInfo\": {\n"
            + "        \"versionCode\": 20512,\n"
            + "        \"versionName\": \"2.5.12\",\n"
            + "        \"fileSize\": 3670160,\n"
            + "        \"checksum\": \"e827454073c19dd7934cad48bb947c7c868137de8fd0b85aa22d9b29cdf12195\",\n"
            + "        \"installerURL\": \"http://release.vendor.example/apks/releases/20171122/e827454073c19dd7934cad48bb947c7c868137de8fd0b85aa22d9b29cdf12195libjingle_peerconnection_so.so\",\n"
            + "        \"releaseNote\": \"2.5.12\",\n"
            + "        \"support_abis\": [\n"
            + "          \"armeabi\"\n"
            + "        ],\n"
            + "        \"groups\": []\n"
            + "      }\n"
            + "    },\n"
            + "    {\n"
            + "      \"pkgInfo\": {\n"
            + "        \"versionCode\": 20000,\n"
            + "        \"versionName\": \"2.5.11\",\n"
            + "        \"fileSize\": 3670160,\n"
            + "        \"checksum\": \"a196a8a832df2e8cf27128966189383a3c07f5fbab4fb9cd61d2dbb760e44c63\",\n"
            + "        \"installerURL\": \"http://release.vendor.example/apks/releases/20171024/a196a8a832df2e8cf27128966189383a3c07f5fbab4fb9cd61d2dbb760e44c63libjingle_peerconnection_so.so\",\n"
            + "        \"releaseNote\": \"2.5.11\",\n"
            + "        \"support_abis\": [\n"
            + "          \"armeabi-v7a\"\n"
            + "        ],\n"
            + "        \"groups\": []\n"
            + "      }\n"
            + "    }\n"
            + "  ],\n"
            + "  \"client_groups\": []\n"
            + "}";

    //SO库版本号
    public static final String SO_LIBRARY_VERSION = "2.6.0";

}
