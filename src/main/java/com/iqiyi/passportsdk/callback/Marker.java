package com.iqiyi.passportsdk.callback;

/**
 * 标记接口
 */
public interface Marker {
}
