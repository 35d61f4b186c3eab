package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.PathProvider;

import java.io.File;

/**
 * The hold-to-talk recorder shown over the chat. A press starts recording an AMR file in the voice
 * folder; sliding above the button and releasing drops it; releasing on the button ends it and
 * hands the file and its length in seconds to the callback. Recordings under a second are dropped.
 */
public class EaseVoiceRecorderView extends LinearLayout {

    public interface RecordCallback {
        void onRecordComplete(String name, int length);
    }

    private final TextView hintView;
    private MediaRecorder recorder;
    private File voiceFile;
    private long startTime;
    private boolean recording;

    public EaseVoiceRecorderView(Context context) {
        this(context, null);
    }

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        hintView = new TextView(context);
        hintView.setTextColor(Color.WHITE);
        hintView.setGravity(Gravity.CENTER);
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    /**
     * Drives the recorder from the touches of the hold-to-talk button.
     *
     * @return true while the touch belongs to a recording
     */
    public boolean handleTouch(View v, MotionEvent event, RecordCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                try {
                    startRecording();
                } catch (Exception e) {
                    v.setPressed(false);
                    discardRecording();
                    Toast.makeText(getContext(), "录音失败，请重试", Toast.LENGTH_SHORT).show();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                hintView.setText(event.getY() < 0 ? R.string.up_cancel : R.string.press_speek);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (event.getY() < 0) {
                    discardRecording();
                } else {
                    int length = stopRecording();
                    if (length > 0) {
                        callback.onRecordComplete(voiceFile.getAbsolutePath(), length);
                    } else if (length == 0) {
                        Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            default:
                discardRecording();
                return false;
        }
    }

    /** Shown in the last seconds of the 60 a recording may last. */
    public void setRecordingHint(int secondsLeft) {
        hintView.setText("还可以说" + secondsLeft + "秒");
    }

    private void startRecording() throws Exception {
        discardRecording();
        voiceFile = new File(PathProvider.getInstance().getVoiceDir(), System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(voiceFile.getAbsolutePath());
        recorder.prepare();
        recorder.start();
        recording = true;
        startTime = System.currentTimeMillis();
        hintView.setText(R.string.press_speek);
        setVisibility(VISIBLE);
    }

    /** @return the length in whole seconds, 0 when too short (the file is dropped), -1 when not recording */
    private int stopRecording() {
        if (!recording) {
            return -1;
        }
        releaseRecorder();
        setVisibility(GONE);
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        if (seconds <= 0 && voiceFile != null) {
            voiceFile.delete();
        }
        return Math.max(seconds, 0);
    }

    private void discardRecording() {
        if (recording) {
            releaseRecorder();
            if (voiceFile != null) {
                voiceFile.delete();
            }
        }
        setVisibility(GONE);
    }

    private void releaseRecorder() {
        recording = false;
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception ignored) {
                // stop() throws when nothing was recorded yet
            }
            recorder.release();
            recorder = null;
        }
    }
}
