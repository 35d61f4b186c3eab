/*
 * Base for user-change listeners: each instance registers itself with UserEventManager during
 * field initialization and forwards onUserInfoChanged to handleUserChange.
 */
package org.velreren.video.module.session.listener;

import com.iqiyi.passportsdk.model.UserInfo;

public abstract class AbstractUserListener implements UserEventManager.UserListener {

    private UserEventManager.Registration registration =
            UserEventManager.getInstance().register(this);

    @Override
    public void onUserInfoChanged(UserInfo old, UserInfo userInfo) {
        handleUserChange(old, userInfo);
    }

    public void unregister() {
        // registration is null if no provider existed when the instance was built.
        if (registration != null) {
            registration.unregister();
        }
    }

    protected abstract void handleUserChange(UserInfo old, UserInfo userInfo);
}
