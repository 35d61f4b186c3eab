// Stand-in for the interflow SDK's record of an authorization request another iQIYI app sent here: no
// interflow partner app exists in this build, so no intent is ever such a request.
package com.iqiyi.passportsdk.interflow.core;

import android.content.Intent;

public class InterflowTarget {
    private static final InterflowTarget INSTANCE = new InterflowTarget();

    /** The page the requesting app asked to authorize (none here). */
    public String url;

    public static InterflowTarget getInstance() {
        return INSTANCE;
    }

    /** Whether the intent carries an interflow authorization request: never, without a partner app. */
    public boolean matchesIntent(Intent intent) {
        return false;
    }
}
