package com.iqiyi.cola.share2

/**
 * ShareAuthListener drops its callback after the first of onComplete, onError or onCancel, so each
 * registered callback gets at most one of them.
 */
interface ShareCallback {
    /**
     * 开始的回调
     * @param platform 平台类型
     */
    fun onStart(platform: SharePlatform)

    /**
     * 成功的回调
     *
     * @param platform 平台类型
     * @param userInfo 返回的信息
     */
    fun onComplete(platform: SharePlatform, code: Int, userInfo: Map<String, String>)

    /**
     * 失败的回调
     *
     * @param platform 平台类型
     */
    fun onError(platform: SharePlatform, code: Int, throwable: Throwable)

    /**
     * 取消的回调
     *
     * @param platform 平台类型
     */
    fun onCancel(platform: SharePlatform, code: Int)

    companion object
}
