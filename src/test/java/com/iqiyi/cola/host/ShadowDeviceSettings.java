// Test harness (not the app's code): the device's settings as Android answers them. Android answers a
// Settings.System read of a name that moved to Settings.Secure (android_id among them) from the secure table,
// and a device always has an android_id; Robolectric keeps the tables apart and starts without one.
package com.iqiyi.cola.host;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

@Implements(Settings.System.class)
public class ShadowDeviceSettings extends ShadowSettings.ShadowSystem {

    static final String DEVICE_ANDROID_ID = "5d1c0e2a9b3f4768";

    @Implementation
    protected static String getStringForUser(ContentResolver resolver, String name, int userHandle) {
        if (Settings.Secure.ANDROID_ID.equals(name)) {
            String id = Settings.Secure.getString(resolver, name);
            return id != null ? id : DEVICE_ANDROID_ID;
        }
        return ShadowSettings.ShadowSystem.getStringForUser(resolver, name, userHandle);
    }
}
