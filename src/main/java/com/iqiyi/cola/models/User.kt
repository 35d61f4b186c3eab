/*
 * Holds one user's profile as Gson reads and writes it, and moves it between Android components as
 * a Parcelable. The JSON keys are fixed by @SerializedName. writeToParcel writes the constructor
 * properties in declaration order, and UserCreator.createFromParcel reads them back in that same
 * order as positional constructor arguments, so the two lists must change together. Nullable Int
 * and AuditStatus values are preceded by a 1/0 presence flag, and booleans travel as 1/0 ints. The
 * pay properties declared in the class body are in neither list, so a copy rebuilt from a parcel
 * has them null.
 */
package com.iqiyi.cola.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class User(
        @SerializedName("colaId")
        var colaId: String = "",
        @SerializedName("friendColaId")
        val friendColaId: Long = 0,
        @SerializedName("passportId")
        var passportId: String = "",
        @SerializedName("nickName")
        var nickName: String = "",
        @SerializedName("userIcon")
        var userIcon: String? = "",
        @SerializedName("weixinOpenId")
        var weixinOpenId: String? = null,
        @SerializedName("qqOpenId")
        var qqOpenId: String? = null,
        @SerializedName("city")
        var city: String? = null,
        @SerializedName("birthday")
        var birthday: String? = null,
        @SerializedName("age")
        var age: Int = 1,
        @SerializedName("sex")
        var sex: Int = 0,
        @SerializedName("lastOnlineIp")
        var lastOnlineIp: String? = null,
        @SerializedName("lastOnlineTime")
        var lastOnlineTime: String? = null,
        @SerializedName("isOnline")
        var online: Long = 0,
        @SerializedName("addTime")
        var addTime: String? = null,
        @SerializedName("updateTime")
        var updateTime: String? = null,
        @SerializedName("userLevel")
        var userLevel: Int = 0,
        @SerializedName("userExp")
        var userExp: Int = 0,
        @SerializedName("totalExpForUserLevel")
        var totalExpForUserLevel: Int = 0,
        @SerializedName("phone")
        var phone: String? = null,
        @SerializedName("playGameId")
        var playGameId: Int = 0,
        @SerializedName("playGameName")
        var playGameName: String = "",
        @SerializedName("isNew")
        var newUser: Boolean = false,
        @SerializedName("mcuClientToken")
        var mcuClientToken: String? = null,
        @SerializedName("mcuServerToken")
        var mcuServerToken: String? = null,
        @SerializedName("mcuExpireTime")
        var mcuExpireTime: Long = -1,
        @SerializedName("constellation")
        val constellation: String? = "摩羯座",
        @SerializedName("newu")
        val newDevice: Boolean = false,
        @SerializedName("goldNum")
        val goldNum: Int = 0,
        @SerializedName("teamMatching")
        var teamMatching: Boolean = false,
        @SerializedName("fromBonusPoints")
        val fromBonusPoints: Boolean = false,
        @SerializedName("sourceType")
        var sourceType: String = "",
        @SerializedName("medalNote")
        var medalNote: String? = null,
        @SerializedName("auditStatus")
        var auditStatus: AuditStatus? = null,
        @SerializedName("acceptGiftCount")
        var acceptGiftCount: Int? = null,
        @SerializedName("sendGiftCount")
        var sendGiftCount: Int? = null,
        @SerializedName("acceptPraise")
        var acceptPraise: Int? = null,
        @SerializedName("matchSkinResId")
        var matchSkinResId: Int? = null,
        @SerializedName("centerSkinResId")
        var centerSkinResId: Int? = null,
        @SerializedName("chatSkinResId")
        var chatSkinResId: Int? = null,
        private var hasCommitUserProfile: Boolean = true,
        var authCookie: String = ""
) : Parcelable {

    // The pay SDK's credentials from the login answer, read by MainActivity.initSdks; not
    // parcelled.
    var payKey: String? = null
    // Like payKey, these are set after construction, and data-class equals, hashCode, copy and
    // componentN only cover constructor properties, so two users differing only here compare equal
    // and copy() drops them.
    var paySecret: String? = null
    var payExtra: String? = null

    // Replaces the generated toString; some labels differ from the property names (friendUserId,
    // userExpForUserLevel, isNewDevice), and goldNum, medalNote, auditStatus, the gift and praise
    // counts, the skin ids and the pay fields are left out.
    override fun toString(): String {
        return "User(colaId='$colaId', friendUserId=$friendColaId, passportId='$passportId', nickName='$nickName'" +
                ", userIcon=$userIcon, weixinOpenId=$weixinOpenId, qqOpenId=$qqOpenId, city=$city, birthday=$birthday" +
                ", age=$age, sex=$sex, lastOnlineIp=$lastOnlineIp, lastOnlineTime=$lastOnlineTime, isOnline=$online" +
                ", addTime=$addTime, updateTime=$updateTime, userLevel=$userLevel, userExp=$userExp" +
                ", userExpForUserLevel=$totalExpForUserLevel, phone=$phone, playGameId=$playGameId, playGameName='$playGameName'" +
                ", isNew=$newUser, mcuClientToken=$mcuClientToken, mcuServerToken=$mcuServerToken, mcuExpireTime=$mcuExpireTime" +
                ", constellation=$constellation, isNewDevice=$newDevice, teamMatching=$teamMatching, fromBonusPoints=$fromBonusPoints" +
                ", sourceType='$sourceType', hasCommitUserProfile=$hasCommitUserProfile, authCookie='$authCookie')"
    }

    // Uses the companion's shared Gson, so keys follow @SerializedName; by default Gson omits null
    // fields, and non-null pay fields from the class body are included.
    fun toJson(): String {
        return gson.toJson(this)
    }

    // Returns 0 because no file descriptors are written into the parcel.
    override fun describeContents(): Int {
        return 0
    }

    // The order of writes is the only format the parcel has: each value must be read back at the
    // same position and with the same type by createFromParcel, so adding or reordering a property
    // here without doing the same there shifts every later read.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(colaId)
        dest.writeLong(friendColaId)
        dest.writeString(passportId)
        dest.writeString(nickName)
        dest.writeString(userIcon)
        dest.writeString(weixinOpenId)
        dest.writeString(qqOpenId)
        dest.writeString(city)
        dest.writeString(birthday)
        dest.writeInt(age)
        dest.writeInt(sex)
        dest.writeString(lastOnlineIp)
        dest.writeString(lastOnlineTime)
        dest.writeLong(online)
        dest.writeString(addTime)
        dest.writeString(updateTime)
        dest.writeInt(userLevel)
        dest.writeInt(userExp)
        dest.writeInt(totalExpForUserLevel)
        dest.writeString(phone)
        dest.writeInt(playGameId)
        dest.writeString(playGameName)
        // Booleans go out as ints, and the creator turns them back with != 0, so true writes 1 and
        // reads true.
        dest.writeInt(if (newUser) 1 else 0)
        dest.writeString(mcuClientToken)
        dest.writeString(mcuServerToken)
        dest.writeLong(mcuExpireTime)
        dest.writeString(constellation)
        dest.writeInt(if (newDevice) 1 else 0)
        dest.writeInt(goldNum)
        dest.writeInt(if (teamMatching) 1 else 0)
        dest.writeInt(if (fromBonusPoints) 1 else 0)
        dest.writeString(sourceType)
        dest.writeString(medalNote)
        // Each nullable value writes a flag first: for example, acceptGiftCount = 5 writes 1 then
        // 5, while null writes only 0. The reader then knows whether a payload follows, and
        // AuditStatus writes its own fields after a 1.
        if (auditStatus != null) {
            dest.writeInt(1)
            auditStatus!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        if (acceptGiftCount != null) {
            dest.writeInt(1)
            dest.writeInt(acceptGiftCount!!)
        } else {
            dest.writeInt(0)
        }
        if (sendGiftCount != null) {
            dest.writeInt(1)
            dest.writeInt(sendGiftCount!!)
        } else {
            dest.writeInt(0)
        }
        if (acceptPraise != null) {
            dest.writeInt(1)
            dest.writeInt(acceptPraise!!)
        } else {
            dest.writeInt(0)
        }
        if (matchSkinResId != null) {
            dest.writeInt(1)
            dest.writeInt(matchSkinResId!!)
        } else {
            dest.writeInt(0)
        }
        if (centerSkinResId != null) {
            dest.writeInt(1)
            dest.writeInt(centerSkinResId!!)
        } else {
            dest.writeInt(0)
        }
        if (chatSkinResId != null) {
            dest.writeInt(1)
            dest.writeInt(chatSkinResId!!)
        } else {
            dest.writeInt(0)
        }
        // These two come last, after the seven flagged slots, matching the final two arguments in
        // createFromParcel.
        dest.writeInt(if (hasCommitUserProfile) 1 else 0)
        dest.writeString(authCookie)
    }

    // Rebuilds a User through the primary constructor with every argument given positionally, so
    // each read lands in the parameter at the same index as its write.
    class UserCreator : Parcelable.Creator<User> {

        override fun createFromParcel(source: Parcel): User {
            // The !! reads belong to the non-null String properties (colaId, passportId, nickName,
            // playGameName, sourceType, authCookie). The writer wrote non-null values for each of
            // them, so they come back non-null.
            return User(source.readString()!!,
                    source.readLong(),
                    source.readString()!!,
                    source.readString()!!,
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readLong(),
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readString(),
                    source.readInt(),
                    source.readString()!!,
                    source.readInt() != 0,
                    source.readString(),
                    source.readString(),
                    source.readLong(),
                    source.readString(),
                    source.readInt() != 0,
                    source.readInt(),
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readString()!!,
                    source.readString(),
                    if (source.readInt() != 0) {
                        // AuditStatus.CREATOR consumes exactly what auditStatus.writeToParcel
                        // wrote, leaving the parcel positioned at the next flag.
                        AuditStatus.CREATOR.createFromParcel(source)
                    } else {
                        null
                    },
                    if (source.readInt() != 0) {
                        // The value is read only when its flag was non-zero, because a null wrote
                        // no payload; reading unconditionally would misalign every later field.
                        source.readInt()
                    } else {
                        null
                    },
                    if (source.readInt() != 0) {
                        source.readInt()
                    } else {
                        null
                    },
                    if (source.readInt() != 0) {
                        source.readInt()
                    } else {
                        null
                    },
                    if (source.readInt() != 0) {
                        source.readInt()
                    } else {
                        null
                    },
                    if (source.readInt() != 0) {
                        source.readInt()
                    } else {
                        null
                    },
                    if (source.readInt() != 0) {
                        source.readInt()
                    } else {
                        null
                    },
                    source.readInt() != 0,
                    source.readString()!!)
        }

        /**
         * Required by Parcelable.Creator for unparcelling arrays; the slots start as null.
         */
        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        /**
         * One Gson instance serves every User; Gson instances are thread-safe and keep their
         * reflection caches between calls.
         */
        private val gson = Gson()

        @JvmField
        val CREATOR: Parcelable.Creator<User> = UserCreator()
    }
}
