/*
 * UserInfo2 holds a player's id, nickname and icon, mapped by Gson, and serves as the user part of
 * GameRank.
 */
package com.iqiyi.cola.user.model

import com.google.gson.annotations.SerializedName

data class UserInfo2(
        @SerializedName("colaId")val colaId: Long = 0,
        @SerializedName("nickName") val nickName: String? = null,
        @SerializedName("userIcon") val userIcon: String? = null
) {

    override fun toString(): String {
        return "SingleUserInfo(colaId=$colaId, nickName=$nickName, userIcon=$userIcon)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserInfo2) return false
        if (colaId != other.colaId) return false
        if (nickName != other.nickName) return false
        if (userIcon != other.userIcon) return false
        return true
    }

    /**
     * A Long hash XORs the value's high and low halves. For colaId 5 with nickname and icon null,
     * the steps give 5, 155 and 4805.
     */
    override fun hashCode(): Int {
        var result = colaId.hashCode()
        result = 31 * result + (nickName?.hashCode() ?: 0)
        result = 31 * result + (userIcon?.hashCode() ?: 0)
        return result
    }

}
