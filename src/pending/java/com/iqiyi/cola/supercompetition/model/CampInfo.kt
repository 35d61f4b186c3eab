package com.iqiyi.cola.supercompetition.model

import com.google.a.a.c_2

/**
 * Here campId is a non-null Int defaulting to 0. In LovePetInfo it is nullable.
 */
data class CampInfo(
  @field:c_2(a = "campId") var campId: Int = 0,
  @field:c_2(a = "name") var name: String? = null,
  @field:c_2(a = "url") var url: String? = null,
  @field:c_2(a = "circularUrl") var circularUrl: String? = null,
  @field:c_2(a = "winNum") var winNum: Int = 0
)
