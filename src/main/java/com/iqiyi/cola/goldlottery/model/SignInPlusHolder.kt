package com.iqiyi.cola.goldlottery.model

import java.io.Serializable

/**
 * 用于存储连续签到增益
 */
class SignInPlusHolder(var signInPlusMap: LinkedHashMap<Int, String>) : Serializable
