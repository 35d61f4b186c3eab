package com.iqiyi.passport.api;

import android.os.Bundle;

/**
 * The host's side of the SDK that its modules reach through PassportClient.getExtraHelper(): page
 * actions go to the app's navigator (getSdkSettings().openPage) and login state changes to its
 * account settings (setLoginStatus).
 */
public class PassportExtraHelper {
    private final LoginController loginController = new LoginController();

    /** The app's view of the login: whether a login may start, and the state it is told of. */
    public static class LoginController {
        private int state;

        /** No host rule forbids a login in this app. */
        public boolean isLoginAllowed() {
            return true;
        }

        /** Tells the host the current login state again. */
        public void refreshState() {
            notifyState(state, null);
        }

        public void notifyState(int state, String message) {
            this.state = state;
            PassportClient.getSdkSettings().getAccountSettings().setLoginStatus(state, message);
        }
    }

    public LoginController getLoginController() {
        return loginController;
    }

    /** Runs a page action (for example "webview" with "url" and "title") through the app's navigator. */
    public void handleAction(Bundle bundle) {
        PassportClient.getSdkSettings().openPage(bundle);
    }
}
