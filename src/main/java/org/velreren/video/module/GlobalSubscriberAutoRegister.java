/*
 * Holds a kept static subscriber-registration entry point with an empty body.
 */
package org.velreren.video.module;

import android.content.Context;
import android.support.annotation.Keep;

@Keep
public class GlobalSubscriberAutoRegister {
    public static void registerSubscribers(Context context, String processName) {
    }
}
