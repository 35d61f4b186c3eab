/*
 * Carries a mission payload that Gson fills through the SerializedName keys: reward icon strings,
 * an invite status number, the task missions and a Vitality value. equals, hashCode and toString
 * all use these four fields, so two instances match only when each list holds equal elements in
 * the same order.
 */
package com.iqiyi.cola.gamehall.model

import com.google.gson.annotations.SerializedName
import com.iqiyi.cola.goldlottery.model.Vitality

class MissionData {
    override fun toString(): String {
        return "MissionData(rewardIcon=$rewardIcon, invitingOpenStatus=$invitingOpenStatus, missionList=$missionList, vitality=$vitality)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other is MissionData) {
            other.apply {
                return this@MissionData.rewardIcon == rewardIcon &&
                    this@MissionData.invitingOpenStatus == invitingOpenStatus &&
                    this@MissionData.missionList == missionList &&
                    this@MissionData.vitality == vitality
            }
        }
        return false
    }

    override fun hashCode(): Int {
        var result = rewardIcon?.hashCode() ?: 0
        // invitingOpenStatus is an Int, so it is added directly, and each null reference adds 0.
        // For example, null lists and null vitality with status 2 give ((0*31+2)*31+0)*31+0 =
        // 1922.
        result = result * 31 + invitingOpenStatus
        result = result * 31 + (missionList?.hashCode() ?: 0)
        result = result * 31 + (vitality?.hashCode() ?: 0)
        return result
    }

    @SerializedName("rewardIcon")
    var rewardIcon: ArrayList<String>? = null

    @SerializedName("invitingOpenStatus")
    var invitingOpenStatus: Int = 0

    @SerializedName("missionList")
    var missionList: ArrayList<TaskMission>? = null

    @SerializedName("vitality")
    var vitality: Vitality? = null

}
