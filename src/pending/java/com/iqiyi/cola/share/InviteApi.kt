package com.iqiyi.cola.share

import com.google.a.l
import com.iqiyi.net.BaseResp2
import io.b.v
import j.c.c_2
import j.c.e_2
import j.c.o

/**
 * Both endpoints take a single bindCode string under the key bindCode.
 */
interface InviteApi {

    @e_2
    @o(a = "/v1/activity/inviting/validInviteCode")
    fun validInviteCode(@c_2(a = "bindCode") bindCode: String): v<BaseResp2<l>>

    @e_2
    @o(a = "/v1/activity/inviting/bind")
    fun bindInvite(@c_2(a = "bindCode") bindCode: String): v<BaseResp2<l>>

}
