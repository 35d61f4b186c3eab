// Stand-in for top.defaults:drawabletoolbox's StateListDrawableBuilder (not served by the registry): a
// StateListDrawable with a pressed and a normal state.
package top.defaults.drawabletoolbox;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class StateListDrawableBuilder {
    private Drawable normal;
    private Drawable pressed;

    public StateListDrawableBuilder normal(Drawable drawable) {
        normal = drawable;
        return this;
    }

    public StateListDrawableBuilder pressed(Drawable drawable) {
        pressed = drawable;
        return this;
    }

    public StateListDrawable build() {
        StateListDrawable drawable = new StateListDrawable();
        if (pressed != null) drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        if (normal != null) drawable.addState(new int[]{}, normal);
        return drawable;
    }
}
