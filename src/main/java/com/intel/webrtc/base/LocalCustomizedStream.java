package com.intel.webrtc.base;

import org.webrtc.PeerConnectionFactory;

/**
 * A local stream whose video comes from the app's own frame generator instead of a camera, with the mic's
 * audio when asked for.
 */
public class LocalCustomizedStream extends ResolutionParser {
    private final VideoFrameGeneratorInterface generator;

    public LocalCustomizedStream(VideoFrameGeneratorInterface generator, boolean audio) throws ConferenceException {
        if (generator == null) {
            throw new ConferenceException("No frame generator");
        }
        this.generator = generator;
        this.hasAudio = audio;
        this.hasVideo = true;
        PeerConnectionFactory factory = ClientContext.getPeerConnectionFactory();
        mediaStream = factory.createLocalMediaStream(label);
        if (audio) {
            mediaStream.addTrack(factory.createAudioTrack(label + "a0"));
        }
        mediaStream.addTrack(factory.createVideoTrack(label + "v0"));
    }

    @Override
    public void dispose() {
        generator.dispose();
        super.dispose();
    }
}
