/*
 * Accessors for the stored patch id, patch version, timestamp and debug flag of the last handled
 * patch.
 */
package com.iqiyi.hotfix;

public interface PatchInfo {

    String UNKNOWN = "unknown";

    void setPatchId(String patchId);

    String getPatchId();

    void setPatchVersion(String patchVersion);

    String getPatchVersion();

    void setTimestamp(String timestamp);

    void setDebug(boolean debug);

    boolean isDebug();

    String getTimestamp();
}
