/*
 * Mutable launch request that ActivityRouter turns into an Android Intent. It carries the route
 * URL through RouteIntent, plus extras, flags, data, a request code, a start-for-result switch and
 * a type. The with and add methods return this so calls can be chained. TYPE_EXTEND sends the
 * request to ActivityRouter's extension handlers instead of launching an Activity.
 */
package org.velreren.video.router.intent;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 路由intent类。使用者把目标内部的具体参数装入QYintent统一进行封装，然后通过ActivityRouter的start(),startForResult()启动。<p>
 */
@Keep
public class QYIntent extends RouteIntent {
    public final static int TYPE_NORMAL = 0;
    /**
     * Routes with this type are handed to a BizRouteHandler chosen in
     * ActivityRouter.handleExtendBizRoute.
     */
    public final static int TYPE_EXTEND = 1;

    /**
     * Passed to startActivityForResult; zero doubles as 'not set' in merge.
     */
    private int mRequestCode = 0;
    /**
     * Read by ActivityRouter.start(Context, String, ...) to pick the for-result path, which needs
     * an Activity context.
     */
    private boolean mStartForResult = false;
    private int mFlags = 0;
    /**
     * Starts non-null so addExtras and withParams can write at once; setExtras replaces the
     * instance instead of copying into it.
     */
    private Bundle mExtras = new Bundle();
    private Uri mData;
    private int mType = TYPE_NORMAL;

    public QYIntent(String url) {
        super(url);
    }

    /**
     * 用另一个Intent来合并当前的参数
     *
     * @param other 另一个Intent，合并规则如下：
     *              <ul>
     *              <li>extras 合并，相同key以other为准</li>
     *              <li>requestCode other的不为0时取other的</li>
     *              <li>flag 取按位或值</li>
     *              <li>data other的不为null时取other的</li>
     *              </ul>
     * @return 当前的Intent
     */
    public QYIntent merge(QYIntent other) {
        // Example: this intent has flags 0x1 and request code 5, and other has 0x2 and 0; the
        // result keeps code 5 and gets flags 0x3, and other's extras overwrite same-named keys.
        if (other != null) {
            mExtras.putAll(other.getExtras());
            if (other.getRequestCode() != 0) {
                mRequestCode = other.getRequestCode();
            }
            mFlags = mFlags | other.getFlags();
            if (other.getData() != null) {
                mData = other.getData();
            }
        }
        return this;
    }

    public QYIntent addExtras(Bundle bundle) {
        mExtras.putAll(bundle);
        return this;
    }

    /**
     * Each withParams overload stores under the given key and replaces any earlier value for that
     * key, whatever its type.
     */
    public QYIntent withParams(String key, Serializable value) {
        mExtras.putSerializable(key, value);
        return this;
    }

    public QYIntent withParams(String key, Parcelable value) {
        mExtras.putParcelable(key, value);
        return this;
    }

    public QYIntent withParams(String key, int value) {
        mExtras.putInt(key, value);
        return this;
    }

    public QYIntent withParams(String key, double value) {
        mExtras.putDouble(key, value);
        return this;
    }

    public QYIntent withParams(String key, float value) {
        mExtras.putFloat(key, value);
        return this;
    }

    public QYIntent withParams(String key, char value) {
        mExtras.putChar(key, value);
        return this;
    }

    public QYIntent withParams(String key, CharSequence value) {
        mExtras.putCharSequence(key, value);
        return this;
    }

    public QYIntent withParams(String key, String value) {
        mExtras.putString(key, value);
        return this;
    }

    public QYIntent withParams(String key, long value) {
        mExtras.putLong(key, value);
        return this;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    public void setExtras(Bundle extras) {
        this.mExtras = extras;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    /**
     * 设置requestCode
     *
     * @param requestCode startForResult 时使用的requestCode
     */
    public void setRequestCode(int requestCode) {
        this.mRequestCode = requestCode;
    }

    public boolean isStartForResult() {
        return mStartForResult;
    }

    /**
     * 设置是否需要回传
     *
     * @param startForResult 是否回传
     */
    public void setStartForResult(boolean startForResult) {
        this.mStartForResult = startForResult;
    }

    public int getFlags() {
        return mFlags;
    }

    /**
     * 设置flags
     *
     * @param flags 跳转类flags
     * @return 当前的intent
     */
    public QYIntent withFlags(int flags) {
        // Replaces the flags outright, unlike merge, which ORs them.
        this.mFlags = flags;
        return this;
    }

    public Uri getData() {
        return mData;
    }

    /**
     * 设置data
     *
     * @param data data
     * @return 当前的intent
     */
    public QYIntent setData(Uri data) {
        this.mData = data;
        return this;
    }

    public int getType() {
        return mType;
    }

    /**
     * Set to TYPE_EXTEND for extension routes; any other value takes the normal Activity path.
     */
    public void setType(int type) {
        this.mType = type;
    }
}
