/*
 * Vibrates and plays the default notification sound for an incoming IMMessage. The alert is
 * skipped when notifications are disabled, when the message's chat room matches the ignored id,
 * within one second of the previous attempt, or when the ringer is silent. The ringtone is fetched
 * once and reused. On devices whose manufacturer contains "samsung", a helper thread stops it
 * after three seconds.
 */
package com.hyphenate.easeui.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import com.iqiyi.cola.chatsdk.IMMessage;

public class MessageNotifier {
    private Context context;
    private Vibrator vibrator;
    private AudioManager audioManager;

    private Ringtone ringtone = null;

    /**
     * 忽略消息通知などを行う対象のオブジェクト.
     */
    protected Long ignoredId = 0L;
    protected boolean enabled = true;

    /**
     * コンストラクタ
     */
    public MessageNotifier(final Context context) {
        this.context = context;
        // With a null context, audioManager and vibrator stay null, so the silent-mode check and
        // the vibration are both skipped.
        if (this.context != null) {
            audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    /**
     * 音を出す動きを無効に
     */
    public void disable() {
        this.enabled = false;
    }

    /**
     * 音を出す動きを有効に
     */
    public void enable() {
        this.enabled = true;
    }

    /**
     * idにあたるチャットルームの新しいメッセージ通知は無視される
     * @param id
     */
    public void setIgnoredId(Long id) {
        // The id must not be null, because playForMessage unboxes it outside the try block.
        this.ignoredId = id;
    }

    /**
     * 無視対象のチャットルームIDを初期化する
     */
    public void resetIgnoredId() {
        // Resetting to 0 means messages whose chat room id is 0 are still ignored.
        ignoredId = 0L;
    }

    /**
     * Holds the time of the last attempt. It is stamped before the silent-mode check, so a
     * suppressed attempt also starts the one-second window. For example, messages at 0, 500 and
     * 1200 ms: the first alerts, the second is dropped and the third alerts.
     */
    private long lastPlayTime;

    /**
     * playForMessage message 新規メッセージを込めて判断し再生する
     *
     * @param message
     */
    public void playForMessage(IMMessage message) {
        if (message.getChatRoomId() == ignoredId.longValue() || !enabled) {
            return;
        }
        if (System.currentTimeMillis() - lastPlayTime < 1000) {
            return;
        }
        try {
            lastPlayTime = System.currentTimeMillis();
            final AudioManager audioManager = this.audioManager;
            if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                return;
            }
            // The pattern waits 0 ms, vibrates 180 ms, pauses 80 ms and vibrates 120 ms. A repeat
            // index of -1 plays it once.
            long[] pattern = {0, 180, 80, 120};
            final Vibrator vibrator = this.vibrator;
            if (vibrator != null) {
                vibrator.vibrate(pattern, -1);
            }
            // If no ringtone can be obtained, the method returns after vibrating, and the lookup
            // is tried again on the next message.
            if (ringtone == null) {
                Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                ringtone = RingtoneManager.getRingtone(this.context, notificationUri);
                if (ringtone == null) {
                    return;
                }
            }
            // A ringtone that is already playing is left alone, so close messages do not restart
            // the sound.
            if (!ringtone.isPlaying()) {
                String vendor = Build.MANUFACTURER;
                ringtone.play();
                if (vendor != null && vendor.toLowerCase().contains("samsung")) {
                    Thread ctlThread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                                if (ringtone.isPlaying()) ringtone.stop();
                            } catch (Exception ignored) {}
                        }
                    };
                    ctlThread.start();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
