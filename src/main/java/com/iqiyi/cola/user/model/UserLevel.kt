/*
 * Mutable data class of a user's level, experience, coins and flower counts, keyed by colaId.
 */
package com.iqiyi.cola.user.model

data class UserLevel(
    var colaId: Long,
    var level: Int,
    var userExp: Int,
    var userExpForUserLevel: Int,
    var goldCoinNum: Int,
    var flowerSent: Int,
    var flowerReceive: Int,
    var favoriteCount: Int
)
