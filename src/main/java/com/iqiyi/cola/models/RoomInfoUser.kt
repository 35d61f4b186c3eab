package com.iqiyi.cola.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One player of a matched game room, as listed in `/v1/game/getRoomInfo`'s userInfoList. It travels
 * to the game process inside GameRoomInfo and GameStartConfig, so it is Parcelable.
 */
data class RoomInfoUser(
    @SerializedName("colaId") val colaId: String = "",
    @SerializedName("passportId") val passportId: String = "",
    @SerializedName("nickName") val nickName: String = "",
    @SerializedName("userIcon") val userIcon: String? = null,
    @SerializedName("gender") val gender: Int? = null,
    @SerializedName("age") val age: Int? = null,
    @SerializedName("city") val city: String? = null,
    @SerializedName("qqOpenId") val qqOpenId: String? = null,
    @SerializedName("fullRankMedalNote") val fullRankMedalNote: String? = null
) : Parcelable {

    /**
     * Id of the match skin the server gives this player (read from JSON by Gson; not parcelled).
     */
    @SerializedName("matchSkinResId")
    var matchSkinResId: Int? = null

    /**
     * The same player as a User, for screens that take a User (the chat screen's opponent).
     */
    val user: User
        get() = User(
            colaId = colaId,
            passportId = passportId,
            nickName = nickName,
            userIcon = userIcon,
            qqOpenId = qqOpenId,
            city = city,
            age = age ?: 1,
            sex = gender ?: 0
        )

    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(colaId)
        parcel.writeString(passportId)
        parcel.writeString(nickName)
        parcel.writeString(userIcon)
        parcel.writeValue(gender)
        parcel.writeValue(age)
        parcel.writeString(city)
        parcel.writeString(qqOpenId)
        parcel.writeString(fullRankMedalNote)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RoomInfoUser> {
            override fun createFromParcel(parcel: Parcel): RoomInfoUser = RoomInfoUser(parcel)
            override fun newArray(size: Int): Array<RoomInfoUser?> = arrayOfNulls(size)
        }
    }
}
