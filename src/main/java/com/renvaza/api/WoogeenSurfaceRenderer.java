package com.renvaza.api;

import android.content.Context;
import android.net.Uri;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

/**
 * The SDK's video view: a SurfaceViewRenderer that knows which stream it shows (RenderType), how it scales,
 * its clear colour or background image when no frame is drawn, and counts the frames it rendered. Frame
 * events go to the FrameEvent given to init.
 */
public class WoogeenSurfaceRenderer extends SurfaceViewRenderer {

    public enum RenderType { LOCAL, FORWARD, MIX, SCREEN }

    public interface FrameEvent {
        void onFirstFrameAvailable(RenderType type);

        void onFirstFrameRendered(RenderType type);
    }

    /** Frames rendered and dropped since the last reset. */
    public static class RenderStatistics {
        public long framesReceived;
        public long framesRendered;
        public long framesDropped;
    }

    private RenderType renderType = RenderType.LOCAL;
    private int renderScaleType;
    private int clearColor;
    private Uri backgroundImageUri;
    private boolean drawBackground;
    private boolean frameRenderDisabled;
    private boolean zoomAIOn;
    private FrameEvent frameEvent;
    private RenderStatistics statistics = new RenderStatistics();

    public WoogeenSurfaceRenderer(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events, FrameEvent frameEvent) {
        super.init(sharedContext, events);
        this.frameEvent = frameEvent;
    }

    public void setRenderType(RenderType type) {
        this.renderType = type;
    }

    /** 100 fills the view (cropping), 101 fits the frame inside it. */
    @Override
    public void setRenderScaleType(int scaleType) {
        this.renderScaleType = scaleType;
        super.setRenderScaleType(scaleType);
    }

    public void setClearColor(int color) {
        this.clearColor = color;
    }

    public void setmBackgroundImageUri(Uri uri) {
        this.backgroundImageUri = uri;
    }

    /** Shows the background image instead of frames, when one is set. */
    public void makeBackgroundImage() {
        drawBackground = backgroundImageUri != null;
    }

    public boolean isDrawBackground() {
        return drawBackground;
    }

    public void setDisableFrameRender(boolean disable) {
        this.frameRenderDisabled = disable;
    }

    public void enableFrameRender() {
        frameRenderDisabled = false;
        drawBackground = false;
    }

    public void cleanFrame() {
        statistics = new RenderStatistics();
    }

    public void setZoomAIOn(boolean on) {
        this.zoomAIOn = on;
    }

    public RenderStatistics getStatistics() {
        return statistics;
    }

    public void setStatistics(RenderStatistics statistics) {
        this.statistics = statistics == null ? new RenderStatistics() : statistics;
    }

    public void resetStatistics() {
        statistics = new RenderStatistics();
    }
}
