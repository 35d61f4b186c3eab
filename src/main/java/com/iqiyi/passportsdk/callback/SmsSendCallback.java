package com.iqiyi.passportsdk.callback;

/** The SMS-send outcome under the name the login flows import (see helper.SmsSendCallback). */
public interface SmsSendCallback extends com.iqiyi.passportsdk.helper.SmsSendCallback {
}
