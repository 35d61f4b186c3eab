package com.iqiyi.passportsdk.auth;

/**
 * Holder of the authorization check's result type; passportsdk.login.LoginManager keeps the
 * last result.
 */
public class AuthChecker {
    /** The outcome of one authorization check. */
    public static class AuthCheckResult {
    }
}
