/*
 * Gson model of one reward that can be exchanged for gold coupons, with its piece cost, stock
 * counts, display text, image and a state code. Every parameter has a default, so Kotlin generates
 * a no-argument constructor and fields missing from the JSON keep 0 or an empty string. Only
 * limitNum and exchangeState are var, so they can change after parsing.
 */
package com.iqiyi.cola.goldlottery.model

import com.google.gson.annotations.SerializedName

/**
 * 金券可兑换的奖品
 */
data class ExchangeRewardItem(
    @SerializedName("limitNum")
    var limitNum: Int = 0,
    // 兑换的物品价格
    @SerializedName("price")
    val price: String = "",
    @SerializedName("id")
    val itemId: Int = 0,
    // 需要获得金券数
    @SerializedName("costPieces")
    val costPieces: Int = 0,
    // 兑换状态：
    // 1：	可兑换
    // 2：	已兑换，不可兑换
    // 31： 时间还未到达，不可兑换
    // 32： 时间已过，不可兑换
    // 4：	奖品数目为0，不可兑换
    // 5：	存在vip会员卡，不可兑换
    @SerializedName("exchangeState")
    var exchangeState: Int = 0,
    @SerializedName("num")
    val num: Int = 0,
    // 物品的名字
    @SerializedName("name")
    val name: String = "",
    // 价格描述
    @SerializedName("priceDesc")
    val priceDesc: String = "",
    // 要兑换的物品的图片url
    @SerializedName("picUrl")
    val picUrl: String = ""
) {
    // priceDesc 不输出
    override fun toString(): String {
        // The label is id, the JSON key, not itemId. Because this string is written by hand, a new
        // property shows up in logs only if it is added here.
        return "ExchangeRewardItem(limitNum=$limitNum, price='$price', id=$itemId, costPieces=$costPieces, " +
                "exchangeState=$exchangeState, num=$num, name='$name', picUrl='$picUrl')"
    }
}
