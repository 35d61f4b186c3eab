/*
 * Gson model for the user profile attached to an adventure choice, holding sex and age as numbers.
 */
package com.iqiyi.cola.adventure.model

import com.google.gson.annotations.SerializedName

/**
 * Defaults leave colaId, sex and age at 0, and the text fields null, when their keys are absent.
 */
data class UserInfo(
    @SerializedName("colaId")
    val colaId: Int = 0,//cola_id
    @SerializedName("nickName")
    val nickName: String?=null,//用户昵称
    @SerializedName("userIcon")
    val userIcon: String?=null,//用户图片
    @SerializedName("sex")
    val sex: Int = 0,//用户性别
    @SerializedName("age")
    val age: Int = 0,//用户年龄
    @SerializedName("city")
    val city: String?=null,//用户城市
    @SerializedName("constellation")
    val constellation: String?=null//用户星座
)
