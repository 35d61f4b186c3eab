package com.iqiyi.cola.chatsdk.api.model

import com.google.gson.annotations.SerializedName

/**
 * Friend status and source type for one user, as returned by getFriendRelation.
 */
data class FriendRelationItem(
        @SerializedName("friendStatus") val friendStatus: Int,
        @SerializedName("sourceType") val sourceType: Int)
