package com.hyphenate.easeui.sound;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.Map;

/**
 * Turns the emoji codes of EmojiMap in a text into their images, sized to the text line.
 */
public class SmileyParser {

    public static Map<String, Integer> getEmoticons() {
        return EmojiMap.emojiMap;
    }

    /**
     * Every occurrence of every code gets an image span; the text itself stays as it was.
     */
    public static Spannable parse(Context context, CharSequence text) {
        Spannable spannable = new SpannableString(text);
        String source = text.toString();
        int size = (int) (context.getResources().getDisplayMetrics().density * 20);
        for (Map.Entry<String, Integer> entry : getEmoticons().entrySet()) {
            String key = entry.getKey();
            int index = source.indexOf(key);
            while (index >= 0) {
                Drawable drawable = context.getResources().getDrawable(entry.getValue());
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), index,
                        index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = source.indexOf(key, index + key.length());
            }
        }
        return spannable;
    }

    public static Spannable parseEmoticons(Context context, CharSequence text) {
        return parse(context, text);
    }

    public static Spannable toSpannable(Context context, CharSequence text) {
        return parse(context, text);
    }
}
