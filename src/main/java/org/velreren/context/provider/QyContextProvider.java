/*
 * Lets other processes read values held in this one. The client side, getData, calls the provider
 * with method "getData" and the path as the argument. The provider side switches on that path and
 * puts the answer under "data" in a Bundle. A wrong method, a null or unknown path, or any failure
 * comes back as null. The query and change methods are stubs that return null or 0.
 */
package org.velreren.context.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.velreren.context.QyContext;
import org.velreren.context.id.QyIdStore;
import org.velreren.context.id.QyIdV2Store;
import org.velreren.context.mode.AreaModeManager;

/**
 * Serves the main process's ids (qyid, qyidv2, aqyid, sid) and area mode to the app's other processes,
 * at content://&lt;package&gt;.qycontext/&lt;path&gt;.
 */
public class QyContextProvider extends ContentProvider {
    private static final String METHOD_GET = "getData";

    public static Uri getUri(Context context, String path) {
        return Uri.parse("content://" + context.getPackageName() + ".qycontext/" + path);
    }

    /** The value at path, or null when the provider cannot answer. */
    public static Object getData(Context context, String path) {
        try {
            // The path goes both into the uri and as the argument; only the argument picks the
            // answer. Any exception, such as no matching provider, yields null.
            Bundle b = context.getContentResolver().call(getUri(context, path), METHOD_GET, path, null);
            // The value is a String for the id paths and an AreaMode for "areamode"; the caller
            // has to cast it.
            return b == null ? null : b.get("data");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!METHOD_GET.equals(method) || arg == null) {
            return null;
        }
        Context c = getContext();
        Bundle b = new Bundle();
        switch (arg) {
            case "common/qyid":
                b.putString("data", QyIdStore.getQiyiId(c));
                break;
            case "common/qyidv2":
                b.putString("data", QyIdV2Store.getQiyiIdV2(c));
                break;
            case "common/aqyid":
                b.putString("data", QyIdV2Store.getAqyid(c));
                break;
            case "common/sid":
                b.putString("data", QyContext.getSid(c));
                break;
            case "areamode":
                // AreaMode is Serializable, so it can travel in the Bundle; the caller in another
                // process receives a copy, not this process's object.
                b.putSerializable("data", AreaModeManager.getAreaMode());
                break;
            default:
                return null;
        }
        return b;
    }

    @Override
    public boolean onCreate() {
        // No setup is needed here; the stores load lazily on the first call.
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
