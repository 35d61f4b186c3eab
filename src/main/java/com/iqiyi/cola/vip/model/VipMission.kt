/*
 * Gson model of one mission. It is listed in VipMissionResponse.vipMissionList and also returned
 * alone by gainVipReward. missionId is an Int, matching gainVipReward's parameter, and
 * vipPieceReward is a Boolean flag.
 */
package com.iqiyi.cola.vip.model

import com.google.gson.annotations.SerializedName

data class VipMission(

        @SerializedName("missionId")
        var missionId: Int,

        @SerializedName("missionTitle")
        var missionTitle: String?,

        @SerializedName("missionIcon")
        var missionIcon: String?,

        @SerializedName("missionDescription")
        var missionDescription: String?,

        @SerializedName("actionType")
        var actionType: Int,

        @SerializedName("activityId")
        var activityId: Int,

        @SerializedName("vipPieceReward")
        var vipPieceReward: Boolean,

        @SerializedName("actionText")
        var actionText: String?
)
