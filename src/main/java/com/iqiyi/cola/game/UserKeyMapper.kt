/*
 * Function object turning a RoomInfoUser into a pair keyed by its colaId, the shape toMap takes.
 */
package com.iqiyi.cola.game

import com.iqiyi.cola.models.RoomInfoUser

object UserKeyMapper : (RoomInfoUser) -> Pair<String, RoomInfoUser> {
    override fun invoke(user: RoomInfoUser): Pair<String, RoomInfoUser> {
        return user.colaId to user
    }

}
