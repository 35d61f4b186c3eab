/*
 * Pairs a static client method with the provider's call handler for one round trip. getCurrentUser
 * builds the content URI from the package name, calls the provider with the method name, and reads
 * the user Parcelable back. The provider answers that method by packing UserInfoHolder's user
 * under the same key. Query, insert, update, delete and getType return null or 0, so only call
 * carries data.
 */
package com.iqiyi.passportsdk.internal.ipc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passportsdk.internal.UserInfoHolder;
import com.iqiyi.passportsdk.model.UserInfo;

/**
 * Lets processes other than the main one read the main process's current user
 * (PassportClient.getUserInfo). Authority: the package name + ".psdk.provider".
 */
public class PsdkContentProvider extends ContentProvider {
    private static final String METHOD_GET_USER = "getCurrentUser";
    private static final String KEY_USER = "user";

    /** The main process's current user, or a logged-out user when it cannot be read. */
    public static UserInfo getCurrentUser() {
        try {
            Uri uri = Uri.parse("content://" + PassportClient.getContext().getPackageName() + ".psdk.provider");
            Bundle result = PassportClient.getContext().getContentResolver().call(uri, METHOD_GET_USER, null, null);
            if (result != null) {
                // The Bundle needs UserInfo's class loader to rebuild the Parcelable; without it,
                // unparcelling can fail with a class-not-found error, which the catch turns into a
                // logged-out user.
                result.setClassLoader(UserInfo.class.getClassLoader());
                UserInfo user = result.getParcelable(KEY_USER);
                if (user != null) {
                    return user;
                }
            }
        } catch (Exception ignored) {
            // The provider is not reachable; treated as logged out.
        }
        return new UserInfo();
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (METHOD_GET_USER.equals(method)) {
            Bundle result = new Bundle();
            result.putParcelable(KEY_USER, UserInfoHolder.getInstance().getUserInfo());
            return result;
        }
        // Other method names fall to ContentProvider's default call, which returns null; on the
        // client side that reads as logged out.
        return super.call(method, arg, extras);
    }

    @Override
    public boolean onCreate() {
        // True reports a successful start; the provider has no state to set up.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
