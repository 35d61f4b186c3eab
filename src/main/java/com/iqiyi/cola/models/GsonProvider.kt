/*
 * Holds one shared Gson instance, created when the object is first accessed.
 */
package com.iqiyi.cola.models

import com.google.gson.Gson

object GsonProvider {
    val gson = Gson()
}
