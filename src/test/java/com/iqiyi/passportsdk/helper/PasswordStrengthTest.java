/*
 * Pins the password rules by example: a password that passes the checks scores one point per kind
 * of character it mixes, up to 3 here, while the short or invalid ones shown score 1 whatever they
 * mix, and only the empty one scores 0.
 */
package com.iqiyi.passportsdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The password rules of the set and modify password pages (PwdStrengthBaseUI.validatePassword,
 * ModifyPwdApplyFragment, SetPasswordUI, PhoneSettingPwdUI through PasswordStrengthChecker).
 */
public class PasswordStrengthTest {

    @Test
    public void strengthCountsTheKindsOfAValidPassword() {
        assertEquals(0, PasswordStrength.calculateStrength(""));
        assertEquals(1, PasswordStrength.calculateStrength("abcdefgh"));
        assertEquals(2, PasswordStrength.calculateStrength("abcd1234"));
        assertEquals(3, PasswordStrength.calculateStrength("abc123_!"));
        // The register-side checker must agree with calculateStrength on the same input.
        assertEquals(2, com.iqiyi.passportsdk.register.PasswordStrengthChecker.getStrength("abcd1234"));
    }

    @Test
    public void shortOrInvalidPasswordsAreWeak() {
        assertEquals(1, PasswordStrength.calculateStrength("a1_"));
        assertEquals(1, PasswordStrength.calculateStrength("abc 1234"));
        assertEquals(1, PasswordStrength.calculateStrength("密码abc12345"));
    }

    @Test
    public void pageRulesRejectWhatTheyShould() {
        assertFalse(PasswordStrength.hasValidCharacters("abc 123"));
        assertFalse(PasswordStrength.hasValidCharacters(null));
        assertTrue(PasswordStrength.hasValidCharacters("Abc-123!"));
        assertFalse(PasswordStrength.isLengthInRange(8, 20, "abc1234"));
        assertTrue(PasswordStrength.isLengthInRange(8, 20, "abcd1234"));
        // 21 characters is one past the upper bound of 20; with the 7 and 8 character cases above
        // this also pins the lower bound of 8 as inclusive.
        assertFalse(PasswordStrength.isLengthInRange(8, 20, "abcdefghij1234567890x"));
        assertFalse(PasswordStrength.hasLetterAndDigit("12345678"));
        // A digits-and-symbol password passes, so despite the method's name a letter is not
        // required.
        assertTrue(PasswordStrength.hasLetterAndDigit("12345678!"));
    }
}
