/*
 * Gson model of the getCenterStage reply. VipMainActivity reads versionType to pick its fragment,
 * acting only on 1 or 2.
 */
package com.iqiyi.cola.vip.model

import com.google.gson.annotations.SerializedName

data class CenterStage(

        @SerializedName("vipCardDescription")
        var vipCardDescription: String?,

        @SerializedName("vipCardIcon")
        var vipCardIcon: String?,

        @SerializedName("showType")
        var showType: Int,

        @SerializedName("versionType")
        var versionType: Int

)
