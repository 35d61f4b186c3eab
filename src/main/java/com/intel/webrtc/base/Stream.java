package com.intel.webrtc.base;

import org.webrtc.MediaStream;
import org.webrtc.SurfaceViewRenderer;

import java.util.HashMap;
import java.util.UUID;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A media stream in a conference: its id, attributes, which of audio and video it carries and
 * whether each is enabled, and the engine's MediaStream once there is one.
 */
public abstract class Stream {
    /** Marker for listeners of a stream; sub-interfaces add their callbacks. */
    public interface StreamListener {
    }

    protected String id;
    protected final String label = UUID.randomUUID().toString();
    protected HashMap<String, String> attributes;
    protected MediaStream mediaStream;
    protected boolean hasAudio = true;
    protected boolean hasVideo = true;
    protected boolean audioEnabled = true;
    protected boolean videoEnabled = true;
    protected final List<StreamListener> listeners = new CopyOnWriteArrayList<>();
    /** The views this stream's video is shown in. */
    protected final List<SurfaceViewRenderer> renderers = new CopyOnWriteArrayList<>();

    public String getId() { return id; }
    /** A local name of the stream, fixed when it is made. */
    public String getLabel() { return label; }
    public void setId(String id) { this.id = id; }
    public HashMap<String, String> getAttributes() { return attributes; }
    public void setAttributes(HashMap<String, String> attributes) { this.attributes = attributes; }
    public boolean hasAudio() { return hasAudio; }
    public boolean hasVideo() { return hasVideo; }
    public boolean isAudioEnabled() { return audioEnabled; }
    public boolean isVideoEnabled() { return videoEnabled; }

    /** Enables or disables the audio tracks of the engine stream too. */
    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
        if (mediaStream != null) {
            for (org.webrtc.AudioTrack t : mediaStream.audioTracks) {
                t.setEnabled(enabled);
            }
        }
    }

    public void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
        if (mediaStream != null) {
            for (org.webrtc.VideoTrack t : mediaStream.videoTracks) {
                t.setEnabled(enabled);
            }
        }
    }

    public MediaStream getMediaStream() { return mediaStream; }

    /** Shows this stream's video in the renderer too; there must be a renderer. */
    public void attach(SurfaceViewRenderer renderer) throws ConferenceException {
        if (renderer == null) {
            throw new ConferenceException("No renderer to attach to");
        }
        if (!renderers.contains(renderer)) {
            renderers.add(renderer);
        }
    }

    /** Stops showing this stream's video in the renderer; there must be a renderer. */
    public void detach(SurfaceViewRenderer renderer) throws ConferenceException {
        if (renderer == null) {
            throw new ConferenceException("No renderer to detach from");
        }
        renderers.remove(renderer);
    }

    /** Stops showing this stream's video anywhere. */
    public void detach() {
        renderers.clear();
    }
    public void addListener(StreamListener listener) { listeners.add(listener); }
    public void removeListener(StreamListener listener) { listeners.remove(listener); }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + "]";
    }
}
