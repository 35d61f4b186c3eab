package com.iqiyi.cola.rn.model

import com.facebook.react.bridge.ReadableMap
import com.google.a.a.c_2

/**
 * params stays a React Native ReadableMap, not a Kotlin map.
 */
data class ActionItem(
    @c_2(a = "type")
    val type: Int,
    @c_2(a = "params")
    val params: ReadableMap
)
