package com.iqiyi.cola.update

import com.iqiyi.net.BaseResp2
import io.b.v
import j.c.f_2
import j.c.t

interface UpdateApi {
    /**
     * Asks the server for a CheckVersionResult for the given channel id.
     */
    @f_2(a = "/v1/app/checkVersion")
    fun checkVersion(@t(a = "channelId") channelId: String): v<BaseResp2<CheckVersionResult>>
}
