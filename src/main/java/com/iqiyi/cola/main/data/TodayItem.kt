/*
 * Pairs a required module with a game detail that may be null.
 */
package com.iqiyi.cola.main.data

import com.iqiyi.cola.game.api.model.GameDetail
import com.iqiyi.cola.game.api.model.NewModule

data class TodayItem (val newModule: NewModule,val gameDetail: GameDetail?)
