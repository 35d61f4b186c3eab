/*
 * Holds one optional, reassignable activity config, which is null until something sets it.
 */
package com.iqiyi.cola.main.data

import com.iqiyi.cola.game.api.model.ActivityConfig

data class ChampionAndFindManData(var activityConfig: ActivityConfig? = null)
