package com.iqiyi.cola.user2

import com.google.a.l
import com.iqiyi.net.BaseResp2
import io.reactivex.Single
import j.c.o
import j.c.t

interface UserAuthApi {
    /***
     * 授权状态变更
     */
    @o(a = "/v1/user/authChange")
    fun changeAuthStatus(@t(a = "type") type: Int, @t(a = "isOpen") isOpen: Int): Single<BaseResp2<l>>
}
