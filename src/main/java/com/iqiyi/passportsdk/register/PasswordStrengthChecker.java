package com.iqiyi.passportsdk.register;

import com.iqiyi.passportsdk.helper.PasswordStrength;

/** The strength level of a new password for the register flow (see PasswordStrength). */
public class PasswordStrengthChecker {
    public static int getStrength(String password) {
        return PasswordStrength.calculateStrength(password);
    }
}
