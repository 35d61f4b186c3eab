/*
 * Holds the statistics for one audio or video track. Counter-like fields such as bytes and packets
 * keep only the latest string sample. Rtt, frame rate and the delay fields are running means
 * updated from the sample counts, and a VarianceUtils instance tracks frame-rate variance. The
 * empty flag starts true and turns false once any sample or candidate pair is recorded.
 */
package com.renvaza.pingback;

import com.renvaza.utils.VarianceUtils;

/**
 * 描述：针对一个视音频流的统计数据 内部用平均数代替总和
 **/
public class MediaTrackStats {

    // 媒体类型 1 sound ；0 video
    public String trackType;
    // 发包
    public String bytesSent;
    public String packetsSent;
    public String packetsLostSent;
    public String nacksReceived;
    public String plisReceived;
    public float rtt;
    public String sendCodecName;
    // 收包
    public String bytesReceived;
    public String packetsReceived;
    public String packetsLostReceived;
    public String nacksSent;
    public String plisSent;
    // 延迟
    public float currentDelayMs;
    public float renderDelayMs;
    public float jitterBufferMs;
    public String recvCodecName;
    // 帧率
    public int frameRate;
    /**
     * Unrounded running mean of frame rate; frameRate holds its rounded value, so rounding error
     * does not build up across samples.
     */
    private float frameRateMean;

    /**
     * Cleared by addSendSample, addReceiveSample or setCandidateTypes.
     */
    private boolean empty;

    // 方差
    private VarianceUtils varianceTracker;
    public double runningVariance;

    /**
     *  => 记录流类型信息
     *  => 初始化方差数据结构
     */
    public MediaTrackStats(String trackType) {
        this.trackType = trackType;
        // reset creates a new variance tracker, so calling it before the tracker exists is
        // fine. trackType must be non-null, because reset calls equals on it.
        reset(this.trackType);
        this.varianceTracker = new VarianceUtils();
        empty = true;
    }

    /**
     * Sets counters to "0" and means and both sample counts to zero. It picks default codec names:
     * track type "1" maps to opus, and anything else maps to H264.
     */
    public void reset(String trackType) {
        bytesSent= "0";
        packetsSent= "0";
        packetsLostSent= "0";
        nacksReceived= "0";
        plisReceived= "0";
        rtt = 0f;
        sendCodecName=trackType.equals("1") ? "opus" : "H264";

        bytesReceived= "0";
        packetsReceived= "0";
        packetsLostReceived= "0";
        nacksSent= "0";
        plisSent= "0";

        currentDelayMs = 0f;
        renderDelayMs = 0f;
        jitterBufferMs = 0f;
        recvCodecName=trackType.equals("1") ? "opus" : "H264";
        frameRate=0;
        frameRateMean = 0f;
        runningVariance=0;
        audioSampleCount = 0;
        videoSampleCount = 0;
        varianceTracker = new VarianceUtils();
        // reset leaves empty as it is.
        localCandidateType="local";
        remoteCandidateType="local";
    }

    //另存类型
    public String localCandidateType;
    public String remoteCandidateType;
    /**
     * Stores the given types as passed, including null, and marks the stats non-empty.
     */
    public void setCandidateTypes(String localCandidateType, String remoteCandidateType) {
        this.localCandidateType = localCandidateType;
        this.remoteCandidateType = remoteCandidateType;
        empty = false;
    }

    /**
     *  => 更新已经发送的多媒体信息
     *  => 计算平均往返时延
     */
    public static String defaultValue="0";
    /**
     * audioSampleCount counts only parsed rtt samples in addSendSample, and videoSampleCount
     * counts only parsed samples in addReceiveSample, whatever the track type.
     */
    public int audioSampleCount = 0, videoSampleCount = 0;
    public void addSendSample(String bytesSent,
                        String packetsSent,
                        String packetsLostSent,
                        String nacksReceived,
                        String plisReceived,
                        String rtt,
                        String sendCodecName) {
        // Counters are copied as given, even null, and replace the previous values rather than
        // adding to them.
        this.bytesSent = bytesSent;
        this.packetsSent = packetsSent;
        this.packetsLostSent = packetsLostSent;
        this.nacksReceived = nacksReceived;
        this.plisReceived = plisReceived;
        this.sendCodecName = sendCodecName;

        // Incremental mean: with rtt 40 after one sample and a new rtt of 60, rtt becomes
        // (40*1+60)/2 = 50 and the count becomes 2. A null or non-numeric rtt throws
        // NumberFormatException and leaves both unchanged.
        try {
            long newRtt = Long.parseLong(rtt);
            this.rtt = (this.rtt * audioSampleCount + newRtt) / (audioSampleCount + 1);
            audioSampleCount++;
        } catch (NumberFormatException e) {
            // Ignored.
        }

        empty = false;
    }

    /**
     *  => 更新已经接收的多媒体信息
     *  => 计算方差并更新
     */
    public void addReceiveSample(String bytesReceived,
                           String packetsReceived,
                           String packetsLostReceived,
                           String nacksSent,
                           String plisSent,
                           String frameRate,
                           String currentDelayMs,
                           String renderDelayMs,
                           String jitterBufferMs,
                           String recvCodecName) {

        this.bytesReceived = bytesReceived;
        this.packetsReceived = packetsReceived;
        this.packetsLostReceived = packetsLostReceived;
        this.nacksSent = nacksSent;
        this.plisSent = plisSent;
        this.recvCodecName = recvCodecName;

        // All four values must parse before any mean changes; one null or non-numeric field skips
        // the whole update, including the variance and the count.
        try {
            int currentFrameRate = Integer.parseInt(frameRate);
            long currentMediaDelayMs = Long.parseLong(currentDelayMs);
            long currentMediaRenderDelayMs = Long.parseLong(renderDelayMs);
            long currentJitterBufferMs = Long.parseLong(jitterBufferMs);

            // The mean is kept as a float and rounded into frameRate.
            frameRateMean = (frameRateMean * videoSampleCount + currentFrameRate) / (videoSampleCount + 1);
            this.frameRate = Math.round(frameRateMean);

            // The variance tracker is fed the raw frame rate of this sample, not the mean.
            varianceTracker.addSample(currentFrameRate);
            runningVariance = varianceTracker.getRunningVariance();

            // The delay means share videoSampleCount with frameRateMean, so all stay averaged over
            // the same samples; delays of 100 then 120 give 110.
            this.currentDelayMs = (this.currentDelayMs * videoSampleCount + currentMediaDelayMs) / (videoSampleCount + 1);
            this.renderDelayMs = (this.renderDelayMs * videoSampleCount + currentMediaRenderDelayMs) / (videoSampleCount + 1);
            this.jitterBufferMs = (this.jitterBufferMs * videoSampleCount + currentJitterBufferMs) / (videoSampleCount + 1);

            videoSampleCount++;
        } catch (NumberFormatException e) {
            // Ignored.
        }

        // Marks the stats non-empty even when parsing failed.
        empty = false;
    }

    /**
     *  => 是否有数据
     */
    public boolean isEmpty() {
        return empty;
    }
}
