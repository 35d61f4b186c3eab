/*
 * Abstract contract behind the facade: request a patch, load and read the current version, report
 * an install result.
 */
package com.iqiyi.hotfix;

public abstract class PatchManager {

    public abstract void requestPatch(String patchId, Object... args);

    public abstract String getCurrentVersion();

    abstract void loadVersion();

    public abstract void reportResult(String patchId, int errorCode, String filePath, long fileSize);
}
