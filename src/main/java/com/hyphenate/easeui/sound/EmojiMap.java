/*
 * A static lookup table from text keys to the drawable resource ids used to draw them. The keys
 * are filled once, when the class loads.
 */
package com.hyphenate.easeui.sound;

import com.hyphenate.easeui.R;

import java.util.HashMap;

public class EmojiMap {
    /**
     * Lookups must use the exact key string. HashMap iteration order is not insertion order, so
     * walking this map does not produce ee_1 to ee_38 in sequence.
     */
    public static final HashMap<String, Integer> emojiMap = new HashMap<>();

    static {
        // Each of these 35 keys is written as a UTF-16 surrogate pair, a high and a low surrogate
        // together forming one code point. A single char on its own therefore never matches.
        emojiMap.put("\ud83d\ude0a", R.drawable.ee_1);
        emojiMap.put("\ud83d\ude03", R.drawable.ee_2);
        emojiMap.put("\ud83d\ude09", R.drawable.ee_3);
        emojiMap.put("\ud83d\ude2e", R.drawable.ee_4);
        emojiMap.put("\ud83d\ude0b", R.drawable.ee_5);
        emojiMap.put("\ud83d\ude0e", R.drawable.ee_6);
        emojiMap.put("\ud83d\ude21", R.drawable.ee_7);
        emojiMap.put("\ud83d\ude16", R.drawable.ee_8);
        emojiMap.put("\ud83d\ude33", R.drawable.ee_9);
        emojiMap.put("\ud83d\ude1e", R.drawable.ee_10);
        emojiMap.put("\ud83d\ude2d", R.drawable.ee_11);
        emojiMap.put("\ud83d\ude10", R.drawable.ee_12);
        emojiMap.put("\ud83d\ude07", R.drawable.ee_13);
        emojiMap.put("\ud83d\ude2c", R.drawable.ee_14);
        emojiMap.put("\ud83d\ude06", R.drawable.ee_15);
        emojiMap.put("\ud83d\ude31", R.drawable.ee_16);
        emojiMap.put("\ud83c\udf85", R.drawable.ee_17);
        emojiMap.put("\ud83d\ude34", R.drawable.ee_18);
        emojiMap.put("\ud83d\ude15", R.drawable.ee_19);
        emojiMap.put("\ud83d\ude37", R.drawable.ee_20);
        emojiMap.put("\ud83d\ude2f", R.drawable.ee_21);
        emojiMap.put("\ud83d\ude0f", R.drawable.ee_22);
        emojiMap.put("\ud83d\ude11", R.drawable.ee_23);
        emojiMap.put("\ud83d\udc96", R.drawable.ee_24);
        emojiMap.put("\ud83d\udc94", R.drawable.ee_25);
        emojiMap.put("\ud83c\udf19", R.drawable.ee_26);
        emojiMap.put("\ud83c\udf1f", R.drawable.ee_27);
        emojiMap.put("\ud83c\udf1e", R.drawable.ee_28);
        emojiMap.put("\ud83c\udf08", R.drawable.ee_29);
        emojiMap.put("\ud83d\ude0d", R.drawable.ee_30);
        emojiMap.put("\ud83d\ude1a", R.drawable.ee_31);
        emojiMap.put("\ud83d\udc8b", R.drawable.ee_32);
        emojiMap.put("\ud83c\udf39", R.drawable.ee_33);
        emojiMap.put("\ud83c\udf42", R.drawable.ee_34);
        emojiMap.put("\ud83d\udc4d", R.drawable.ee_35);
        // The last three keys are parenthesised text tokens rather than surrogate pairs, mapped to
        // ee_36 to ee_38.
        emojiMap.put("(Hi~)", R.drawable.ee_36);
        emojiMap.put("(\u7231\u4f60)", R.drawable.ee_37);
        emojiMap.put("(\u70b9\u8d5e)", R.drawable.ee_38);
    }
}
