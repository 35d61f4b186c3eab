/*
 * Fetches per-device video codec and audio processing settings from a web service, stores them in
 * preferences, and pushes them into the WebRTC encoder, decoder and audio manager. queryMediaInfo
 * starts from createDefaultMediaInfo's values and overwrites them from the JSON reply.
 * saveMediaInfo writes the result under fixed keys, and applyHardwareCapabilities later reads
 * those keys back through the getters and sets the static WebRTC switches. The order matters:
 * apply takes only a Context and reads preferences, so fetched settings take effect only after
 * saveMediaInfo has run. Each getter falls back to a fixed default when its key has never been
 * written.
 */
package com.renvaza.media;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.renvaza.api.RTCConfig;
import com.renvaza.common.log4j.LogUtil;
import com.renvaza.common.utils.HttpUtils;
import com.renvaza.common.utils.PPPrefHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaCodecVideoDecoder;
import org.webrtc.MediaCodecVideoEncoder;
import org.webrtc.voiceengine.WebRtcAudioManager;

public class MediaUtils {

    /**
     * 初始化前的默认音视频参数
     *
     * @return mediaInfo 默认音视频参数
     */
    private static MediaInfo createDefaultMediaInfo() {
        // Every flag and scale starts at -1. Any field the server reply does not overwrite keeps
        // -1, and saveMediaInfo stores that -1 as it is.
        MediaInfo mediaInfo = new MediaInfo();

        // 设置默认的视频编解码参数
        VideoCodecParams v = new VideoCodecParams();
        v.encoderCodecName = "H264";
        v.encoderHWEnable = -1;
        v.decoderCodecName = "H264";
        v.decoderHWEnable = -1;

        v.groupEncoderCodecName = "H264";
        v.groupEncoderHWEnable = -1;
        // These group sizes, 320x240 for encoding and 720x720 for decoding, are what the caller
        // gets when the fetch fails. The encoder pair matches the fallbacks in
        // getGroupEncoderWidth and getGroupEncoderHeight.
        v.groupEncoderWidth = 320;
        v.groupEncoderHeight = 240;
        v.groupDecoderCodecName = "H264";
        v.groupDecoderHWEnable = -1;
        v.groupDecoderWidth = 720;
        v.groupDecoderHeight = 720;

        // 设置默认的音频处理参数
        AudioParams a = new AudioParams();
        a.enableHwAEC = -1;
        a.enableHwAGC = -1;
        a.enableHwNS = -1;
        a.micVolumeScale = -1;
        a.headsetMicVolumeScale = -1;

        mediaInfo.audio = a;
        mediaInfo.video = v;

        return mediaInfo;
    }

