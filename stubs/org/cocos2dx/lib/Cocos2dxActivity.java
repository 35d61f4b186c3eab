// Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxActivity (the engine is a native host, not served by a registry).
package org.cocos2dx.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The engine's activity. The real one creates the GL surface and loads the game's scripts; this
 * stand-in runs GL-thread work at once on the calling thread. It is a FragmentActivity, as the app's
 * containers show their dialogs through getSupportFragmentManager() (game/CompetitionEndCallback).
 */
public class Cocos2dxActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
