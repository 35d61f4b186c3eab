/*
 * Holds raw JSON for two game lists and a chat game map, filled in by Gson. The elements are kept
 * as JsonElement, so their structure is parsed later. Any of the three fields stays null when its
 * key is missing, and only Gson can set them.
 */
package com.iqiyi.cola.game.api.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

class NewGameInfo {

    @SerializedName("homeGameList")
    var homeGameList: Array<JsonElement>? = null
        private set

    @SerializedName("chatGameList")
    var chatGameList : Array<JsonElement> ? = null
        private set

    @SerializedName("chatGameMap")
    var chatGameMap : JsonElement ? = null
        private set

    override fun equals(other: Any?): Boolean {
        // the arrays are compared by reference
        return this === other || other is NewGameInfo &&
                homeGameList == other.homeGameList &&
                chatGameList == other.chatGameList &&
                chatGameMap == other.chatGameMap
    }

    override fun hashCode(): Int {
        // A null array counts as 0. Otherwise contentHashCode hashes the elements, so the result
        // depends on JsonElement's own hashCode.
        var result = homeGameList?.contentHashCode() ?: 0
        result = 31 * result + (chatGameList?.contentHashCode() ?: 0)
        result = 31 * result + (chatGameMap?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // contentToString on a null array prints "null", so a missing list shows up plainly.
        return "NewGameInfo(homeGameList=${homeGameList.contentToString()}, chatGameList=${chatGameList.contentToString()}, chatGameMap=$chatGameMap)"
    }


}
