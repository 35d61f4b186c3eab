// Stand-in for the velreren network library's com.velreren.net.http.ResponseCallback (not served by any
// registry): the result of Request.sendRequest, written from its callers (org.velreren.android.ipv6.config.ConfigFetcher).
package com.velreren.net.http;

public interface ResponseCallback<T> {
    void onResponse(T response);

    void onFailure(Exception e);
}
