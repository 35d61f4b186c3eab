package org.velreren.basecore.widget;

import android.graphics.drawable.Animatable;

/**
 * Animation support shared by screens that keep running animations (the account activities and
 * the WeChat entry).
 */
public class AnimationHelper {

    /**
     * A screen that starts its registered animations when it resumes and stops them when it
     * pauses.
     */
    public interface AnimatableHost {
        void registerAnimatable(Animatable anim);
    }
}
