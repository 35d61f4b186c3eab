/*
 * Records completed progress against total progress as two integers, both 0 unless set.
 */
package com.iqiyi.cola.supercompetition.model

import com.google.gson.annotations.SerializedName

data class SelfProgressInfo (
    @SerializedName("completedProgress") var completedProgress: Int = 0,
    @SerializedName("totalProgress") var totalProgress: Int = 0
)
