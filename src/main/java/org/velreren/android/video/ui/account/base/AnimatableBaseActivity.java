/*
 * Animations registered by hosted views are held through weak references, so registering does not
 * keep a drawable alive. Every access to the set is synchronized on the set itself.
 */
package org.velreren.android.video.ui.account.base;

import android.graphics.drawable.Animatable;

import org.velreren.basecore.widget.AnimationHelper;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Restarts registered animations when the activity resumes and stops them when it pauses.
 */
public abstract class AnimatableBaseActivity extends BaseAccountActivity implements AnimationHelper.AnimatableHost {

    /**
     * WeakReference does not override equals, so registering the same Animatable twice stores two
     * entries. Each entry is then started and stopped.
     */
    Set<WeakReference<Animatable>> animatables = new HashSet<WeakReference<Animatable>>();

    @Override
    protected void onResume() {
        super.onResume();
        synchronized (animatables) {
            for (WeakReference<Animatable> reference : animatables) {
                // Entries whose target was already collected are skipped here. They are removed
                // only on the next registerAnimatable call.
                Animatable animatable = reference.get();
                if (null != animatable) {
                    animatable.start();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        synchronized (animatables) {
            for (WeakReference<Animatable> reference : animatables) {
                Animatable animatable = reference.get();
                if (null != animatable) {
                    animatable.stop();
                }
            }
        }
    }

    @Override
    public void registerAnimatable(Animatable anim) {
        synchronized (animatables) {
            // drop references whose animatable was already collected
            for (Iterator<WeakReference<Animatable>> iterator = animatables.iterator(); iterator.hasNext();) {
                if (null == iterator.next().get()) {
                    iterator.remove();
                }
            }
            animatables.add(new WeakReference<Animatable>(anim));
        }
    }
}
