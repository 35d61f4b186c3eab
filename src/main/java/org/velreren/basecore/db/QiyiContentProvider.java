package org.velreren.basecore.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's shared database, one table per registered hook, reached through
 * content://AUTHORITY/&lt;table&gt;. A table registers itself with register(); its hook creates and
 * upgrades its schema and names the row an insert replaces.
 */
public class QiyiContentProvider extends ContentProvider {
    private static final String TAG = "QiyiContentProvider";

    public static final String AUTHORITY = "com.iqiyi.cola.qiyi.provider";
    private static final String DB_NAME = "qyvideo.db";
    // Above the highest version the tables' upgrade steps test for.
    private static final int DB_VERSION = 101;

    private static final Map<String, TableUpgradeHook> TABLES = new LinkedHashMap<>();
    private static DatabaseHelper helper;

    /**
     * A table's schema and update rule.
     */
    public interface TableUpgradeHook {
        /** True when this is the last table of a registration pass: the database is then opened. */
        boolean endRegister();

        void onCreate(SQLiteDatabase db, DatabaseHelper.DbConfigCallback callback);

        void onUpgrade(SQLiteDatabase db, int from, int to, DatabaseHelper.DbConfigCallback callback);

        /** The selection of the row that an insert of these values replaces, or null to always insert. */
        String getSelectionForUpdate(ContentValues values);

        String[] getSelectionArgsForUpdate(ContentValues values);
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        /** Runs one schema statement; a failing statement is logged and skipped. */
        public interface DbConfigCallback {
            void execute(SQLiteDatabase db, String sql);
        }

        private static final DbConfigCallback CALLBACK = new DbConfigCallback() {
            @Override
            public void execute(SQLiteDatabase db, String sql) {
                try {
                    db.execSQL(sql);
                } catch (SQLException e) {
                    Log.w(TAG, "sql failed: " + sql, e);
                }
            }
        };

        DatabaseHelper(Context context) {
            super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (TableUpgradeHook hook : snapshot().values()) {
                hook.onCreate(db, CALLBACK);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (TableUpgradeHook hook : snapshot().values()) {
                hook.onUpgrade(db, oldVersion, newVersion, CALLBACK);
            }
        }
    }

    private static Map<String, TableUpgradeHook> snapshot() {
        synchronized (TABLES) {
            return new LinkedHashMap<>(TABLES);
        }
    }

    private static synchronized DatabaseHelper helper(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context);
        }
        return helper;
    }

    /**
     * Adds a table. A table registered after the database was opened gets its create statements
     * at once (statements for a table that already exists fail and are skipped).
     */
    public static void register(Context context, String table, TableUpgradeHook hook) {
        boolean opened;
        synchronized (TABLES) {
            TABLES.put(table, hook);
        }
        synchronized (QiyiContentProvider.class) {
            opened = helper != null;
        }
        if (opened) {
            hook.onCreate(helper(context).getWritableDatabase(), DatabaseHelper.CALLBACK);
        } else if (hook.endRegister()) {
            helper(context).getWritableDatabase();
        }
    }

    public static Uri buildUri(String table) {
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    private static String tableOf(Uri uri) {
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        synchronized (TABLES) {
            if (table == null || !TABLES.containsKey(table)) {
                throw new IllegalArgumentException("unknown table: " + uri);
            }
        }
        return table;
    }

    private SQLiteDatabase db() {
        return helper(getContext()).getWritableDatabase();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db().query(tableOf(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Replaces the row the table's hook selects for these values, or adds a new one. The returned
     * uri ends with the row id.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = tableOf(uri);
        TableUpgradeHook hook;
        synchronized (TABLES) {
            hook = TABLES.get(table);
        }
        SQLiteDatabase db = db();
        String selection = hook.getSelectionForUpdate(values);
        if (selection != null) {
            String[] args = hook.getSelectionArgsForUpdate(values);
            Cursor cursor = db.query(table, new String[]{"rowid"}, selection, args, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(0);
                    db.update(table, values, selection, args);
                    notifyChange(uri);
                    return ContentUris.withAppendedId(uri, id);
                }
            } finally {
                cursor.close();
            }
        }
        // A clash on the primary key (e.g. a one-row table writing id 1 again) replaces the row.
        long id = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db().delete(tableOf(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db().update(tableOf(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
