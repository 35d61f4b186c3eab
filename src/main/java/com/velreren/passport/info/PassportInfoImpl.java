/*
 * Supplies account data. getQiyiId returns QyContext.getQiyiIdDefault() and ignores its Context
 * argument. Uid and auth cookie come from the "passport" module, which is looked up through
 * ModuleManager on every call rather than cached.
 */
package com.velreren.passport.info;

import android.content.Context;

import org.velreren.context.QyContext;
import org.velreren.video.module.api.passport.PassportApi;
import org.velreren.video.module.v2.ModuleManager;

public class PassportInfoImpl implements PassportInfoProvider {

    @Override
    public String getQiyiId(Context context) {
        return QyContext.getQiyiIdDefault();
    }

    @Override
    public String getUid() {
        return getPassportModule().getUserId();
    }

    @Override
    public String getAuthCookie() {
        return getPassportModule().getAuthCookie();
    }

    private PassportApi getPassportModule() {
        return ModuleManager.getModule("passport", PassportApi.class);
    }

}
