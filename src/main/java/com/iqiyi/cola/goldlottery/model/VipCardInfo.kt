/*
 * Describes one VIP card as an Int id plus eight String fields, each read by Gson from the JSON
 * key of the same name. Every field has a default of 0 or an empty string, so a key missing from
 * the JSON leaves that default rather than null.
 */
package com.iqiyi.cola.goldlottery.model

import com.google.gson.annotations.SerializedName

data class VipCardInfo(
    //vip卡id
    @SerializedName("id")
    val id: Int = 0,

    //vip卡名称
    @SerializedName("name")
    val name: String = "",

    //vip卡单价描述
    @SerializedName("priceDesc")
    val priceDesc: String = "",

    //vip卡来源描述
    @SerializedName("source")
    val source: String = "",

    //vip卡图片链接
    @SerializedName("picUrl")
    val picUrl: String = "",

    //编号
    @SerializedName("serialNumber")
    val serialNumber: String = "",

    //激活码
    @SerializedName("activeCode")
    val activeCode: String = "",

    //过期时间描述
    @SerializedName("expireTimeString")
    val expireTimeString: String = "",

    //领用时间描述
    @SerializedName("getTimeString")
    val getTimeString: String = ""

) {
}
