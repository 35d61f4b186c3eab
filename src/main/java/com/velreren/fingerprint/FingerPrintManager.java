/*
 * Resolves a device fingerprint string and device info. It checks the in-memory FingerPrintCache
 * first, then FingerPrintStorage's stored value, then its file copy. When nothing is found it
 * falls back to a background FingerPrintRequester thread or to a FingerPrintGenerator run. One
 * lazily created singleton serves all callers, and the state it shares lives in static
 * FingerPrintCache fields and AppContextHolder.appContext. getDeviceInfoJson builds on
 * getFingerPrint and getDeviceInfo and caches the combined JSON for later calls.
 */
package com.velreren.fingerprint;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.velreren.device.fingerprint.core.FingerPrintCallback;
import com.velreren.device.fingerprint.core.FingerPrintGenerator;
import com.velreren.device.fingerprint.core.FingerPrintRequester;
import com.velreren.device.fingerprint.storage.FingerPrintStorage;
import com.velreren.device.fingerprint.exception.FingerPrintException;
import com.velreren.device.fingerprint.util.ByteCodec;
import com.velreren.device.fingerprint.util.FingerPrintCache;
import com.velreren.device.fingerprint.util.FingerPrintHasher;
import com.velreren.fingerprint2.FingerPrintDispatcher;
import com.velreren.logger.Logger;

public class FingerPrintManager {
	
	private FingerPrintManager() {}
	
	/**
	 * The holder class is initialised on the first getInstance call, and JVM class initialisation
	 * creates the instance exactly once.
	 */
	private static class InstanceHolder {
		static FingerPrintManager instance = new FingerPrintManager();
	}
	
	public static FingerPrintManager getInstance() {
		return InstanceHolder.instance;
	}
	
	/**
	 * Never returns null: a cached value wins, otherwise the stored value is read, and the file
	 * copy is tried only when that is empty. A FingerPrintException is logged and ends the lookup
	 * with whatever was read so far, mapped to "" when null.
	 */
	public String getFingerPrint(Context context) {
		String cacheValue = FingerPrintCache.getDfp();
    	if(!FingerPrintHasher.isEmpty(cacheValue)) {
    		return cacheValue;
    	}
    	String dfp = cacheValue;
    	try {
			dfp = readFromSettings(context);
			if (TextUtils.isEmpty(dfp)) {
				dfp = readFromStorage(context);
			}
		} catch (FingerPrintException e) {
			Logger.log(FingerPrintManager.class.getSimpleName() + " : ", e);
		}
    	dfp = (dfp == null) ? "": dfp;
		return dfp;
	}
	
	private String readFromSettings(Context context) throws FingerPrintException {
        FingerPrintStorage storage = new FingerPrintStorage(context);
        return storage.getDfp();
    }
	
	public String getFingerPrintFromStorage(Context context) {
        String cacheValue = FingerPrintCache.getDfp();
        if(!FingerPrintHasher.isEmpty(cacheValue)) {
            return cacheValue;
        }
        FingerPrintStorage storage = new FingerPrintStorage(context);
        String dfp = null;
        try {
            dfp = storage.getDfp();
        } catch (FingerPrintException e) {
            Logger.log(FingerPrintManager.class.getSimpleName() + " : ", e);
        }
        return (dfp == null) ? "" : dfp;
    }
	
	private String readFromStorage(Context context) throws FingerPrintException {
		FingerPrintStorage storage = new FingerPrintStorage(context);
		return storage.getDfpFromFile();
	}
	
	/**
	 * When a local fingerprint exists it is reported to the callback synchronously and also
	 * returned. Otherwise "" is returned and the callback is handed to a new background request
	 * thread. Any other exception both starts that request and reports onFail, so the same
	 * callback is passed to both.
	 */
	public String getFingerPrint(final Context context, final FingerPrintCallback<String> callback) {
		// Set only while it is still null, from the caller's Context; later calls leave it
		// unchanged. This call runs outside the try, so a null context throws to the caller.
		if (AppContextHolder.appContext == null) {
			AppContextHolder.appContext = context.getApplicationContext();
		}
		try {
			String fingerPrint = getFingerPrint(context);
			if (TextUtils.isEmpty(fingerPrint)) {
                requestFingerPrint(context, callback);
                return "";
			} else {
                if (callback != null) {
                    callback.onSuccess(fingerPrint);
                }
				return fingerPrint;
			}
		} catch (Exception e) {
			requestFingerPrint(context, callback);
			if (callback != null) {
				callback.onFail("local dfp get exception : " + e.getMessage());
				Logger.log(FingerPrintManager.class.getSimpleName() + " : ", e);
			}
		}
		return "";
	}
	
