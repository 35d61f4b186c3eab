/*
 * Collects the host components in one object: the caller sets any of them on a Builder, and
 * build() copies them into the public fields. A component whose setter was never called stays
 * null.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.api.IUserInfoSource;
import com.iqiyi.passportsdk.iface.account.PassportAccountHandler;

/**
 * The handlers the host app plugs into the SDK at init (PassportClient.initSdk installs them).
 */
public class PassportConfig {
    /**
     * These fields are public and not final, so code holding the config can still replace a
     * component after build().
     */
    public IUserInfoSource userInfoStore;
    public PassportCallbackHandler callbackHandler;
    public PassportAccountHandler accountHandler;
    public PassportNetworkHandler networkHandler;
    public PassportStorageHandler storageHandler;
    public PassportLoginHandler loginHandler;

    /**
     * Only Builder.build() can create a config, and it copies each value once, so builder setter
     * calls made afterwards do not change a config that is already built.
     */
    private PassportConfig(Builder builder) {
        userInfoStore = builder.userInfoStore;
        callbackHandler = builder.callbackHandler;
        accountHandler = builder.accountHandler;
        networkHandler = builder.networkHandler;
        storageHandler = builder.storageHandler;
        loginHandler = builder.loginHandler;
    }

    public static class Builder {
        private IUserInfoSource userInfoStore;
        private PassportCallbackHandler callbackHandler;
        private PassportAccountHandler accountHandler;
        private PassportNetworkHandler networkHandler;
        private PassportStorageHandler storageHandler;
        private PassportLoginHandler loginHandler;

        /**
         * Each setter returns the builder for chaining and stores its value as given, null
         * included; a second call replaces the first value.
         */
        public Builder setUserInfoStore(IUserInfoSource userInfoStore) {
            this.userInfoStore = userInfoStore;
            return this;
        }

        public Builder setCallbackHandler(PassportCallbackHandler callbackHandler) {
            this.callbackHandler = callbackHandler;
            return this;
        }

        public Builder setAccountHandler(PassportAccountHandler accountHandler) {
            this.accountHandler = accountHandler;
            return this;
        }

        public Builder setNetworkHandler(PassportNetworkHandler networkHandler) {
            this.networkHandler = networkHandler;
            return this;
        }

        public Builder setStorageHandler(PassportStorageHandler storageHandler) {
            this.storageHandler = storageHandler;
            return this;
        }

        public Builder setLoginHandler(PassportLoginHandler loginHandler) {
            this.loginHandler = loginHandler;
            return this;
        }

        /**
         * Each call returns a new config, so one builder can produce several configs with the same
         * components.
         */
        public PassportConfig build() {
            return new PassportConfig(this);
        }
    }
}
