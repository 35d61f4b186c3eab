/*
 * Carries login and account data between modules, either within one process or across a Parcel.
 * Instances come from obtain, which reuses up to five pooled beans, and go back through recycle,
 * which clears every field before returning the bean to the pool. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, after the base class's own data.
 */
package com.iqiyi.passportsdk.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pools;

import com.iqiyi.passportsdk.http.call.ApiCall;
import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.iface.PassportConfig;

import org.velreren.video.module.icommunication.ModuleBean;

public class PassportExBean extends ModuleBean implements Parcelable {
    /**
     * SynchronizedPool lets any thread share this pool; it keeps at most five idle beans.
     */
    private static final Pools.SynchronizedPool<PassportExBean> pool = new Pools.SynchronizedPool<>(5);
    public boolean enabled = true;

    public String loginToken;
    public int loginType;
    public UserInfo.LoginResponse loginResponse;
    public String userName;
    public String authCookie;
    public String deviceId;
    public String agentType;
    public String platform;

    public UserInfo userInfo;

    public String cookie;
    public String locale;

    public Context context;
    public Bundle extras;
    public Object tag;
    public ApiCall config;
    public PassportCallback callback;
    public PassportConfig listener;

    private PassportExBean() {
    }

    private PassportExBean(int flags) {
        // Same flag rule as obtain: flags that fit in the low 22 bits get 8388608 (bit 23) ORed
        // in, and flags with any higher bit set are stored unchanged.
        if (isFlagOverflow(flags)) {
            this.action = flags;
        } else {
            this.action = flags | 8388608;
        }

    }

    /**
     * 获取一个ModuleBean对象
     *
     * @return ModuleBean
     */
    public static PassportExBean obtain() {
        // With flags 0, the action becomes 0 | 8388608 = 8388608.
        return obtain(0);
    }

    /**
     * 获取一个ModuleBean对象
     *
     * @param flags flags
     * @return ModuleBean
     */
    public static PassportExBean obtain(int flags) {
        // A pooled bean was already cleared by recycle, so only action needs setting; when the
        // pool is empty, a new bean is built using the same flag rule.
        PassportExBean v = pool.acquire();

        if (null != v) {
            if (isFlagOverflow(flags)) {
                v.action = flags;
            } else {
                v.action = flags | 8388608;
            }
        } else {
            v = new PassportExBean(flags);
        }
        return v;
    }

    /**
     * Every field is nulled, including context, callback and listener, which are never parceled,
     * so an idle pooled bean holds no references to them. v must not be used after this call,
     * because a later obtain can hand it out again.
     */
    public static void recycle(PassportExBean v) {
        //state
        v.action = 0;

        v.enabled = true;

        v.loginToken = null;
        v.loginType = 0;
        v.loginResponse = null;
        v.userName = null;
        v.authCookie = null;
        v.deviceId = null;
        v.agentType = null;
        v.platform = null;
        v.userInfo = null;
        v.cookie = null;
        v.locale = null;
        v.context = null;
        v.extras = null;
        v.tag = null;
        v.config = null;
        v.callback = null;
        v.listener = null;

        // If the pool already holds five beans, release returns false and v is left for garbage
        // collection.
        pool.release(v);
    }

    /**
     * 实现Parcelable功能
     *
     * @param dest       dest
     * @param parcelFlag parcelFlag
     */
    @Override
    public void writeToParcel(Parcel dest, int parcelFlag) {
        super.writeToParcel(dest, parcelFlag);

        // context, tag, config, callback and listener are not written, so a bean rebuilt from a
        // Parcel has them null.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(loginToken);
        dest.writeInt(loginType);
        dest.writeParcelable(loginResponse, parcelFlag);
        dest.writeString(userName);
        dest.writeString(authCookie);
        dest.writeString(deviceId);
        dest.writeString(agentType);
        dest.writeString(platform);
        dest.writeParcelable(userInfo, parcelFlag);
        dest.writeString(cookie);
        dest.writeString(locale);
        dest.writeBundle(extras);
    }

    protected PassportExBean(Parcel in) {
        super(in);
        enabled = in.readByte() != 0;
        loginToken = in.readString();
        loginType = in.readInt();
        //UserInfo.LoginResponse
        loginResponse = in.readParcelable(UserInfo.LoginResponse.class.getClassLoader());
        userName = in.readString();
        authCookie = in.readString();
        deviceId = in.readString();
        agentType = in.readString();
        platform = in.readString();
        //userInfo
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        cookie = in.readString();
        locale = in.readString();
        this.extras = in.readBundle(getClass().getClassLoader());
    }

    public static final Creator<PassportExBean> CREATOR = new Creator<PassportExBean>() {
        public PassportExBean createFromParcel(Parcel source) {
            return new PassportExBean(source);
        }

        public PassportExBean[] newArray(int size) {
            return new PassportExBean[size];
        }
    };

    /**
     * 检查Flag的值是否大于22位
     *
     * @param flags flags
     * @return 如果大于22位返回true
     */
    private static boolean isFlagOverflow(int flags) {
        // ~0x3fffff selects bits 22 and up. For example, 0x400000 counts as an overflow and is
        // kept as is, while 0x3fffff does not and gets 8388608 added.
        return 0 != (flags & (~0x3fffff));
    }

    /**
     * 实现Parcelable功能
     *
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
