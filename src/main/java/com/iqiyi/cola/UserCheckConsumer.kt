/*
 * Stores a gameCenter link's gameId and teamRoomId in RouteActivity.sharedData, null values
 * included, only when the emitted user's colaId is non-empty. TextUtils.isEmpty treats null as
 * empty, so such a user stores nothing.
 */
package com.iqiyi.cola

import android.text.TextUtils
import com.iqiyi.cola.models.User
import io.reactivex.functions.Consumer

class UserCheckConsumer(private val gameId: String?, private val teamRoomId: String?) : Consumer<User> {
    override fun accept(user: User) {
        if (!TextUtils.isEmpty(user.colaId)) {
            RouteActivity.sharedData["com.iqiyi.cola.RouteActivity.gameId"] = gameId
            RouteActivity.sharedData["com.iqiyi.cola.RouteActivity.teamRoomId"] = teamRoomId
        }
    }
}
