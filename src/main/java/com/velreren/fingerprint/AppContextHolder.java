/*
 * A single static, mutable Context slot that FingerPrintManager and FingerPrintModule write to.
 */
package com.velreren.fingerprint;

import android.content.Context;

public class AppContextHolder {
	public static Context appContext; // 用于保存appContext
}
