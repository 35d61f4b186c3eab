/*
 * Hook that NexusConnection calls with itself after its first successful connection setup.
 */
package com.iqiyi.connection;

public interface ConnectionCreatedListener {
    void connectionCreated(Connection connection);
}
