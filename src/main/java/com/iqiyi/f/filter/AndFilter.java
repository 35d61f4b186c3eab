package com.iqiyi.f.filter;

import com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements a filter that only returns true if all of its filters return true.
 */
public class AndFilter implements MessageFilter {

    /**
     * An empty list makes accept return true for every message, which is what the no-argument
     * constructor gives.
     */
    private List<MessageFilter> filters = new ArrayList<>();

    public AndFilter() {
    }

    public AndFilter(MessageFilter... filters) {
        if (filters == null) {
            throw new IllegalArgumentException("Parameter cannot be null.");
        }
        // A null array or any null element is rejected here, so accept never meets a null filter
        // from this constructor.
        for (MessageFilter filter : filters) {
            if (filter == null) {
                throw new IllegalArgumentException("Parameter cannot be null.");
            }
            this.filters.add(filter);
        }
    }

    /**
     * Tests whether or not the specified message should pass the filter. All of the filters must accept
     * the message for this method to return true.
     *
     * @param message The message tested.
     * @return True if and only if all filters are true.
     * @see MessageFilter#accept(QYOneMessage)
     */
    @Override
    public boolean accept(QYOneMessage message) {
        // Stops at the first filter that rejects, so later filters are not called and argument
        // order sets evaluation order.
        for (MessageFilter filter : filters) {
            if (!filter.accept(message)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return filters.toString();
    }
}
