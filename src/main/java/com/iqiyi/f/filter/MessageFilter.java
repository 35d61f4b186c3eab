package com.iqiyi.f.filter;

import com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage;

/**
 * Interface that allows for implementing classes to filter Message. The {@link #accept(QYOneMessage)}
 * method defined is used for determining whether the Message should pass the filter or not.
 *
 */
public interface MessageFilter {
    /**
     * Tests whether or not the specified message should pass the filter.
     *
     * @param message The message to test.
     * @return True if and only if <tt>message</tt> passes the filter.
     */
    public boolean accept(QYOneMessage message);
}
