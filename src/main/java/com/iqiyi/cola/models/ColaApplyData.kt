/*
 * Holds one entry of the JSON message list that SystemNotifyItem.msgList carries, with each field
 * bound to its JSON key. Both isEmpty and toString are written out by hand.
 */
package com.iqiyi.cola.models

import com.google.gson.annotations.SerializedName

//Vo 是与接口返回值绑定的 Entity
data class ColaApplyData(@SerializedName("msgId") val msgId: Long,
                    @SerializedName("applyColaId") val applyColaId: Long,
                    @SerializedName("acceptColaId") val acceptColaId: Long,
                    @SerializedName("applyStatus") val applyStatus: Long,
                    @SerializedName("addTime") val addTime: Long,
                    @SerializedName("nickName") val nickName: String,
                    @SerializedName("applyStatusMsg") val applyStatusMsg: String = "",
                    @SerializedName("medalNote") val medalNote: String = "",
                    @SerializedName("userIcon") val userIcon: String,
                    @SerializedName("content") val content: String,
                    @SerializedName("sex") val sex: Int,
                    @SerializedName("businessType") val businessType: Int,
                    @SerializedName("sourceType") val sourceType: Int) {
    /**
     * Only the two ids, applyStatus and addTime are checked, so a record with msgId = 5 and those
     * four at 0 still counts as empty. The strings, sex and type fields are ignored.
     */
    fun isEmpty(): Boolean {
        return applyColaId == 0L && acceptColaId == 0L && applyStatus == 0L && addTime == 0L
    }

    /**
     * Replaces the data class default: it prints with the label "Data" and lists all thirteen
     * fields.
     */
    override fun toString(): String {
        return "Data(msgId=$msgId, applyColaId=$applyColaId, acceptColaId=$acceptColaId, applyStatus=$applyStatus, " +
                "addTime=$addTime, nickName=$nickName, applyStatusMsg=$applyStatusMsg, medalNote=$medalNote, " +
                "userIcon=$userIcon, content=$content, sex=$sex, businessType=$businessType, sourceType=$sourceType)"
    }
}
