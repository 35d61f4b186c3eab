package com.hyphenate.easeui.gameitem;

import com.hyphenate.easeui.message.MessageInfo;
import com.hyphenate.easeui.sound.EmojiMap;

import java.util.Map;
import java.util.TreeMap;

/**
 * The emoticon keyboard's default page set: every emoji of EmojiMap, as NORMAL items (inserted into
 * the input as text) whose code is the drawable shown in the keyboard.
 */
public class DefaultEmoticons {

    public static MessageInfo[] getData() {
        // EmojiMap is unordered; sorting by the emoji keeps the pages the same on every run.
        TreeMap<String, Integer> sorted = new TreeMap<>(EmojiMap.emojiMap);
        MessageInfo[] data = new MessageInfo[sorted.size()];
        int i = 0;
        for (Map.Entry<String, Integer> entry : sorted.entrySet()) {
            data[i++] = new MessageInfo(entry.getValue(), entry.getKey(), MessageInfo.MessageType.NORMAL);
        }
        return data;
    }
}
