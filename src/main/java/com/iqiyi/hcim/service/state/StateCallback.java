/*
 * Callback contract for session start, stop and error, with an error kind that can carry detail
 * text.
 */
package com.iqiyi.hcim.service.state;

import com.iqiyi.hcim.entity.DeviceInfo;
import com.iqiyi.hcim.entity.LoginInfo;

public interface StateCallback {

    void onSessionStarted(LoginInfo loginInfo, DeviceInfo deviceInfo);

    void onSessionStopped();

    void onSessionError(SessionError error);

    enum SessionError {
        AUTH_FAILED,
        OTHER;

        /**
         * Each enum constant is a single shared instance, so withDetail overwrites the detail for
         * every holder and the last call wins. Before any call, toString gives "AUTH_FAILED,
         * null".
         */
        private String detail;

        public SessionError withDetail(String detail) {
            this.detail = detail;
            return this;
        }

        @Override
        public String toString() {
            return name() + ", " + detail;
        }
    }
}
