// Stand-in for the vendor DeviceId SDK's org.velreren.video.DeviceIdConfig (SDK not served by any registry).
package org.velreren.video;

import org.velreren.video.v2.ParamsProvider;
import org.velreren.video.v2.module.impl.DefaultModule;

public class DeviceIdConfig {
    final ParamsProvider paramsProvider;
    final DefaultModule module;

    private DeviceIdConfig(Builder builder) {
        this.paramsProvider = builder.paramsProvider;
        this.module = builder.module;
    }

    public static class Builder {
        private ParamsProvider paramsProvider;
        private DefaultModule module;

        public Builder setParamsProvider(ParamsProvider provider) {
            this.paramsProvider = provider;
            return this;
        }

        public Builder setModule(DefaultModule module) {
            this.module = module;
            return this;
        }

        public DeviceIdConfig build() {
            return new DeviceIdConfig(this);
        }
    }
}
