/*
 * Gson model of a prize winner's icon and name, where either field may be null.
 */
package com.iqiyi.cola.vip.model

import com.google.gson.annotations.SerializedName

/**
 * 获奖的用户信息，头像和用户名
 */
data class UserWinner(@SerializedName("userIcon") val userIcon:String?,
                      @SerializedName("userName") val userName:String?) {

    override fun toString(): String {
        return "Winner2(userIcon=$userIcon, userName=$userName)"
    }
}
