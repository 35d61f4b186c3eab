/*
 * Computes MD5 digests of strings or byte arrays and renders them as hex through
 * NetworkUtils.toHex: md5Hex and md5HexHalf build on md5Bytes, which builds on digest. A missing
 * input or algorithm becomes null bytes, which md5Hex turns into an empty string; toPaddedHex
 * left-pads a long's hex form with zeros.
 */
package com.iqiyi.hcim.f.digest;

import com.iqiyi.hcim.utils.NetworkUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5 utils
 */
public class Md5Utils {

	public static String md5Hex(final String value) {
		byte[] bytes = md5Bytes(value);
		return bytes == null ? "" : NetworkUtils.toHex(bytes);
	}

	public static String md5HexHalf(final String value) {
		String hex = md5Hex(value);
		// Keeps hex characters 8 through 23; a null value makes md5Hex return "", so substring
		// then throws StringIndexOutOfBoundsException.
		return hex.substring(8, 24);
	}

	public static byte[] md5Bytes(final String key) {
        if (key == null) {
            return null;
        }
        // getBytes() uses the platform default charset, so digests of non-ASCII text depend on
        // that default.
        return digest(key.getBytes());
    }

    public static byte[] digest(final byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            return md5.digest();
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

	public static String toPaddedHex(long value, int size) {
		String hex = Long.toHexString(value);
		StringBuilder sb = new StringBuilder(hex);
		// Pads to a minimum width and never truncates: 255 with size 4 gives "ff" then "00ff", and
		// a negative value always yields 16 characters.
		while (sb.length() < size) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}

}
