/*
 * Builds packet ids by concatenating the user id as zero-padded hex, the current time as
 * zero-padded hex, a 1 or 0 network-connected flag, and the middle 16 characters of the device
 * id's MD5 hex. generateIdForJid first turns the jid into a long through IdUtil.toLong.
 */
package com.iqiyi.hcim.f.packet;

import android.content.Context;

import com.iqiyi.hcim.utils.IdUtil;
import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.f.digest.Md5Utils;

import java.util.regex.Pattern;

/**
 * ID generator: user id hex, time hex, network state and half of the device id md5.
 */
public class PacketIdGenerator {

    private static final Pattern JID_PATTERN;
    static {
        JID_PATTERN = Pattern.compile("^(\\w+)@(muc\\.)?(\\w+)(/(.+))?$");
    }

    @Deprecated
    public static String generateId(Context context, long userId, String deviceId) {
        long currentMillis = System.currentTimeMillis();
        String userHex = Md5Utils.toPaddedHex(userId, 8);
        String timeHex = Md5Utils.toPaddedHex(currentMillis, 11);
        String deviceHex = Md5Utils.md5HexHalf(deviceId);
        boolean netOn = NetworkUtils.isConnected(context);
        // For userId 1 the id starts with "00000001". The widths are minimums, so larger values
        // make the id longer, and a null deviceId throws in md5HexHalf.
        return userHex + timeHex + (netOn ? 1 : 0) + deviceHex;
    }

    @Deprecated
    public static String generateIdForJid(Context context, String jid, String deviceId) {
        long userId = IdUtil.toLong(jid);
        return generateId(context, userId, deviceId);
    }
}
