package com.iqiyi.passportsdk.interflow.api;

/**
 * The interflow (log in through the installed video app) request service that
 * PassportClient.initSdk registers; no request of it is called yet.
 */
public interface InterflowApi {
}
