package org.bradarex.apprtc;

import android.content.Context;
import android.media.AudioManager;

import com.renvaza.bean.AudioDevice;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Routes call audio on the device's AudioManager: the speakerphone or the earpiece (the wired headset when
 * one is plugged in), the microphone mute, and the audio mode (voice-call mode for VoIP, normal mode for media
 * playback). Each change of device is reported to the AudioManagerEvents given to create.
 */
public class AudioManager2 {

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(Set<AudioDevice> availableAudioDevices, AudioDevice selectedAudioDevice);
    }

    private final AudioManager audioManager;
    private final AudioManagerEvents events;
    private final boolean preferSpeaker;
    private AudioDevice selectedDevice = AudioDevice.NONE;
    private boolean autoRouting = true;
    private boolean enabled = true;
    private boolean bluetoothSco;
    private int savedMode = AudioManager.MODE_INVALID;
    private boolean savedSpeakerphone;
    private boolean savedMicMute;
    private boolean running;

    private AudioManager2(Context context, boolean preferSpeaker, AudioManagerEvents events) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.preferSpeaker = preferSpeaker;
        this.events = events;
    }

    public static AudioManager2 create(Context context, boolean preferSpeaker, AudioManagerEvents events) {
        return new AudioManager2(context, preferSpeaker, events);
    }

    /** Saves the device's audio state, takes voice-call mode and picks the first device. */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        savedMode = audioManager.getMode();
        savedSpeakerphone = audioManager.isSpeakerphoneOn();
        savedMicMute = audioManager.isMicrophoneMute();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        selectAudioDevice(defaultDevice());
    }

    /** Gives the device back the audio state start found. */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        audioManager.setSpeakerphoneOn(savedSpeakerphone);
        audioManager.setMicrophoneMute(savedMicMute);
        audioManager.setMode(savedMode);
        if (bluetoothSco) {
            audioManager.stopBluetoothSco();
        }
    }

    public void selectAudioDevice(AudioDevice device) {
        selectedDevice = device;
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        if (events != null) {
            events.onAudioDeviceChanged(availableDevices(), selectedDevice);
        }
    }

    /** With auto routing on, plugging a headset in moves audio there on the next device choice. */
    public void setAutoRouting(boolean autoRouting) {
        this.autoRouting = autoRouting;
    }

    public void setMicrophoneMute(boolean mute) {
        audioManager.setMicrophoneMute(mute);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled && running && autoRouting) {
            selectAudioDevice(defaultDevice());
        }
    }

    public void setVoiceCallMode() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    public void setMediaMode() {
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    public void setBluetoothScoEnabled(boolean enable) {
        bluetoothSco = enable;
        if (enable) {
            audioManager.startBluetoothSco();
        } else {
            audioManager.stopBluetoothSco();
        }
    }

    private AudioDevice defaultDevice() {
        if (audioManager.isWiredHeadsetOn()) {
            return AudioDevice.WIRED_HEADSET;
        }
        return preferSpeaker ? AudioDevice.SPEAKER_PHONE : AudioDevice.EARPIECE;
    }

    private Set<AudioDevice> availableDevices() {
        Set<AudioDevice> devices = new LinkedHashSet<>();
        devices.add(AudioDevice.SPEAKER_PHONE);
        if (audioManager.isWiredHeadsetOn()) {
            devices.add(AudioDevice.WIRED_HEADSET);
        } else {
            devices.add(AudioDevice.EARPIECE);
        }
        if (bluetoothSco) {
            devices.add(AudioDevice.BLUETOOTH);
        }
        return Collections.unmodifiableSet(devices);
    }
}
