package com.iqiyi.avatar;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.iqiyi.passport.res.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the profile editor: the temp files the avatar is taken, picked and cropped into, the
 * uris handed to the camera and crop activities, bitmap load and save, and the birthday, gender and
 * nickname forms the edit pages show.
 */
public class EditInfoHelper {

    /** Longest side of an avatar bitmap once loaded. */
    private static final int MAX_AVATAR_SIZE = 640;

    private static volatile boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isActive() {
        return enabled;
    }

    /** The temp folder (AvatarEditor.tempDirName) in the app cache, created when missing. */
    private static File getTempDir(Context context, String dirName) {
        File dir = new File(context.getCacheDir(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The path of temp file name in the avatar temp folder. */
    public static String getTempFilePath(Context context, String name) {
        return new File(getTempDir(context, AvatarEditor.tempDirName), name).getAbsolutePath();
    }

    /**
     * A uri other apps (camera, crop) can write to: a content uri of the app's file provider from
     * Android N on, a file uri before.
     */
    public static Uri getUri(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(context, context.getPackageName() + ".rxdownload.provider", file);
            } catch (Exception e) {
                // no provider for this path: fall back to the file uri
            }
        }
        return Uri.fromFile(file);
    }

    public static boolean isFileUri(Uri uri) {
        return uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme());
    }

    /** Lets every activity that answers intent read and write uri. */
    public static void grantUriPermission(Context context, Intent intent, Uri uri) {
        if (context == null || intent == null || uri == null || isFileUri(uri)) {
            return;
        }
        List<ResolveInfo> infos = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : infos) {
            context.grantUriPermission(info.activityInfo.packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /** Decodes path, sampled down so its longer side is near MAX_AVATAR_SIZE; null if it fails. */
    public static Bitmap loadBitmap(Context context, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        int longest = Math.max(options.outWidth, options.outHeight);
        while (longest / (sample * 2) >= MAX_AVATAR_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inMutable = true;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** Puts transparent parts on white, so the JPEG saved next does not turn them black. */
    public static void processBitmap(Bitmap bitmap) {
        if (bitmap == null || !bitmap.isMutable() || !bitmap.hasAlpha()) {
            return;
        }
        new Canvas(bitmap).drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);
    }

    /** Writes bitmap to path as a JPEG; false if it could not. */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        if (TextUtils.isEmpty(path) || bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** The file path behind a content or file uri, read from its _data column. */
    public static String getPathFromUri(ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (isFileUri(uri)) {
            return uri.getPath();
        }
        return queryDataColumn(resolver, uri, null, null);
    }

    /** The file path of a document uri of the media or downloads provider. */
    public static String getPathFromMediaUri(ContentResolver resolver, Uri uri) {
        if (uri == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return null;
        }
        try {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.providers.media.documents".equals(authority)) {
                String[] parts = docId.split(":");
                return queryDataColumn(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{parts[parts.length - 1]});
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                Uri contentUri = android.content.ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return queryDataColumn(resolver, contentUri, null, null);
            }
        } catch (Exception e) {
            // not a document uri
        }
        return null;
    }

    private static String queryDataColumn(ContentResolver resolver, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            // no _data column
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** Copies in to path; the caller closes in. */
    public static boolean saveStreamToFile(String path, InputStream in) {
        if (TextUtils.isEmpty(path) || in == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static void deleteTempFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
        }
    }

    /** Deletes temp file name of the avatar temp folder. */
    public static void cleanupTempFile(Context context, String name) {
        if (context != null) {
            deleteTempFile(getTempFilePath(context, name));
        }
    }

    /** Deletes the temp folder dirName with the files in it. */
    public static void clearTempDir(Context context, String dirName) {
        if (context == null) {
            return;
        }
        File dir = new File(context.getCacheDir(), dirName);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
    }

    /** The stored birthday (milliseconds as a string) as yyyy-MM-dd; "" when there is none. */
    public static String formatBirthday(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            return "";
        }
        try {
            long millis = Long.parseLong(birthday.trim());
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** A yyyy-M-d date as milliseconds; 0 when it does not parse. */
    public static long parseBirthDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            format.setLenient(true);
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Gender code "0" is female, "1" male; others give "". */
    public static String getGenderText(Context context, String genderCode) {
        if ("0".equals(genderCode)) {
            return context.getString(R.string.psdk_edit_info_female);
        }
        if ("1".equals(genderCode)) {
            return context.getString(R.string.psdk_edit_info_male);
        }
        return "";
    }

    /** A nickname counts CJK characters as two and must come to 4 to 30. */
    public static boolean isValidNickname(String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            return false;
        }
        int count = 0;
        for (int i = 0; i < nickname.length(); i++) {
            char c = nickname.charAt(i);
            count += (c >= 0x4e00 && c <= 0x9fa5) ? 2 : 1;
        }
        return count >= 4 && count <= 30;
    }

    private static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
