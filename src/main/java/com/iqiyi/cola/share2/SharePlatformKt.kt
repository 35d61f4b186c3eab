/*
 * Maps WeChat and QQ media to SharePlatform; any other media, QZone included, throws
 * UnsupportedOperationException.
 */
package com.iqiyi.cola.share2

import com.umeng.socialize.bean.SHARE_MEDIA

fun SHARE_MEDIA.toPlatform() = when (this) {
    SHARE_MEDIA.WEIXIN -> SharePlatform.WECHAT
    SHARE_MEDIA.QQ -> SharePlatform.QQ
    else -> throw UnsupportedOperationException("Unsupported Share Media")
}
