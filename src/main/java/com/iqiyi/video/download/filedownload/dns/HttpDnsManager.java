/*
 * Rewrites a URL so that its host is replaced by an IP obtained through HttpDns. rewriteUrl calls
 * resolveIp, which serves the answer from a process-wide cache, or picks a server IP for the
 * current mobile carrier via getPrefIp and asks a new HttpDnsClient. Server IPs come from the
 * provider's map when it is non-empty, otherwise from DefaultIpTable, and are loaded lazily once.
 * The manager is a lazily created singleton.
 */
package com.iqiyi.video.download.filedownload.dns;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.video.download.filedownload.dns.provider.IpTableProvider;
import com.iqiyi.video.download.filedownload.helper.ExceptionReporter;
import com.iqiyi.video.download.filedownload.helper.Logger;
import com.velreren.net.utils.StringUtils;

import org.velreren.context.network.OperatorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * 
 * desc ：通过HttpDns解析域名，将url中的域名替换为ip
 * 
 */

public class HttpDnsManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static HttpDnsManager instance;

    // 缓存ip列表
    private ConcurrentHashMap<String, String> ipCache = new ConcurrentHashMap<>();

    private HashMap<String, ArrayList<String>> prefIpMap = new HashMap<String, ArrayList<String>>();

    private IpTableProvider provider = null;

    private HttpDnsManager() {
    }

    public static HttpDnsManager getInstance() {
        if (instance == null) {
            synchronized (HttpDnsManager.class) {
                if (instance == null) {
                    instance = new HttpDnsManager();
                }
            }
        }
        return instance;
    }

    private HashMap<String, ArrayList<String>> getPrefIpMap() {

    	// The map reloads only while it is empty, so the first non-empty map is kept for later
    	// calls, including the shared DefaultIpTable map itself.
    	if ((prefIpMap == null) || (prefIpMap.size() == 0)) {
    		if (provider != null) {
    			HashMap<String, ArrayList<String>> prefIpMapFromService = provider.getPrefIpMap();
    			if ((prefIpMapFromService == null) || (prefIpMapFromService.isEmpty())) {
                    prefIpMap = DefaultIpTable.prefIps;
    			} else {
    				prefIpMap = prefIpMapFromService;
    			}
    		} else {
                prefIpMap = DefaultIpTable.prefIps;
    		}
    	}
        return prefIpMap;
    }

    /**
     * 获取域名对应的IP
     *
     * @param domain
     * @return ip地址
     */
    public String resolveIp(Context context, final String domain) {
        String ipAddress = "";
        // Without a provider, no network lookup is made, and rewriteUrl then returns an empty URL.
        if(provider == null) {
        	return ipAddress;
        }
        try {
            if (ipCache.containsKey(domain)) {
                // 缓存中存在
                ipAddress = ipCache.get(domain);
                Logger.debug("CdnDownloadFileTask_HttpDnsManager", "get domain from cache:" + domain + ", ipAddress : " + ipAddress);
            } else {
                String prefIp = getPrefIp(context);
                // 返回域名解析的IP地址
                ipAddress = new HttpDnsClient(prefIp, "").resolve(domain);
                ipCache.put(domain, ipAddress);
                Logger.debug("CdnDownloadFileTask_HttpDnsManager", "get domain from net:" + domain + ", ipAddress : " + ipAddress);
            }
        } catch (Exception e) {
            // Network and header-check failures are reported and swallowed, so callers get the
            // initial empty value.
            ExceptionReporter.report(e);
        }
        return ipAddress;
    }

    /**
     * 将url的域名部分，替换成ip地址
     * @param context
     * @param url
     * @return ip形式的url
     */
    public String rewriteUrl(Context context, String url){
        String ipDirectUrl = "";
        if (!TextUtils.isEmpty(url)) {
            Logger.debug("CdnDownloadFileTask_HttpDnsManager", "original url:", url);
            String host = StringUtils.getHost(url);
            String ipAddress = resolveIp(context, host);
            if (!TextUtils.isEmpty(ipAddress) && isIpAddress(ipAddress)) {
                // String.replace swaps every occurrence of the host text, so a host that is
                // repeated in the path or query is replaced too.
                ipDirectUrl = url.replace(host, ipAddress);
                Logger.debug("CdnDownloadFileTask_HttpDnsManager", "ip direct url:", ipDirectUrl);
            } else {
                Logger.debug("CdnDownloadFileTask_HttpDnsManager", "get error pref ip:", ipAddress);
            }
        }
        // Empty when the URL is empty or no valid IP was found; the input URL is never returned.
        return ipDirectUrl;
    }

    /**
     * 按当前运营商获取HttpDns服务器的IP地址
     *
     * @param context
     * @return 服务器IP，没有时为空字符串
     */
    public String getPrefIp(Context context) {
        OperatorUtils.OperatorType operator = OperatorUtils.getOperator(context);
        String prefIp = "";
        // China Unicom reads the cucc list, and unknown or unlisted carriers read the unknown
        // list; each choice is a random pick from that list.
        switch (operator) {
            case China_Unicom:
                prefIp = pickIpFromMap("cucc", getPrefIpMap());
                break;
            case China_Mobile:
                prefIp = pickIpFromMap("", getPrefIpMap());
                break;
            case China_Telecom:
                prefIp = pickIpFromMap("", getPrefIpMap());
                break;
            case UNKNOWN:
                prefIp = pickIpFromMap("unknown", getPrefIpMap());
                break;
            default:
                prefIp = pickIpFromMap("unknown", getPrefIpMap());
                break;
        }
        Logger.debug("CdnDownloadFileTask_HttpDnsManager", "operator", operator, " prefIp:", prefIp);
        return prefIp;
    }

    private String pickIpFromMap(String key, HashMap<String, ArrayList<String>> map) {
        if ((map == null) || (key == null)) {
            return "";
        }
        ArrayList<String> ips = map.get(key);
        return pickRandomIp(ips);
    }

    private String pickRandomIp(ArrayList<String> ips) {
        if ((ips == null) || ips.isEmpty()) {
            return "";
        }
        // A single entry is returned without drawing a random number; otherwise the index is
        // uniform over the list.
        if (ips.size() == 1) {
            return ips.get(0);
        }

        int size = ips.size();
        Random rmd = new Random();
        int position = rmd.nextInt(size);
        if (position < ips.size()) {
            return ips.get(position);
        }
        return "";
    }
    
    public static boolean isIpAddress(CharSequence input) {
        return matchesPattern("", input);
    }

    /**
     * Pattern.matches requires the whole input to match, and null or empty input returns false
     * without compiling the pattern.
     */
    public static boolean matchesPattern(String patternStr, CharSequence input) {
        return (input != null) &&
        		(input.length() > 0) &&
        		Pattern.matches(patternStr, input);
    }
}
