/*
 * Plays voice messages through one shared MediaPlayer, one at a time. play stops any current
 * playback, records the message id and listener, routes audio to speaker or earpiece from the
 * settings provider, and reads the file path from the message's JSON content. It then prepares
 * synchronously and starts. Natural completion, stop and a failed load each reset the player, set
 * audio mode back to normal and call the caller's listener.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.google.gson.Gson;
import com.hyphenate.easeui.EaseAccountManager;
import com.iqiyi.cola.chatsdk.api.model.ChatFileItem;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;

import java.io.IOException;

public class VoicePlayer {

    private static VoicePlayer instance;
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnCompletionListener completionListener;
    private String playingMessageId;
    private Gson gson = new Gson();

    private AudioManager audioManager;

    private VoicePlayer(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Lazily creates the single instance under a class lock; later calls ignore their context.
     */
    public static VoicePlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (VoicePlayer.class) {
                if (instance == null) {
                    instance = new VoicePlayer(context);
                }
            }
        }
        return instance;
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Cleared only on natural completion or a failed load, so it stays set after a direct stop().
     */
    public String getPlayingMessageId() {
        return playingMessageId;
    }

    public void play(ChatMessageInfo message, MediaPlayer.OnCompletionListener completionListener) {
        if (mediaPlayer.isPlaying()) {
            // Stopping before the listener is replaced means the previous caller's listener gets
            // notified.
            stop();
        }
        playingMessageId = String.valueOf(message.getUniqueId());
        this.completionListener = completionListener;
        try {
            // 配置音频输出模式为听筒或扬声器
            configureAudioRoute();

            ChatFileItem chatFileItem = new Gson().fromJson(message.getContent(), ChatFileItem.class);
            // The message content is JSON whose file path becomes the data source.
            mediaPlayer.setDataSource(chatFileItem.getFilepath());
            // prepare blocks until the file is ready; an IOException goes to the catch, which
            // undoes the setup.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // stop() calls the caller's listener, and only then are the id and listener
                    // cleared.
                    stop();
                    playingMessageId = null;
                    VoicePlayer.this.completionListener = null;
                }
            });
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            // reset returns the player to the idle state so the next play can set a new data
            // source; the listener is told, as on completion.
            mediaPlayer.reset();
            audioManager.setMode(AudioManager.MODE_NORMAL);
            if (this.completionListener != null) {
                this.completionListener.onCompletion(mediaPlayer);
            }
            playingMessageId = null;
            this.completionListener = null;
        }
    }


    public void stop() {
        mediaPlayer.stop();
        // reset after stop is what lets the next play call setDataSource again. Neither the
        // listener nor the id is cleared here.
        mediaPlayer.reset();
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (completionListener != null) {
            completionListener.onCompletion(mediaPlayer);
        }
    }


    // 配置音频输出模式为听筒或扬声器
    private void configureAudioRoute() {
        // The stream type is chosen here, before setDataSource and prepare run in play.
        if (EaseAccountManager.getInstance().getSettingsProvider().isSpeakerOpened()) { // 扬声器
            // 开启扬声器
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        } else { // 听筒
            // 开启听筒
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
    }

}
