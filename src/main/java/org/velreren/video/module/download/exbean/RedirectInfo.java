package org.velreren.video.module.download.exbean;

import java.io.Serializable;

/**
 * One redirect met while downloading: the new URL, the IP its host resolved to, when, and the
 * redirect count so far.
 */
public class RedirectInfo implements Serializable {
    private String url;
    private String ip;
    private long time;
    private int redirectNum;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getRedirectNum() {
        return redirectNum;
    }

    public void setRedirectNum(int redirectNum) {
        this.redirectNum = redirectNum;
    }

    @Override
    public String toString() {
        return "RedirectInfo{url=" + url + ", ip=" + ip + ", time=" + time + ", redirectNum=" + redirectNum + "}";
    }
}
