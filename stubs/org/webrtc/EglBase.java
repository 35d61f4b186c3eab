// Stand-in for the WebRTC native engine's Java API (org.webrtc, a custom fork no registry serves): an EGL
// context holder; the stand-in engine renders nothing, so a context is only an object to share.
package org.webrtc;

public class EglBase {
    public static class Context {
    }

    private final Context context = new Context();
    private boolean released;

    public static EglBase create() {
        return new EglBase();
    }

    public static EglBase create(Context sharedContext) {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
