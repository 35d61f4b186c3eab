package com.renvaza.api;

/**
 * A peer call's frame pre-processing: the app's GL handler and the texture type it draws
 * (1: OES, the camera's).
 */
public class RTCVideoPreProcessEntity {
    private final IGLVideoPreProcessHandler glVideoPreProcessHandler;
    private final int drawTextureType;

    public RTCVideoPreProcessEntity(IGLVideoPreProcessHandler handler, int drawTextureType) {
        this.glVideoPreProcessHandler = handler;
        this.drawTextureType = drawTextureType;
    }

    public IGLVideoPreProcessHandler getGlVideoPreProcessHandler() {
        return glVideoPreProcessHandler;
    }

    public int getDrawTextureType() {
        return drawTextureType;
    }
}
