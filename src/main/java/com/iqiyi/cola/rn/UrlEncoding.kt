/*
 * URL-encodes strings as UTF-8, turning spaces into "+".
 */
package com.iqiyi.cola.rn

import java.net.URLEncoder

fun String.encodeUtf8(): String = URLEncoder.encode(this, "UTF-8")
