/*
 * Extension that lets a package be posted with pack.send() through PingbackManager2.
 */
package com.iqiyi.cola.pingback

import com.iqiyi.cola.pingback.db.PbPackage

fun PbPackage.send() {
    PingbackManager2.send(this)
}
