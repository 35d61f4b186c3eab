package com.iqiyi.videoar.video_ar_sdk.capture;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder fed through an input Surface (the renderer draws the recorded frames into it),
 * written as MP4. The sound track is a background audio file when one is given, else the mic
 * (AAC) when asked for; mic sound is only taken at speed 1, since it cannot be time-stretched.
 * Timestamps start at construction, leave out paused time and are divided by the speed, so a
 * speed of 2 plays back twice as fast.
 */
public class VideoEncoder {
    private static final String VIDEO_MIME = "video/avc";
    private static final String AUDIO_MIME = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int AUDIO_BITRATE = 64000;
    private static final long TIMEOUT_US = 10000;

    public interface EncoderMessageListener {
        void onMessage(String message);
    }

    private final File file;
    private final float speed;
    private final long startTimeUs = System.nanoTime() / 1000;
    private final Object muxerLock = new Object();
    private MediaMuxer muxer;
    private boolean muxerStarted = false;
    /** Encoder tracks still to be added before the muxer can start. */
    private int pendingTracks = 0;
    private int videoTrack = -1;
    private int micTrack = -1;
    private int bgmTrack = -1;
    private MediaCodec videoCodec;
    private Surface inputSurface;
    private MediaCodec audioCodec;
    private AudioRecord audioRecord;
    private int audioBufferSize;
    private MediaExtractor bgmExtractor;
    private Thread videoThread;
    private Thread audioThread;
    private volatile boolean stopping = false;
    private volatile boolean paused = false;
    private long pauseStartUs;
    private volatile long pausedTotalUs = 0;
    private volatile long lastVideoPtsUs = 0;
    private long lastMicPtsUs = 0;
    private volatile EncoderMessageListener listener;

    /**
     * keyFrameInterval is the I-frame interval in seconds (0: every frame is a key frame);
     * rotation (degrees, a multiple of 90) goes into the file as its orientation hint.
     */
    public VideoEncoder(int width, int height, int bitrate, File file, float speed, boolean recordAudio, int frameRate, int keyFrameInterval, String audioFile, int rotation) throws IOException {
        this.file = file;
        this.speed = speed > 0 ? speed : 1.0f;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate > 0 ? frameRate : 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, Math.max(keyFrameInterval, 0));
            videoCodec = MediaCodec.createEncoderByType(VIDEO_MIME);
            videoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = videoCodec.createInputSurface();

            muxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (rotation % 90 == 0) {
                muxer.setOrientationHint((rotation % 360 + 360) % 360);
            }
            pendingTracks = 1;

            if (audioFile != null && !audioFile.isEmpty() && new File(audioFile).exists()) {
                openBackgroundTrack(audioFile);
            } else if (recordAudio && this.speed == 1.0f) {
                try {
                    openMic();
                } catch (Exception e) {
                    // Without a working mic the video is recorded silent.
                    e.printStackTrace();
                    releaseMic();
                }
            }

