// Stand-in for Walle (com.meituan.android.walle:library), which is not on Maven Central: reads the channel JSON
// that Walle stores under id 0x71777777 in the APK Signing Block of the installed APK.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final String CHANNEL_KEY = "channel";
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L;
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L;

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        return getChannel(context, null);
    }

    public static String getChannel(Context context, String defaultChannel) {
        ChannelInfo info = getChannelInfo(context);
        return info == null ? defaultChannel : info.getChannel();
    }

    /** Null when the APK carries no channel block. */
    public static ChannelInfo getChannelInfo(Context context) {
        String apkPath = context.getApplicationInfo() == null ? null : context.getApplicationInfo().sourceDir;
        if (apkPath == null || !new File(apkPath).isFile()) {
            return null;
        }
        try {
            String json = readChannelJson(new File(apkPath));
            if (json == null) {
                return null;
            }
            JSONObject obj = new JSONObject(json);
            Map<String, String> extra = new HashMap<>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!CHANNEL_KEY.equals(key)) {
                    extra.put(key, obj.getString(key));
                }
            }
            return new ChannelInfo(obj.optString(CHANNEL_KEY, null), extra);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readChannelJson(File apk) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(apk, "r")) {
            long cdOffset = findCentralDirectoryOffset(raf);
            if (cdOffset < 32) {
                return null;
            }
            // Footer of the signing block: size (8), magic (16).
            ByteBuffer footer = read(raf, cdOffset - 24, 24);
            long blockSize = footer.getLong(0);
            if (footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI) {
                return null;
            }
            long blockStart = cdOffset - blockSize - 8;
            if (blockStart < 0 || blockSize > Integer.MAX_VALUE) {
                return null;
            }
            ByteBuffer pairs = read(raf, blockStart + 8, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long len = pairs.getLong();
                int id = pairs.getInt();
                int valueLen = (int) (len - 4);
                if (valueLen < 0 || valueLen > pairs.remaining()) {
                    return null;
                }
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[valueLen];
                    pairs.get(value);
                    return new String(value, Charset.forName("UTF-8"));
                }
                pairs.position(pairs.position() + valueLen);
            }
            return null;
        }
    }

    private static long findCentralDirectoryOffset(RandomAccessFile raf) throws Exception {
        long length = raf.length();
        int maxScan = (int) Math.min(length, 0xffff + 22);
        ByteBuffer tail = read(raf, length - maxScan, maxScan);
        for (int i = maxScan - 22; i >= 0; i--) {
            if (tail.getInt(i) == 0x06054b50) {
                return tail.getInt(i + 16) & 0xffffffffL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile raf, long offset, int size) throws Exception {
        byte[] bytes = new byte[size];
        raf.seek(offset);
        raf.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
