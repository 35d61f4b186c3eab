/*
 * Holds the server clock value that Gson reads from the "serverTime" key. The private setter
 * leaves the value writable only from inside the class or by reflection, and equality and hashing
 * use that value alone.
 */
package com.iqiyi.cola.game.servertime

import com.google.gson.annotations.SerializedName

class ServerTime {
    @SerializedName("serverTime")
    var serverTime: Long = 0L
      get() {
        return field
      }
      private set

    override fun equals(other: Any?): Boolean {
      if (this===other) return true
      if (other !is ServerTime) return false
      if (serverTime != other.serverTime) return false
      return true
    }

    override fun hashCode(): Int {
      return serverTime.hashCode()
    }

    override fun toString(): String {
      return "ServerTime(serverTime=${serverTime})"
    }
}
