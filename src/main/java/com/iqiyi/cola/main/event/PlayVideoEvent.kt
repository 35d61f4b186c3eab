/*
 * Data class pairing an item view with its GameCard; type defaults to 0.
 */
package com.iqiyi.cola.main.event

import android.view.View
import com.iqiyi.cola.main.data.GameCard

data class PlayVideoEvent(val itemView: View, val itemData: GameCard, val type: Int = 0)
