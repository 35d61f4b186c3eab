/*
 * Names the share platforms callers see, each tied to an SDK media value.
 */
package com.iqiyi.cola.share2

import com.umeng.socialize.bean.SHARE_MEDIA

enum class SharePlatform(private val platform: SHARE_MEDIA) {
    WECHAT(SHARE_MEDIA.WEIXIN),
    QQ(SHARE_MEDIA.QQ),
}
