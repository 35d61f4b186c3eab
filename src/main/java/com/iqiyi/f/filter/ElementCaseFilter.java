package com.iqiyi.f.filter;

import com.iqiyi.hcim.utils.IoUtils;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage;

/**
 * Implements a filter that returns whether the element case of one message is equivalent to the expected element case.
 *
 */
public class ElementCaseFilter implements MessageFilter {

    private final int elementCase;

    public ElementCaseFilter(int elementCase) {
        this.elementCase = elementCase;
    }

    @Override
    public boolean accept(QYOneMessage message) {
        // An exception from validation is printed and the message is rejected, so an invalid
        // message never passes.
        try {
            IoUtils.validate(message);
            return (elementCase == message.getElementCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
