/*
 * Wraps a single GameDetail in a value with data-class equality.
 */
package com.hyphenate.easeui.gameitem

import com.iqiyi.cola.game.api.model.GameDetail

data class ColaGameItem(val gameDetail: GameDetail)