    /**
     * Always returns a non-null MediaInfo. On bad arguments, an empty reply, a non-200 code or a
     * parse error, it returns the defaults, or a partly overwritten copy if the error comes
     * midway.
     */
    public static MediaInfo queryMediaInfo(String deviceName, String apiLevel) {
        MediaInfo mediaInfo = createDefaultMediaInfo();
        // An empty device name or API level skips the request entirely and returns the defaults.
        if (TextUtils.isEmpty(deviceName)) {
            LogUtil.e("Sip", "MediaUtils", "getMediaInfo deviceName is empty");
            return mediaInfo;
        }
        if (TextUtils.isEmpty(apiLevel)) {
            LogUtil.e("Sip", "MediaUtils", "getMediaInfo apiLevel is empty");
            return mediaInfo;
        }

        // These three values become query parameters of the device info request.
        Map<String, String> data = new HashMap<String, String>();
        data.put("os", "Android");
        data.put("deviceName", deviceName);
        data.put("apiLevel", apiLevel);

        // 从网络获取默认的音视频编解码参数
        String url = HttpUtils.appendParams("http://devices.example/hydra/api/deviceInfo", data);
        // This call is synchronous. VideoInfoTask calls it from doInBackground, so it runs off the
        // UI thread there.
        String videoInfoStr = HttpUtils.getSync(url);
        LogUtil.d("Sip", "MediaUtils", "Request VideoInfo: " + url);

        // An empty or null reply leaves every default in place.
        if (!TextUtils.isEmpty(videoInfoStr)) {
            try {
                // 获得VIDEO结构体
                JSONObject object = new JSONObject(videoInfoStr);
                String code = object.getString("code");
                // Any code other than the string "200" keeps the defaults without logging.
                if (null != code && code.equals("200")) {
                    JSONObject dataObject = object.getJSONObject("data");
                    JSONObject video = dataObject.getJSONObject("video");
                    // Fields are assigned one key at a time. If, say, "groupEncoderWidth" is
                    // missing, getInt throws; the P2P values already read are kept, and every
                    // later field, including all audio ones, stays at -1.
                    mediaInfo.video.encoderCodecName = video.getString("encoderCodecName");
                    mediaInfo.video.encoderHWEnable = video.getInt("encoderHWEnable");
                    mediaInfo.video.decoderCodecName = video.getString("decoderCodecName");
                    mediaInfo.video.decoderHWEnable = video.getInt("decoderHWEnable");
                    LogUtil.d("Sip", "MediaUtils",
                            "P2P parameters: encoderCodec = " +
                                    mediaInfo.video.encoderCodecName +
                                    " encoderHWEnable = " + mediaInfo.video.encoderHWEnable +
                                    " decoderCodec = " + mediaInfo.video.decoderCodecName +
                                    " decoderHWEnable = " + mediaInfo.video.decoderHWEnable);

                    mediaInfo.video.groupEncoderCodecName = video.getString("groupEncoderCodecName");
                    mediaInfo.video.groupEncoderHWEnable = video.getInt("groupEncoderHWEnable");
                    mediaInfo.video.groupEncoderWidth = video.getInt("groupEncoderWidth");
                    mediaInfo.video.groupEncoderHeight = video.getInt("groupEncoderHeight");
                    LogUtil.d("Sip", "MediaUtils",
                            "GroupChat parameters: groupEncoderCodecName = " +
                                    mediaInfo.video.groupEncoderCodecName +
                                    " groupEncoderHWEnable = " + mediaInfo.video.groupEncoderHWEnable +
                                    " groupEncoderWidth = " + mediaInfo.video.groupEncoderWidth +
                                    " groupEncoderHeight = " + mediaInfo.video.groupEncoderHeight);

                    mediaInfo.video.groupDecoderCodecName = video.getString("groupDecoderCodecName");
                    mediaInfo.video.groupDecoderHWEnable = video.getInt("groupDecoderHWEnable");
                    mediaInfo.video.groupDecoderWidth = video.getInt("groupDecoderWidth");
                    mediaInfo.video.groupDecoderHeight = video.getInt("groupDecoderHeight");
                    LogUtil.d("Sip", "MediaUtils",
                            "GroupChat parameters: groupDecoderCodecName = " +
                                    mediaInfo.video.groupDecoderCodecName +
                                    " groupDecoderHWEnable = " + mediaInfo.video.groupDecoderHWEnable +
                                    " groupDecoderWidth = " + mediaInfo.video.groupDecoderWidth +
                                    " groupDecoderHeight = " + mediaInfo.video.groupDecoderHeight);

                    // 获得AUDIO结构体
                    JSONObject audio = dataObject.getJSONObject("audio");
                    mediaInfo.audio.enableHwAEC = audio.getInt("enableHwAEC");
                    mediaInfo.audio.enableHwAGC = audio.getInt("enableHwAGC");
                    mediaInfo.audio.enableHwNS = audio.getInt("enableHwNS");
                    mediaInfo.audio.micVolumeScale = audio.getInt("micVolumeScale");
                    mediaInfo.audio.headsetMicVolumeScale = audio.getInt("headsetMicVolumeScale");
                    LogUtil.d("Sip", "MediaUtils",
                            "Audio parameter enableHwAEC = " + mediaInfo.audio.enableHwAEC +
                                    " enableHwAGC = " + mediaInfo.audio.enableHwAGC +
                                    " enableHwNS = " + mediaInfo.audio.enableHwNS +
                                    " micVolumeScale = " + mediaInfo.audio.micVolumeScale +
                                    " headsetMicVolumeScale = " + mediaInfo.audio.headsetMicVolumeScale);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mediaInfo;
    }

    /**
     * Reads only stored preferences and sets process-wide static switches in the WebRTC classes,
     * so it affects every later encoder, decoder and audio session.
     */
    public static void applyHardwareCapabilities(Context context) {
        String encoderCodecName = getEncoderCodecName(context);
        String decoderCodecName = getDecoderCodecName(context);
        int encoderHWEnable = getEncoderHWEnable(context);
        int decoderHWEnable = getDecoderHWEnable(context);
        // 视频编解码相关参数设置
        if (encoderHWEnable == 0) {
            MediaCodecVideoEncoder.setEnableHwH264(encoderHWEnable);
            MediaCodecVideoEncoder.setEnableHwVP8(encoderHWEnable);
        } else {
            if (encoderCodecName.equals("H264")) {
                MediaCodecVideoEncoder.setEnableHwH264(encoderHWEnable);
            } else if (encoderCodecName.equals("VP8")) {
                MediaCodecVideoEncoder.setEnableHwVP8(encoderHWEnable);
            }
        }

        // Same rule as the encoder: 0 disables both hardware decoders, otherwise only the named
        // one gets the flag.
        if (decoderHWEnable == 0) {
            MediaCodecVideoDecoder.setEnableHwH264(decoderHWEnable);
            MediaCodecVideoDecoder.setEnableHwVP8(decoderHWEnable);
        } else {
            if (decoderCodecName.equals("H264")) {
                MediaCodecVideoDecoder.setEnableHwH264(decoderHWEnable);
            } else if (decoderCodecName.equals("VP8")) {
                MediaCodecVideoDecoder.setEnableHwVP8(decoderHWEnable);
            }
        }

        // 音频输入参数设置
        int enableHwAEC = getEnableHwAEC(context);
        int enableHwAGC = getEnableHwAGC(context);
        int enableHwNS = getEnableHwNS(context);
        int micVolumeScale = getMicVolumeScale(context);
        WebRtcAudioManager.setEnableHwAecSupport(enableHwAEC);
        WebRtcAudioManager.setEnableHwAgcSupport(enableHwAGC);
        WebRtcAudioManager.setEnableHwNsSupport(enableHwNS);
        // The RTCConfig scale wins unless it equals 1. For example, a config of 1 and a stored 3
        // gives 3, while a config of 2 gives 2 whatever is stored.
        WebRtcAudioManager.setMicVolumeScale(
                (RTCConfig.getInstance().getMicVolumeScale() != 1) ?
                        RTCConfig.getInstance().getMicVolumeScale() : micVolumeScale);
    }

    /**
     * 保存获取到的音视频编解码和音频处理参数
     *
     * @param mediaInfo 音视频编解码和音频处理参数
     **/
    public static void saveMediaInfo(Context context, MediaInfo mediaInfo) {
        // A null MediaInfo writes nothing, so earlier stored values stay.
        if (mediaInfo == null) {
            return;
        }

        // Key names here must match the ones the getters below read back, or
        // applyHardwareCapabilities will see only the defaults.
        VideoCodecParams v = mediaInfo.video;
        PPPrefHelper.putString(context, "encoderCodecName", v.getEncoderCodecName());
        PPPrefHelper.putInt(context, "encoderHWEnable", v.getEncoderHWEnable());
        PPPrefHelper.putString(context, "decoderCodecName", v.getDecoderCodecName());
        PPPrefHelper.putInt(context, "decoderHWEnable", v.getDecoderHWEnable());

        PPPrefHelper.putString(context, "groupEncoderCodecName", v.getGroupEncoderCodecName());
        PPPrefHelper.putInt(context, "groupEncoderHWEnable", v.getGroupEncoderHWEnable());
        PPPrefHelper.putInt(context, "groupEncoderWidth", v.getGroupEncoderWidth());
        PPPrefHelper.putInt(context, "groupEncoderHeight", v.getGroupEncoderHeight());
        PPPrefHelper.putString(context, "groupDecoderCodecName", v.getGroupDecoderCodecName());
        PPPrefHelper.putInt(context, "groupDecoderHWEnable", v.getGroupDecoderHWEnable());
        PPPrefHelper.putInt(context, "groupDecoderWidth", v.getGroupDecoderWidth());
        PPPrefHelper.putInt(context, "groupDecoderHeight", v.getGroupDecoderHeight());

        AudioParams a = mediaInfo.audio;
        PPPrefHelper.putInt(context, "enableHwAEC", a.enableHwAEC);
        PPPrefHelper.putInt(context, "enableHwAGC", a.enableHwAGC);
        PPPrefHelper.putInt(context, "enableHwNS", a.enableHwNS);
        PPPrefHelper.putInt(context, "micVolumeScale", a.micVolumeScale);
        PPPrefHelper.putInt(context, "headsetMicVolumeScale", a.headsetMicVolumeScale);
    }

    /**
     * Acts only when hwAccel is 0, and any non-zero value does nothing. "VP8" disables the VP8
     * hardware pair. Every other codec value, including null, disables the H264 pair, in both the
     * decoder and the encoder.
     */
    public static void applyCodecFallback(String codec, int hwAccel) {
        if (hwAccel == 0) {
            if (TextUtils.equals(codec, "VP8")) {
                MediaCodecVideoDecoder.setEnableHwVP8(0);
                MediaCodecVideoEncoder.setEnableHwVP8(0);
            } else {
                MediaCodecVideoDecoder.setEnableHwH264(0);
                MediaCodecVideoEncoder.setEnableHwH264(0);
            }
        }
    }

    public static int getEnableHwAEC(Context context) {
        // Defaults to 0 when unset. The same rule holds for AGC and NS below.
        return PPPrefHelper.getInt(context, "enableHwAEC", 0);
    }

    public static int getEnableHwAGC(Context context) {
        return PPPrefHelper.getInt(context, "enableHwAGC", 0);
    }

    public static int getEnableHwNS(Context context) {
        return PPPrefHelper.getInt(context, "enableHwNS", 0);
    }

    public static int getMicVolumeScale(Context context) {
        // Defaults to 1 when unset, which applyHardwareCapabilities passes through only if
        // RTCConfig also reports 1.
        return PPPrefHelper.getInt(context, "micVolumeScale", 1);
    }

    public static String getEncoderCodecName(Context context) {
        return PPPrefHelper.getString(context, "encoderCodecName", "H264");
    }

    public static String getDecoderCodecName(Context context) {
        return PPPrefHelper.getString(context, "decoderCodecName", "H264");
    }

    public static int getEncoderHWEnable(Context context) {
        // With no stored value, a listed model such as "OPPO R7" gets 0 and hardware is disabled
        // for both codecs. Any unlisted model gets -1, which enables nothing by itself and is
        // handed to the named codec.
        return PPPrefHelper.getInt(context, "encoderHWEnable", HardwareModelTable.getHwEnable(Build.MODEL));
    }

    public static int getDecoderHWEnable(Context context) {
        return PPPrefHelper.getInt(context, "decoderHWEnable", HardwareModelTable.getHwEnable(Build.MODEL));
    }

    public static String getGroupEncoderCodecName(Context context) {
        return PPPrefHelper.getString(context, "groupEncoderCodecName", "H264");
    }

    public static int getGroupEncoderWidth(Context context) {
        return PPPrefHelper.getInt(context, "groupEncoderWidth", 320);
    }

    public static int getGroupEncoderHeight(Context context) {
        return PPPrefHelper.getInt(context, "groupEncoderHeight", 240);
    }

    public static String getGroupDecoderCodecName(Context context) {
        return PPPrefHelper.getString(context, "groupDecoderCodecName", "H264");
    }
}
