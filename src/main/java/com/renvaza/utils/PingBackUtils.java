/*
 * Sends report entities as HTTP GET requests. The entity type picks an endpoint from Cons, the
 * entity's parameter map is appended as query parameters, and the request runs on a new background
 * thread. A lazily created single instance is shared through getInstance.
 */
package com.renvaza.utils;

import com.renvaza.common.log4j.LogUtil;
import com.renvaza.common.utils.HttpUtils;
import com.renvaza.pingback.PingBackBase;

import java.util.Map;

public class PingBackUtils {
	private final static String TAG = "VideoConf";
	private final static String SUB_TAG = "PingBackUtils";
	private static PingBackUtils instance;
	/**
	 * When true, the test endpoint of each Cons pair is chosen; otherwise the production one.
	 */
	private static boolean isDebug = false;
	
	private PingBackUtils() {
		
	}
	
	public static PingBackUtils getInstance() {
		if ( instance == null ) {
			instance = new PingBackUtils();
		}
		return instance;
	}
	
	/**
	 * 根据entity类型选择合适的pingback服务，执行pingback输出
	 * @param entity pingback实体
	 */
	public void doPingBack(PingBackBase entity) {
		String type = entity.getEntityType() ;
		Map<String,String> map = entity.getParams();		
		String url = null;
		// The type must be non-null, since a switch on a null String throws NullPointerException;
		// unknown types are logged and dropped without sending.
		switch(type){
			case "hysip":
			    url = isDebug ? Cons.HYSIP_PINGBACK_SERVER_TEST : Cons.HYSIP_PINGBACK_SERVER;
				break;
			case "hyice":
			    url = isDebug ? Cons.HYICE_PINGBACK_SERVER_TEST : Cons.HYICE_PINGBACK_SERVER;
				break;
			case "hydata_audio":
			case "hydata_video":
			    url = isDebug ? Cons.HYDATA_PINGBACK_SERVER_TEST : Cons.HYDATA_PINGBACK_SERVER;
				break;				
			default:
				LogUtil.e(TAG, SUB_TAG, "not define entity.");
				return;
		}
		// Checked after the type, so an unknown type with no params logs only the type error.
		if ( map == null ) {
			LogUtil.e(TAG, SUB_TAG, "["+type +"]" + " No pingback datas." );
			return ;
		}
		url = HttpUtils.appendParams(url, map);
		LogUtil.d(TAG, SUB_TAG, "["+type +"]" + " pingback url : "+url );
		LogUtil.d(Cons.SipLogName, SUB_TAG, "["+type +"]" + " pingback url : "+url );
		final String finalUrl = url;
		final String  entityType = type;
		// The caller returns at once; only a non-null result from getSync is logged, so just
		// successful sends appear in the logs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = HttpUtils.getSync(finalUrl);
				if ( result != null ) {
					LogUtil.d(TAG, SUB_TAG, "["+entityType +"]" + " pingback success : "+finalUrl );
					LogUtil.d(Cons.SipLogName, SUB_TAG, "["+entityType +"]" + " pingback success : "+finalUrl );
				}
			}
		}).start();		
		return;
	}
}
