// Test harness (not the app's code): closing an asset's AssetFileDescriptor (the sounds the app loads). Robolectric
// closes the descriptor's file, then runs Android's own close, whose FileDescriptor interceptor needs java.io opened
// to it on Java 17; opening it makes the game downloads' file writes fail instead. The file is already closed when
// that interceptor refuses, as on a device, so the refusal is left out.
package com.iqiyi.cola.host;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;
import java.lang.reflect.InaccessibleObjectException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AssetFileDescriptor.class)
public class ShadowClosingAssetFileDescriptor {

    @RealObject
    private AssetFileDescriptor realDescriptor;

    @Implementation
    protected void close() throws IOException {
        try {
            realDescriptor.getParcelFileDescriptor().close();
        } catch (InaccessibleObjectException e) {
            // Robolectric's FileDescriptor interceptor without java.io opened; the file is closed.
        }
    }
}
