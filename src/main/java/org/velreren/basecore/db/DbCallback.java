package org.velreren.basecore.db;

/**
 * generic db callback
 *
 */

public interface DbCallback {

    /**
     * execute callback
     */
    public abstract void execute();
}
