package org.velreren.video.router.dynamic;

import android.support.annotation.Keep;

/**
 * A route delivered at run time: a rule and the Activity class it opens.
 */
@Keep
public class DynamicConfig {
    public String rule;
    public String target;

    public DynamicConfig() {
    }

    public DynamicConfig(String rule, String target) {
        this.rule = rule;
        this.target = target;
    }
}
