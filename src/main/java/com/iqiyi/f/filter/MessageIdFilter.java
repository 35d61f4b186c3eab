/*
 * Passes a message when the id carried by its populated sub-message equals the expected id. accept
 * reads the element case, picks the matching getter, takes that part's mId and compares it with
 * the stored id. Any exception along the way is printed and treated as a rejection.
 */
package com.iqiyi.f.filter;

import android.text.TextUtils;

import com.iqiyi.hcim.utils.IoUtils;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage;

/**
 * Implements a filter that returns true when the message's id equals the expected id.
 *
 */
public class MessageIdFilter implements MessageFilter {

    /**
     * May be null; with a null expected id, only messages whose id stays null pass.
     */
    private final String expectedId;                // 期望的Id

    public MessageIdFilter(String expectedId) {
        this.expectedId = expectedId;
    }

    @Override
    public boolean accept(QYOneMessage message) {
        try {
            IoUtils.validate(message);
            String id = null;
            // Only the listed element cases set id; any other case, such as 1 or 13, leaves id
            // null and falls through to the comparison.
            switch (message.getElementCase()) {
                case 2: {
                    // The part is validated before its mId is read, so a failed check jumps to the
                    // catch block and the message is rejected.
                    IoUtils.validate(message.getMsg());
                    id = message.getMsg().mId;
                    break;
                }
                case 3: {
                    IoUtils.validate(message.getMsgrsp());
                    id = message.getMsgrsp().mId;
                    break;
                }
                case 4: {
                    IoUtils.validate(message.getAuth());
                    id = message.getAuth().mId;
                    break;
                }
                case 5: {
                    IoUtils.validate(message.getAuthrsp());
                    id = message.getAuthrsp().mId;
                    break;
                }
                case 6: {
                    IoUtils.validate(message.getPing());
                    id = message.getPing().mId;
                    break;
                }
                case 7: {
                    IoUtils.validate(message.getPong());
                    id = message.getPong().mId;
                    break;
                }
                case 8: {
                    IoUtils.validate(message.getCmd());
                    id = message.getCmd().mId;
                    break;
                }
                case 9: {
                    IoUtils.validate(message.getCmdrsp());
                    id = message.getCmdrsp().mId;
                    break;
                }
                case 11: {
                    IoUtils.validate(message.getLogout());
                    id = message.getLogout().mId;
                    break;
                }
                case 12: {
                    IoUtils.validate(message.getLogoutrsp());
                    id = message.getLogoutrsp().mId;
                    break;
                }
                case 10: {
                    IoUtils.validate(message.getError());
                    id = message.getError().mId;
                    break;
                }
                case 16: {
                    IoUtils.validate(message.getNegrsp());
                    id = message.getNegrsp().mId;
                    break;
                }
            }

            // TextUtils.equals treats two nulls as equal, so an unhandled element case passes
            // exactly when expectedId is null; for example, expectedId "a1" and a ping whose mId
            // is "a1" returns true.
            return TextUtils.equals(id, expectedId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
