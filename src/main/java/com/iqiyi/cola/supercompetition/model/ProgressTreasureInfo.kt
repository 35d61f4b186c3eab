/*
 * Carries a treasure's id, position and status as mutable integers, each 0 unless set.
 */
package com.iqiyi.cola.supercompetition.model

import com.google.gson.annotations.SerializedName

data class ProgressTreasureInfo(
    @SerializedName("treasureId") var treasureId: Int = 0,
    @SerializedName("treasurePosition") var treasurePosition: Int = 0,
    @SerializedName("treasureStatus") var treasureStatus: Int = 0
)
