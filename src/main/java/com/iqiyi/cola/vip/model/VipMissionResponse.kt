/*
 * Gson model of the getVipMission reply in both API versions, holding the activity status, header
 * texts, rule text and a nullable array of VipMission entries.
 */
package com.iqiyi.cola.vip.model

import com.google.gson.annotations.SerializedName

data class VipMissionResponse(
        @SerializedName("activityStatus")
        var activityStatus: Int,

        @SerializedName("title")
        var title: String?,

        @SerializedName("topDescription")
        var topDescription: String?,

        @SerializedName("ruleText")
        var ruleText: String?,

        @SerializedName("vipMissionList")
        var vipMissionList: Array<VipMission>?
)
