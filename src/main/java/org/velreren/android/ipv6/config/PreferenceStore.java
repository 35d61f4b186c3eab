/*
 * String key-value storage that Ipv6Dns hands to the config manager.
 */
package org.velreren.android.ipv6.config;

/**
 * 持久化默认存储接口，提供默认实现
 *
 *
 */
public interface PreferenceStore {

    String get(String key);

    void put(String key, String value);
}
