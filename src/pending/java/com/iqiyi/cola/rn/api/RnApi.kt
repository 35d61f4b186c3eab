package com.iqiyi.cola.rn.api

import com.google.a.l
import io.b.v
import j.c.d_2
import j.c.e_2
import j.c.f_2
import j.c.o
import j.c.x

/**
 * post and fetch both take the full request URL per call.
 */
interface RnApi {
    @e_2
    @o
    fun post(@x url: String, @d_2 params: Map<String, String>):
        v<l>

    @f_2
    fun fetch(@x url: String): v<l>
}
