package com.iqiyi.cola.passport.sdklogin;

// Holds the callback that receives the QQ login results
public class LoginResultHolder {
    /**
     * Created eagerly, so getInstance() never returns null.
     */
    private static LoginResultHolder instance = new LoginResultHolder();

    public static LoginResultHolder getInstance() {
        return instance;
    }

    /**
     * Set this before starting either QQ activity, which invokes it when login ends.
     */
    public LoginCallback callback;
}
