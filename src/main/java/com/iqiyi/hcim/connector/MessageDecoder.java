/*
 * Turns a Base64 string into a message entity. It decodes the text, parses the bytes as a protobuf
 * QYOneMessage, and converts its message element (scoped to the target) or its command element,
 * marking either result as from the cloud store. Empty input, any other element case or unparsable
 * bytes all give null.
 */
package com.iqiyi.hcim.connector;

import android.text.TextUtils;
import android.util.Base64;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.proto.nano.ProtoPackets;

/**
 * Base64编码的QYOneMessage的decoder
 */

public class MessageDecoder {
    public static BaseMessage decode(String message, String target) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }

        byte[] bodyBytes = Base64.decode(message, Base64.NO_PADDING);

        try {
            ProtoPackets.QYOneMessage qyoneMessage = ProtoPackets.QYOneMessage.parseFrom(bodyBytes);
            // 2: msg, 8: cmd
            switch (qyoneMessage.getElementCase()) {
                case 2:
                    return ProtoConverter.toBaseMessageInGroup(qyoneMessage.getMsg(), target).setFromCloudStore(true);
                case 8:
                    return ProtoConverter.toBaseCommand(qyoneMessage.getCmd()).setFromCloudStore(true);
                default:
                    return null;
            }
        } catch (InvalidProtocolBufferNanoException e) {
            // Bad protobuf bytes are only printed, so they end in the same null return as empty
            // input.
            e.printStackTrace();
        }
        return null;
    }
}
