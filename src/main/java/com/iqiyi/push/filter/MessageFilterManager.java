/*
 * Detects repeated push messages by keeping a rolling record of recent message ids in preferences
 * through PushPrefUtils. filterMessage checks an id with isDuplicate and calls recordMessage only
 * when the id is new, so the first delivery returns false and a later identical one returns true.
 * Entries in the record are joined by the "&@&@&@" separator, and an id may carry a second part
 * after "$$$" that also counts as a match. One shared instance, created when the class loads, is
 * reached through getInstance.
 */
package com.iqiyi.push.filter;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.push.log.PushLog;
import com.iqiyi.push.prefs.PushPrefUtils;

public class MessageFilterManager {
    private static MessageFilterManager instance = new MessageFilterManager();

    private MessageFilterManager() {
    }

    /**
     * Returns false when nothing is stored yet or the id is empty. Otherwise it compares the part
     * before "$$$" with that of every stored entry, and also the parts after it when both sides
     * have one. Example: a new "a$$$x" matches a stored "b$$$x" through the second part.
     */
    public boolean isDuplicate(Context context, String newMessageId) {
        String record = PushPrefUtils.getSaveMessageId(context);

        if (TextUtils.isEmpty(record)) {
            //There is no historical record
            return false;
        }
        if (TextUtils.isEmpty(newMessageId)) {
            PushLog.debugTagged("MessageFilterManager", "filterMessage messageId empty");
            return false;
        }

        boolean result = false;
        String messageRecordId_status[];
        String messageId_status[];
        String messageRecordId;
        String messageId;

        String[] splited = record.split("&@&@&@");
        int splitedLength = splited.length;

        messageId_status = newMessageId.split("\\$\\$\\$");
        for (int i = 0; i < splitedLength; i++) {
            messageRecordId_status = splited[i].split("\\$\\$\\$");

            messageRecordId = messageRecordId_status[0];
            messageId = messageId_status[0];
            if (TextUtils.equals(messageId, messageRecordId)
                    || (messageId_status.length > 1 && messageRecordId_status.length > 1
                    && TextUtils.equals(messageId_status[1], messageRecordId_status[1]))) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void recordMessage(Context context, String msg) {
        String record = PushPrefUtils.getSaveMessageId(context);
        String latest;
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        int slotCapacity = 50;// number of stored entries before the oldest one is dropped
        // With no record yet, splitting the empty string gives one element, so the first message
        // is saved as "&@&@&@msg", with a leading empty entry.
        int splitedLength = record.split("&@&@&@").length;
        // While there are at most 50 entries the new id is simply appended. From 51 entries on,
        // the text up to and including the first separator is cut off before appending, so the
        // record stops growing at 51 entries.
        if (splitedLength <= slotCapacity) {
            latest = record.concat("&@&@&@" + msg);
        } else {
            int firstSplitPosition = record.indexOf("&@&@&@");
            String recordAfterDelete = record.substring(firstSplitPosition + "&@&@&@".length());
            latest = recordAfterDelete.concat("&@&@&@" + msg);
        }

        PushLog.debugTagged("FILTER", latest);
        PushPrefUtils.setSaveMessageId(context, latest);
    }

    public boolean filterMessage(Context context, String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            PushLog.debugTagged("MessageFilterManager", "filterMessage messageId empty");
            return false;
        }
        boolean result = isDuplicate(context, messageId);
        // Only new ids are recorded, so a repeated id does not push older entries out of the
        // record.
        if (!result) {
            recordMessage(context, messageId);
        }
        PushLog.debugTagged("MessageFilterManager", "filterMessage messageId = " + messageId + " result = " + result);
        return result;
    }

    public static MessageFilterManager getInstance() {
        return instance;
    }
}
