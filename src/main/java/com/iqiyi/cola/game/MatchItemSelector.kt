package com.iqiyi.cola.game

import com.iqiyi.cola.game.model.FourGameResultItem
import com.iqiyi.cola.models.User
import io.reactivex.functions.Function

/**
 * Returns whichever of the first two result items has the logged-in user's colaId, or null if
 * neither does.
 */
internal class MatchItemSelector : Function<Pair<User, ArrayList<FourGameResultItem>>, FourGameResultItem?> {

    override fun apply(pair: Pair<User, ArrayList<FourGameResultItem>>): FourGameResultItem? {
        return pickMatchingItem(pair)
    }

    private fun pickMatchingItem(pair: Pair<User, ArrayList<FourGameResultItem>>): FourGameResultItem? {
        val selfUserId = pair.first.colaId
        val rivalId = pair.second

        // Only indexes 0 and 1 are checked. An empty list throws, and so does a one-item list
        // whose entry does not match. Example: self colaId 7 and items [3, 7] return the second
        // item.
        return if(selfUserId == rivalId[0].colaId) {
            rivalId[0]
        } else if(selfUserId == rivalId[1].colaId) {
            rivalId[1]
        } else {
            null
        }
    }
}
