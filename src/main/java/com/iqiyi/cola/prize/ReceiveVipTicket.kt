/*
 * Gson target for the reply to submitting a rank prize, with hand-written value equality, hashing
 * and text form over its five fields.
 */
package com.iqiyi.cola.prize

import com.google.gson.annotations.SerializedName

class ReceiveVipTicket {

    @SerializedName("getState")
    var state = 0

    @SerializedName("memo")
    var memo: String? = null

    @SerializedName("getSuccess")
    var successInfo: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("picUrl")
    var picUrl: String? = null

    /**
     * Equal only when all five fields match; any other type, or null, falls through to false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        (other as? ReceiveVipTicket)?.let {
            return state == it.state &&
                    memo == it.memo &&
                    successInfo == it.successInfo &&
                    name == it.name &&
                    picUrl == it.picUrl
        }
        return false
    }

    /**
     * Folds the fields with factor 31 in the same order equals compares them, counting null
     * strings as 0, so equal tickets hash equally.
     */
    override fun hashCode(): Int {
        var result = state
        result = 31 * result + (memo?.hashCode() ?: 0)
        result = 31 * result + (successInfo?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (picUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ReceiveVipTicket(state=$state, memo=$memo, successInfo=$successInfo, name=$name, picUrl=$picUrl)"
    }

}
