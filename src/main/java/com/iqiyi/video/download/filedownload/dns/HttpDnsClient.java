/*
 * Resolves a domain to one IP over HTTP in two steps. A first request to the configured server
 * yields the address of the server to query, which is cached in the instance, and a second request
 * to that server returns the domain's IP. Each request goes through httpGet, which checks the
 * response headers against what was sent and keeps only the text before the first semicolon.
 */
package com.iqiyi.video.download.filedownload.dns;

import android.text.TextUtils;

import com.iqiyi.video.download.filedownload.helper.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 
 * desc ：HttpDns客户端
 * 
 */

public class HttpDnsClient {
    private String serverHost;
    private String resolvedServer;
    private Random random;
    private String domain;

    public HttpDnsClient(String server, String domain) {
        this.serverHost = server;
        this.domain = domain;
        resolvedServer = null;
        random = new SecureRandom();
    }

    //请求HTTPDNS，返回结果中第一个分号之前的内容
    private String httpGet(String urlStr) throws Exception{
        // A fresh random number is sent with each request, and a response that echoes a different
        // value in Check-Number is rejected below.
        int checkNumber = random.nextInt();

        StringBuilder result = new StringBuilder();
        //打开连接，发起请求
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        conn.setRequestProperty("Check-Number", Integer.toString(checkNumber));

        //读取请求内容
        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        Logger.debug("CdnDownloadFileTask_HttpDnsManager", "requestUrl:", urlStr);
        String line;
        // Lines are joined without separators, so a multi-line body becomes one string before the
        // header and semicolon checks.
        while ((line = in.readLine()) != null) {
            result.append(line);
        }
        in.close();
        Logger.debug("CdnDownloadFileTask_HttpDnsManager", "result:", result);
        //对HTTP返回头内容进行校验，包括校验Check-Number与Query-Result
        Map<String, List<String>> headers = conn.getHeaderFields();
        // Headers missing from the response are not checked; only a Check-Number or Query-Result
        // that is present with a different value throws.
        for(Map.Entry<String, List<String>> entry : headers.entrySet()){
            if((entry.getKey() != null) && "Check-Number".equalsIgnoreCase(entry.getKey())){
                //验证Check-Number header回显
                List<String> values = entry.getValue();
                if(!values.get(0).trim().equals(Integer.toString(checkNumber))){
                    throw new Exception("Check-Number not match.");
                }
            } else if((entry.getKey() != null) && "Query-Result".equalsIgnoreCase(entry.getKey())){
                //验证Query-Result完整性
                String queryResult = entry.getValue().get(0);
                if(!result.toString().equals(queryResult)){
                    throw new Exception("Query-Result not match");
                }
            }
        }

        //只取第一个分号之前的部分
        if(!TextUtils.isEmpty(result.toString())){
            String[] tmps = result.toString().split(";");
            if(tmps.length >= 1){
                return tmps[0];
            }
        }
        return "";
    }

    //同步方法。解析域名，返回查询的IP
    public String resolve(String domain) throws Exception{
        if(domain == null || domain.length() == 0){
            return null;
        }
        // Only the first resolve on an instance queries serverHost, and later calls reuse the
        // cached server; if the server came back empty, it is asked again.
        if(TextUtils.isEmpty(resolvedServer)){

            //查询最优Server，发送请求
            String requestUrl = String.format("http://%s/d?dn=%s&business=gphone_baseline", serverHost, this.domain);
            resolvedServer = httpGet(requestUrl);
        }

        //查询域名解析IP，发送请求
        String resolveUrl = String.format("http://%s/d?dn=%s&business=gphone_baseline", resolvedServer, domain);
        String ipAddress = httpGet(resolveUrl);

        //判空，为空则返回空
        if(TextUtils.isEmpty(ipAddress)){
            return "";
        }

        //只取第一个分号之前的部分
        String[] tmps = ipAddress.split(";");
        if(tmps.length >= 1){
            return tmps[0];
        }
        return "";
    }

}
