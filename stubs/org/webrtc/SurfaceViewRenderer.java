// Stand-in for the WebRTC native engine's Java API (org.webrtc, a custom fork no registry serves): the view
// video is drawn into. The stand-in engine draws nothing; the view only keeps its size and mirror setting.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView {
    private boolean mirror;
    private boolean initialized;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, Object events) {
        initialized = true;
    }

    public void release() {
        initialized = false;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    /** The fork's scale switch: 101 fits the frame inside the view, anything else fills it. */
    public void setRenderScaleType(int scaleType) {
        setScalingType(scaleType == 101 ? RendererCommon.ScalingType.SCALE_ASPECT_FIT
                : RendererCommon.ScalingType.SCALE_ASPECT_FILL);
    }

    public boolean isInitialized() {
        return initialized;
    }
}
