/*
 * Fetches device media settings in the background, then applies any client-chosen hardware codec
 * flags on top of them. On the UI thread it stores the result and applies it to WebRTC only when
 * no call manager exists. doInBackground fills mediaInfo, and onPostExecute reads that shared
 * field afterwards.
 */
package com.renvaza.media;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.renvaza.api.RTCManagerContainer;

public class VideoInfoTask extends AsyncTask<String, Integer, Integer> {
    private Context context;
    /**
     * -1 leaves the server's choice alone. Any other value is written as the hardware flag for
     * both directions of peer video.
     */
    private int peerVideoHardwareCodec;
    private int groupVideoHardwareCodec;
    MediaInfo mediaInfo = null;

    public VideoInfoTask(Context context, int peerVideoHardwareCodec, int groupVideoHardwareCodec) {
        this.context = context;
        this.peerVideoHardwareCodec = peerVideoHardwareCodec;
        this.groupVideoHardwareCodec = groupVideoHardwareCodec;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Never null, because queryMediaInfo returns defaults on any failure, so the overrides
        // below can write fields directly.
        mediaInfo = MediaUtils.queryMediaInfo(Build.MODEL, Integer.toString(Build.VERSION.SDK_INT));

        // -1 表示客户端未指定
        if (this.peerVideoHardwareCodec != -1) {
            Log.d("VideoInfoTask", "peerVideoHardwareCodec is specified by client explicitly: "+peerVideoHardwareCodec);
            // A client override also forces the codec name to H264. A server-chosen VP8 is
            // replaced, and applyHardwareCapabilities then targets the H264 switches.
            mediaInfo.video.decoderCodecName = "H264";
            mediaInfo.video.decoderHWEnable = this.peerVideoHardwareCodec;
            mediaInfo.video.encoderCodecName = "H264";
            mediaInfo.video.encoderHWEnable = this.peerVideoHardwareCodec;
        }

        if (this.groupVideoHardwareCodec != -1) {
            Log.d("VideoInfoTask", "groupVideoHardwareCodec is specified by client explicitly: "+groupVideoHardwareCodec);
            mediaInfo.video.groupDecoderCodecName = "H264";
            mediaInfo.video.groupDecoderHWEnable = this.groupVideoHardwareCodec;
            mediaInfo.video.groupEncoderCodecName = "H264";
            mediaInfo.video.groupEncoderHWEnable = this.groupVideoHardwareCodec;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The settings are stored even during a call, so they take effect at the next
        // applyHardwareCapabilities run.
        MediaUtils.saveMediaInfo(context, mediaInfo);
        // All three managers must be null. Changing the static codec switches while any call
        // manager exists is skipped.
        if(RTCManagerContainer.getInstance().getPeerManager() == null && RTCManagerContainer.getInstance().getGroupManager() == null && RTCManagerContainer.getInstance().getPeerCallGroupSipManager() == null){
            MediaUtils.applyHardwareCapabilities(context);
        }else{
            Log.d("VideoInfoTask", "Stop setHardwareCapabilities, in call now.");
        }
    }
}