	/**
	 * Each call starts a separate thread, and nothing stops several requests from running at once.
	 */
	private void requestFingerPrint(final Context context, final FingerPrintCallback<String> callback) {
		new DfpRequestThread(context, callback).start();
	}
	
	private class DfpRequestThread extends Thread {
		private Context context;
		private FingerPrintCallback<String> callback;
		public DfpRequestThread(Context context, FingerPrintCallback<String> callback) {
			super("RequestDFPThread");
			this.context = context;
			this.callback = callback;
		}
		
		@Override
		public void run() {
			FingerPrintRequester requester = new FingerPrintRequester();
			requester.request(context, callback);
		}
	}
	
	/**
	 * Generates a fresh value instead of reading one, and onMainThread decides whether the result
	 * is persisted.
	 */
	public String getFingerPrint(Context context, boolean onMainThread) {
		return generateFingerPrint(context, onMainThread);
	}
	
	private static String generateFingerPrint(Context context, boolean onMainThread) { 
		FingerPrintGenerator generator = new FingerPrintGenerator(context);
		generator.setEnabled(onMainThread);
		String dfp = generator.generate(onMainThread);
		// getBytes uses the platform default charset, and the ByteCodec-encoded form is what gets
		// stored and returned.
		dfp = new String(ByteCodec.encode(dfp.getBytes(), 2));
		FingerPrintStorage storage = new FingerPrintStorage(context);
		// Writes both the stored value and the file copy only off the main thread; a main-thread
		// call returns the value without saving it.
		if (!onMainThread) {
			storage.saveDfp(dfp);
			storage.saveDfpToFile(dfp);
		}
		return dfp;
	}
	
	private void refreshDeviceInfo(final Context context) {
		FingerPrintDispatcher.dispatch(new DfpRefresher(context));
	}
	
	/**
	 * Uses the same cache, storage, file order as the fingerprint, but the file is tried only when
	 * storage returns null, not when it returns empty. An empty result schedules a background
	 * regeneration through refreshDeviceInfo, and this call still returns "".
	 */
	public String getDeviceInfo(Context context) {
		String cacheValue = FingerPrintCache.getDim();
		if(!FingerPrintHasher.isEmpty(cacheValue))
        	return cacheValue;
		String dim = null;
		FingerPrintStorage storage = new FingerPrintStorage(context);
		dim = storage.getDeviceInfo();
		if (dim == null) {
			dim = storage.getDeviceInfoFromFile();
		}
		if (TextUtils.isEmpty(dim)) {
			refreshDeviceInfo(context);
		}
		return dim==null? "" : dim;
	}
	
	/**
	 * Built once and kept in the static FingerPrintCache.deviceInfo, and later calls return that
	 * same object even if dfp or dim were empty when it was built.
	 */
	public JSONObject getDeviceInfoJson(Context context) {
		JSONObject deviceInfo = FingerPrintCache.deviceInfo;
		if (deviceInfo != null) {
			return deviceInfo;
		} else {
			deviceInfo = new JSONObject();
			try {
				String dfp = getFingerPrint(context);
				String dim = getDeviceInfo(context);
				String ver = "6.0";
				String plat = "ANDROID";
				// sig hashes the plain concatenation in the order dfp, dim, plat, ver; for example
				// dfp "A" and dim "B" give the input "ABANDROID6.0".
				String sig = FingerPrintHasher.hash(dfp + dim + plat + ver);
                deviceInfo.put("dfp", dfp);
                deviceInfo.put("dim", dim);
                deviceInfo.put("ver", ver);
                deviceInfo.put("plat", plat);
                deviceInfo.put("sig", sig);
			} catch (JSONException e) {
				Logger.log(FingerPrintManager.class.getSimpleName() + " : ", e);
			}
			FingerPrintCache.deviceInfo = deviceInfo;
		}
		return deviceInfo;
	}
	
	/**
	 * Keeps only the application Context and generates with onMainThread false, so the result is
	 * saved to both the stored value and the file copy.
	 */
	private static class DfpRefresher implements Runnable {
		Context context;
		private DfpRefresher(Context context) {
			this.context = context.getApplicationContext();
		}
		@Override
		public void run() {
			FingerPrintManager.generateFingerPrint(context, false);
		}
	}
}
