/*
 * One page of ColaApplyData entries read from JSON, together with a hasNext flag. Equality and the
 * hash both compare the list and the flag.
 */
package com.iqiyi.cola.models

import com.google.gson.annotations.SerializedName

class SystemNotifyItem  {
    @SerializedName("msgList")
    var msgList: ArrayList<ColaApplyData>? = null
    @SerializedName("hasNext")
    var hasNext: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SystemNotifyItem) return false

        if (msgList != other.msgList) return false
        if (hasNext != other.hasNext) return false

        return true
    }

    override fun hashCode(): Int {
        // A null list hashes as 0, so an item with a null list and one with an empty list can
        // share a hash code while still not being equal.
        var result = msgList?.hashCode() ?: 0
        result = 31 * result + if (hasNext) 1 else 0
        return result
    }

    override fun toString(): String {
        // The list is printed under the label dataList, not under its field name.
        return "SystemNotifyItem(dataList=$msgList, hasNext=$hasNext)"
    }
}
