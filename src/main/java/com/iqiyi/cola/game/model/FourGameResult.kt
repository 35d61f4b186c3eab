/*
 * Bundles one FourGameResultItem with an integer friendStatus and a User. As a data class, it
 * takes equality and hashing from all three properties.
 */
package com.iqiyi.cola.game.model

import com.iqiyi.cola.models.User

data class FourGameResult(val fourGameResultItem: FourGameResultItem,
                          val friendStatus: Int,
                          val user: User){

    override fun toString(): String {
        return "FourGameResult(fourGameResultItem=$fourGameResultItem, friendStatus=$friendStatus, user=$user)"
    }

}
