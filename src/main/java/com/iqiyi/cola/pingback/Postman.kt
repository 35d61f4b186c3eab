/*
 * Contract for sending one package; returns whether delivery succeeded.
 */
package com.iqiyi.cola.pingback

import com.iqiyi.cola.pingback.db.PbPackage

interface Postman {

    fun deliver(pack: PbPackage): Boolean
}
