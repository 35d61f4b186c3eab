// Stand-in for the emoticon keyboard library XhsEmoticonsKeyboard (package sj.keyboard, the app used a customised fork; served only by JitPack).
package sj.keyboard.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;

/**
 * Runs on every text change of an EmoticonsEditText (see EmoticonsEditText.addEmoticonFilter), to put
 * emoticon images over the codes in the text.
 */
public abstract class EmoticonFilter {

    public abstract void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter);

    /** The drawable of an emoticon resource id, or null when the id is not a drawable. */
    public static Drawable getDrawable(Context context, int emoticon) {
        if (emoticon <= 0) {
            return null;
        }
        try {
            return ContextCompat.getDrawable(context, emoticon);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
