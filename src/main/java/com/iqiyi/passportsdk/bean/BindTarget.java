package com.iqiyi.passportsdk.bean;

/**
 * What a bind or unbind request of the account settings (third_do.action) acts on: the account's
 * mobile number or its email.
 */
public class BindTarget {
    public static final String MOBILE = "mobile";
    public static final String EMAIL = "email";
}
