/*
 * Exposes one shared Gson instance as a top-level value; Java code reaches it as
 * GsonHolder.getGson() because of this file name annotation.
 */
@file:JvmName("GsonHolder")

package com.iqiyi.cola.game.api.model

import com.google.gson.Gson

val gson: Gson = Gson()
