package com.iqiyi.passportsdk.bean;

/**
 * The pay page the login flow came from (passportsdk.login.LoginManager.getPageInfo).
 */
public class PayPageInfo {
}
