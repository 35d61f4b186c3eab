// Stand-in for the vendor DeviceId SDK's org.velreren.video.v2.module.impl.DefaultModule (SDK not served by any registry).
package org.velreren.video.v2.module.impl;

/** The SDK's default id module; the stand-in DeviceId derives every id locally. */
public class DefaultModule {
}
