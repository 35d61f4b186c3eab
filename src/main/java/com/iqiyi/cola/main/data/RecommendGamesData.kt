/*
 * Mutable holder for recommended games, the VIP open and available flags, a center stage and a
 * room-clicked flag. Every field defaults to null or false, so it can be built empty and filled in
 * later.
 */
package com.iqiyi.cola.main.data

import com.iqiyi.cola.game.api.model.GameDetail
import com.iqiyi.cola.vip.model.CenterStage

data class RecommendGamesData(
        var gameModuleDeliver:String? = null,
        var gameDetails: List<GameDetail>? = null,
        var vipOpen:Boolean = false,
        var vipAvailable: Boolean = false,
        var centerStage: CenterStage? = null,
        var competeRoomClicked: Boolean = false)
