/*
 * Lazily created singleton that hands out listener registrations. A RegistrationProvider must be
 * installed with setProvider first, after which register asks it for a Registration and binds the
 * listener to it. With no provider, or when the provider returns null, register returns null and
 * the listener stays unbound.
 */
package org.velreren.video.module.session.listener;

import com.iqiyi.passportsdk.model.UserInfo;

public class UserEventManager {

    public static UserEventManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private UserEventManager() {
    }

    public interface UserListener {
        void onUserInfoChanged(UserInfo oldUserInfo, UserInfo userInfo);
    }

    public interface Registration {
        void unregister();
        void bindListener(UserListener userListener);
    }

    public interface RegistrationProvider {
        Registration createRegistration();
    }

    private RegistrationProvider provider;

    public void setProvider(RegistrationProvider provider) {
        this.provider = provider;
    }

    public Registration register(UserListener userListener) {
        Registration registration = null;
        if (provider != null) {
            registration = provider.createRegistration();
        }
        if (registration != null) {
            registration.bindListener(userListener);
        }
        return registration;
    }

    /**
     * The holder class defers creating INSTANCE until getInstance first loads it.
     */
    private static class InstanceHolder {
        private static UserEventManager INSTANCE = new UserEventManager();
    }
}
