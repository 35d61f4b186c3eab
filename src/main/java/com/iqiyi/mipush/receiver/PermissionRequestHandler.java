/*
 * Callback an app supplies to request push permissions itself.
 */
package com.iqiyi.mipush.receiver;

public abstract class PermissionRequestHandler {
    /**
     * 需要用户手动申请权限的回调函数
     * @param permissions 需要申请的权限组
     */
    public abstract void handlePermissions(String[] permissions);
}
