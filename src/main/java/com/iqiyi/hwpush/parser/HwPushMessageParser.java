/*
 * Parses the payload as a JSON array and passes its first element to MessageFactory.createMessage;
 * an empty array, unparseable text or a first element that is not a JSONObject passes null
 * instead.
 */
package com.iqiyi.hwpush.parser;

import org.json.JSONArray;
import org.json.JSONObject;

import com.iqiyi.push.factory.MessageFactory;
import com.iqiyi.push.model.PushMessageEntity;

public class HwPushMessageParser extends MessageFactory {
    @Override
    public PushMessageEntity createMessage(String pushMsg) {
        JSONObject object = null;
        try {
            JSONArray jsonArray = new JSONArray(pushMsg);
            if (jsonArray.length() > 0)
                object = (JSONObject) jsonArray.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.createMessage(object);
    }
}
