package com.iqiyi.f.filter;

import com.iqiyi.f.stanza.Stanza;

/**
 * Interface that allows for implementing classes to filter Stanzas. The {@link #accept(Stanza)}
 * method defined is used for determining whether the Stanza should be accepted or not.
 */
public interface StanzaFilter {
    /**
     * Tests whether or not the specified stanza should pass the filter.
     *
     * @param stanza The stanza to test.
     * @return True if and only if <tt>stanza</tt> passes the filter.
     */
    public boolean accept(Stanza stanza);
}
