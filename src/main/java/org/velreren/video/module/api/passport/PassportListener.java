/*
 * Declares the events a passport listener handles. Nearly every method hands the implementer a
 * Callback for the reply, typed as String, Void, Integer or PassportExBean, so answers can be sent
 * after the method returns.
 */
package org.velreren.video.module.api.passport;

import android.os.Bundle;

import com.iqiyi.passportsdk.model.PassportExBean;

import org.velreren.video.module.icommunication.Callback;

public interface PassportListener {
    void onBeanUpdate(PassportExBean userBean, Callback<String> callback);
    void onBundleUpdate(Bundle bundle, Callback<PassportExBean> callback);
    void onCodeResult(int code, Callback<String> callback);
    void onNamedUpdate(String name, Callback<PassportExBean> callback);
    /**
     * The only member with neither arguments nor a callback to answer through.
     */
    void onInit();
    void onTokenResult(String token, Callback<String> callback);
    void onRegionResult(Callback<String> callback);
    void onQueryResult(String query, Callback<Void> callback);
    void onSessionResult(String session, Callback<String> callback);
    void onBeanResult(PassportExBean userBean, Callback<Void> callback);
    void onNamedResult(String name, Callback<String> callback);
    void onBundleResult(Bundle bundle, Callback<PassportExBean> callback);
    void onValuesResult(Callback<String> callback);
    void onValueResult(String key, Callback<Void> callback);
    void onKeysResult(Callback<String> callback);
    void onKeyResult(String key, Callback<Void> callback);
    void onCountResult(Callback<Integer> callback);
    /**
     * The only member that answers directly, returning a boolean for the given token instead of
     * replying through a callback.
     */
    boolean isAccepted(String token);
    void onResult(Callback<String> callback);
}
