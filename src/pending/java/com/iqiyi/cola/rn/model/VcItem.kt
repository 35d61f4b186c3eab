package com.iqiyi.cola.rn.model

import com.google.a.a.c_2

/**
 * Only type is required; title defaults to an empty string.
 */
data class VcItem(
    @c_2(a = "type")
    val type: Int,
    @c_2(a = "title")
    val title: String = ""
)
