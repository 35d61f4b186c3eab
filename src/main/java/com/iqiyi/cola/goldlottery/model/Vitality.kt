/*
 * Gson maps a rule text plus daily and weekly VitalityMode values, all nullable and mutable.
 */
package com.iqiyi.cola.goldlottery.model

import com.google.gson.annotations.SerializedName

/**
 * 每日活跃度，每周活跃度以及规则描述
 */

data class Vitality(
    //规则
    @SerializedName("rule")
    var rule: String? = null,

    //每日活跃度
    @SerializedName("dailyVitality")
    var dailyVitality: VitalityMode? = null,

    //每周活跃度
    @SerializedName("weeklyVitality")
    var weeklyVitality: VitalityMode? = null
) {
    override fun toString(): String {
        // Any null field prints as the literal null, and rule is wrapped in quotes.
        return "Vitality(rule='$rule', dailyVitality=$dailyVitality, weeklyVitality=$weeklyVitality)"
    }
}
