package com.iqiyi.cola.vip.model

import com.google.gson.annotations.SerializedName

/**
 *  获奖信息，用户头像和中奖信息
 */
data class Winner(@SerializedName("userIcon") val userIcon:String?,//用户头像地址
                  @SerializedName("winnerMessage") val winnerMessage:String?)//获奖信息
