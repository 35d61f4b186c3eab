/*
 * Callbacks notified when a connection closes normally or on an error.
 */
package com.iqiyi.connection;

public interface ConnectionClosedListener {

    void connectionClosed();
    void connectionClosedOnError(Throwable e);
}
