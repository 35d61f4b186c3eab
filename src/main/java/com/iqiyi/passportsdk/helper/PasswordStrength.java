package com.iqiyi.passportsdk.helper;

/**
 * The password rules of the set and modify password pages: visible ASCII characters only, a
 * length range, at least two kinds among letters, digits and symbols; and the strength level
 * the pages show (0 nothing typed, 1 weak, 2 medium, 3 strong).
 */
public class PasswordStrength {

    /** Only visible ASCII characters (no space, no wide characters); an empty password has none invalid. */
    public static boolean hasValidCharacters(String password) {
        if (password == null) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c < 0x21 || c > 0x7E) {
                return false;
            }
        }
        return true;
    }

    public static boolean isLengthInRange(int min, int max, String password) {
        return password != null && password.length() >= min && password.length() <= max;
    }

    /** At least two of the kinds letters, digits and symbols. */
    public static boolean hasLetterAndDigit(String password) {
        return countKinds(password) >= 2;
    }

    /**
     * 0 for an empty password; 1 when it breaks the character or 8-character rule or uses one
     * kind; otherwise the number of kinds it mixes (2 or 3).
     */
    public static int calculateStrength(String password) {
        if (password == null || password.length() == 0) {
            return 0;
        }
        if (!hasValidCharacters(password) || password.length() < 8) {
            return 1;
        }
        return Math.max(1, countKinds(password));
    }

    public static int evaluate(String password) {
        return calculateStrength(password);
    }

    private static int countKinds(String password) {
        if (password == null) {
            return 0;
        }
        boolean letter = false;
        boolean digit = false;
        boolean symbol = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                letter = true;
            } else if (c >= '0' && c <= '9') {
                digit = true;
            } else {
                symbol = true;
            }
        }
        return (letter ? 1 : 0) + (digit ? 1 : 0) + (symbol ? 1 : 0);
    }
}