            videoCodec.start();
            if (audioCodec != null) {
                audioCodec.start();
            }
        } catch (IOException | RuntimeException e) {
            release();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }

        videoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                drainVideo();
            }
        }, "VideoEncoder-video");
        videoThread.start();
        if (audioCodec != null) {
            audioThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    recordMic();
                }
            }, "VideoEncoder-audio");
            audioThread.start();
        }
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    public void setMessageListener(EncoderMessageListener listener) {
        this.listener = listener;
    }

    /**
     * Seconds of video written so far, on the played-back timeline.
     */
    public float getProgress() {
        return lastVideoPtsUs / 1000000f;
    }

    /**
     * While paused the encoder drops the frames drawn into its surface and the mic is read but
     * discarded; the paused time is left out of the timestamps. With notify, capture_paused or
     * capture_resumed is reported to the message listener.
     */
    public void setPaused(boolean paused, boolean notify) {
        synchronized (this) {
            if (this.paused == paused) {
                return;
            }
            long now = System.nanoTime() / 1000;
            if (paused) {
                pauseStartUs = now;
            } else {
                pausedTotalUs += now - pauseStartUs;
            }
            this.paused = paused;
            if (!stopping && videoCodec != null) {
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_SUSPEND, paused ? 1 : 0);
                videoCodec.setParameters(params);
            }
        }
        if (notify) {
            sendMessage("{\"" + (paused ? "capture_paused" : "capture_resumed") + "\":\"" + file.getAbsolutePath() + "\"}");
        }
    }

    /**
     * Ends both streams, waits for their last samples, adds the background track up to the video's
     * length and finishes the file.
     */
    public void stop() {
        if (stopping) {
            return;
        }
        stopping = true;
        try {
            videoCodec.signalEndOfInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        join(videoThread);
        join(audioThread);
        synchronized (muxerLock) {
            if (muxerStarted) {
                try {
                    if (bgmExtractor != null) {
                        copyBackgroundTrack();
                    }
                    muxer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage("{\"capture_error\":\"" + file.getAbsolutePath() + "\"}");
                }
                muxerStarted = false;
            }
            muxerLock.notifyAll();
        }
    }

    public void release() {
        stopping = true;
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (videoCodec != null) {
            try {
                videoCodec.stop();
            } catch (Exception ignored) {
            }
            videoCodec.release();
            videoCodec = null;
        }
        releaseMic();
        if (bgmExtractor != null) {
            bgmExtractor.release();
            bgmExtractor = null;
        }
        if (muxer != null) {
            try {
                muxer.release();
            } catch (Exception ignored) {
            }
            muxer = null;
        }
    }

    private void releaseMic() {
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (Exception ignored) {
            }
            audioRecord.release();
            audioRecord = null;
        }
        if (audioCodec != null) {
            try {
                audioCodec.stop();
            } catch (Exception ignored) {
            }
            audioCodec.release();
            audioCodec = null;
        }
    }

    private void openBackgroundTrack(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    bgmTrack = muxer.addTrack(format);
                    bgmExtractor = extractor;
                    return;
                }
            }
        } catch (Exception e) {
            // A file the muxer cannot take (no audio, or a codec MP4 does not hold) is left out.
            e.printStackTrace();
        }
        extractor.release();
    }

    private void openMic() throws IOException {
        audioBufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, audioBufferSize * 2);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return;
        }
        audioRecord = record;
        MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BITRATE);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, audioBufferSize);
        audioCodec = MediaCodec.createEncoderByType(AUDIO_MIME);
        audioCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        pendingTracks++;
    }

    private int addTrack(MediaFormat format) {
        synchronized (muxerLock) {
            int track = muxer.addTrack(format);
            if (--pendingTracks == 0) {
                muxer.start();
                muxerStarted = true;
                muxerLock.notifyAll();
            }
            return track;
        }
    }

    /** Waits until every track is in; false once stopping finds the muxer never started. */
    private boolean waitForMuxer() throws InterruptedException {
        synchronized (muxerLock) {
            while (!muxerStarted && !stopping) {
                muxerLock.wait(TIMEOUT_US / 1000);
            }
            return muxerStarted;
        }
    }

    private long outputTime(long rawUs) {
        return Math.max(0, (long) ((rawUs - startTimeUs - pausedTotalUs) / speed));
    }

    private void drainVideo() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int idleAfterStop = 0;
        try {
            while (true) {
                int index = videoCodec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    videoTrack = addTrack(videoCodec.getOutputFormat());
                    continue;
                }
                if (index < 0) {
                    // An encoder that never got a frame may never report the end of stream.
                    if (stopping && ++idleAfterStop > 100) {
                        break;
                    }
                    continue;
                }
                ByteBuffer data = videoCodec.getOutputBuffer(index);
                boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && waitForMuxer()) {
                    long pts = Math.max(outputTime(info.presentationTimeUs), lastVideoPtsUs);
                    info.presentationTimeUs = pts;
                    synchronized (muxerLock) {
                        muxer.writeSampleData(videoTrack, data, info);
                    }
                    lastVideoPtsUs = pts;
                }
                videoCodec.releaseOutputBuffer(index, false);
                if (end) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage("{\"capture_error\":\"" + file.getAbsolutePath() + "\"}");
        }
    }

    private void recordMic() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        byte[] pcm = new byte[audioBufferSize];
        boolean inputDone = false;
        try {
            audioRecord.startRecording();
            while (true) {
                if (!inputDone) {
                    int read = audioRecord.read(pcm, 0, pcm.length);
                    long now = System.nanoTime() / 1000;
                    if (stopping || (read > 0 && !paused)) {
                        int in = audioCodec.dequeueInputBuffer(TIMEOUT_US);
                        if (in >= 0) {
                            if (stopping) {
                                audioCodec.queueInputBuffer(in, 0, 0, now, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputDone = true;
                            } else {
                                ByteBuffer buffer = audioCodec.getInputBuffer(in);
                                buffer.clear();
                                int size = Math.min(read, buffer.remaining());
                                buffer.put(pcm, 0, size);
                                audioCodec.queueInputBuffer(in, 0, size, now, 0);
                            }
                        }
                    }
                }

                int index = audioCodec.dequeueOutputBuffer(info, inputDone ? TIMEOUT_US : 0);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    micTrack = addTrack(audioCodec.getOutputFormat());
                } else if (index >= 0) {
                    ByteBuffer data = audioCodec.getOutputBuffer(index);
                    boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && waitForMuxer()) {
                        long pts = Math.max(outputTime(info.presentationTimeUs), lastMicPtsUs);
                        info.presentationTimeUs = pts;
                        synchronized (muxerLock) {
                            muxer.writeSampleData(micTrack, data, info);
                        }
                        lastMicPtsUs = pts;
                    }
                    audioCodec.releaseOutputBuffer(index, false);
                    if (end) {
                        break;
                    }
                } else if (inputDone && !muxerStarted) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage("{\"capture_error\":\"" + file.getAbsolutePath() + "\"}");
        } finally {
            try {
                audioRecord.stop();
            } catch (Exception ignored) {
            }
        }
    }

    /** Called under muxerLock: the background samples that fall within the video's length. */
    private void copyBackgroundTrack() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        ByteBuffer buffer = ByteBuffer.allocate(1 << 18);
        while (true) {
            int size = bgmExtractor.readSampleData(buffer, 0);
            long time = bgmExtractor.getSampleTime();
            if (size < 0 || time > lastVideoPtsUs) {
                break;
            }
            int flags = (bgmExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            info.set(0, size, time, flags);
            muxer.writeSampleData(bgmTrack, buffer, info);
            bgmExtractor.advance();
        }
    }

    private void sendMessage(String message) {
        EncoderMessageListener l = listener;
        if (l != null) {
            l.onMessage(message);
        }
    }

    private static void join(Thread thread) {
        if (thread == null) {
            return;
        }
        try {
            thread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
