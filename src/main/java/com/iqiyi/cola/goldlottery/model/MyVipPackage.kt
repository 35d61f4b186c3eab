/*
 * Gson fills maxId and vipCardList here; a missing list stays null.
 */
package com.iqiyi.cola.goldlottery.model

import com.google.gson.annotations.SerializedName

data class MyVipPackage(
    @SerializedName("maxId")
    var maxId: Int = 0,
    @SerializedName("vipCardList")
    var vipCardList: ArrayList<VipCardInfo>? = null
)
