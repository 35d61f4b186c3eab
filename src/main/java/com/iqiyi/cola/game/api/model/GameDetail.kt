/*
 * Defines a Parcelable game detail that Gson fills from JSON and Android parcels pass between
 * components. equals, hashCode and toString treat the three array fields by content rather than by
 * reference. writeToParcel and GameDetailCreator form one wire format, so the two must list the
 * fields in exactly the same order. The nullable roleInfoList is framed with a presence flag, and
 * an array length follows only when the list is present.
 */
package com.iqiyi.cola.game.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.Arrays

class GameDetail(
    @SerializedName("gameId") val gameId: Int,
    @SerializedName("requiredSp") val requiredSp: Int,
    @SerializedName("gameName") val gameName: String,
    @SerializedName("gameGifIcon") val gameGifIcon: String?,
    @SerializedName("gameMaxIcon") val gameMaxIcon: String?,
    @SerializedName("gameMiddleIcon") val gameMiddleIcon: String?,
    @SerializedName("gameMinIcon") val gameMinIcon: String?,
    @SerializedName("gameRecommend") val gameRecommend: String?,
    @SerializedName("gameSquareIcon") val gameSquareIcon: String?,
    @SerializedName("roleInfoList") val roleInfoList: Array<RoleInfo>?,
    @SerializedName("gameVersion") val gameVersion: String,
    @SerializedName("gameType") val gameType: Int,
    @SerializedName("engineType") val engineType: String,
    @SerializedName("indexType") val indexType: IntArray,
    @SerializedName("playerNum") val playerNum: Int,
    @SerializedName("timeout") val timeout: Int,
    @SerializedName("upgradeUrl") val upgradeUrl: String,
    @SerializedName("landscape") val landscape: Int,
    @SerializedName("iconSize") val iconSize: Int,
    @SerializedName("tag") val tag: String?,
    @SerializedName("tips") val tips: Array<String>
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Arrays.equals compares roleInfoList, indexType and tips by content, matching hashCode, which
     * hashes their contents.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GameDetail) return false
        if (gameId != other.gameId) return false
        if (requiredSp != other.requiredSp) return false
        if (gameName != other.gameName) return false
        if (gameGifIcon != other.gameGifIcon) return false
        if (gameMaxIcon != other.gameMaxIcon) return false
        if (gameMiddleIcon != other.gameMiddleIcon) return false
        if (gameMinIcon != other.gameMinIcon) return false
        if (gameRecommend != other.gameRecommend) return false
        if (gameSquareIcon != other.gameSquareIcon) return false
        if (!Arrays.equals(roleInfoList, other.roleInfoList)) return false
        if (gameVersion != other.gameVersion) return false
        if (gameType != other.gameType) return false
        if (engineType != other.engineType) return false
        if (!Arrays.equals(indexType, other.indexType)) return false
        if (playerNum != other.playerNum) return false
        if (timeout != other.timeout) return false
        if (upgradeUrl != other.upgradeUrl) return false
        if (landscape != other.landscape) return false
        if (iconSize != other.iconSize) return false
        if (tag != other.tag) return false
        if (!Arrays.equals(tips, other.tips)) return false
        return true
    }

    /**
     * Folds each field in with a factor of 31, and a null field adds 0. For example, gameId 1 and
     * requiredSp 2 give 31*1+2 = 33 after the first two steps.
     */
    override fun hashCode(): Int {
        var result = gameId
        result = 31 * result + requiredSp
        result = 31 * result + gameName.hashCode()
        result = 31 * result + (gameGifIcon?.hashCode() ?: 0)
        result = 31 * result + (gameMaxIcon?.hashCode() ?: 0)
        result = 31 * result + (gameMiddleIcon?.hashCode() ?: 0)
        result = 31 * result + (gameMinIcon?.hashCode() ?: 0)
        result = 31 * result + (gameRecommend?.hashCode() ?: 0)
        result = 31 * result + (gameSquareIcon?.hashCode() ?: 0)
        // contentHashCode hashes the elements, which matches the Arrays.equals check in equals.
        result = 31 * result + (roleInfoList?.contentHashCode() ?: 0)
        result = 31 * result + gameVersion.hashCode()
        result = 31 * result + gameType
        result = 31 * result + engineType.hashCode()
        result = 31 * result + indexType.contentHashCode()
        result = 31 * result + playerNum
        result = 31 * result + timeout
        result = 31 * result + upgradeUrl.hashCode()
        result = 31 * result + landscape
        result = 31 * result + iconSize
        result = 31 * result + (tag?.hashCode() ?: 0)
        result = 31 * result + tips.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "GameDetail(gameId=$gameId, requiredSp=$requiredSp, gameName=$gameName, gameGifIcon=$gameGifIcon, gameMaxIcon=$gameMaxIcon, gameMiddleIcon=$gameMiddleIcon, gameMinIcon=$gameMinIcon, gameRecommend=$gameRecommend, gameSquareIcon=$gameSquareIcon, roleInfoList=${Arrays.toString(roleInfoList)}, gameVersion=$gameVersion, gameType=$gameType, engineType=$engineType, indexType=${Arrays.toString(indexType)}, playerNum=$playerNum, timeout=$timeout, upgradeUrl=$upgradeUrl, landscape=$landscape, iconSize=$iconSize, tag=$tag, tips=${Arrays.toString(tips)})"
    }

    /**
     * Each write must line up, one for one and in order, with a read in
     * GameDetailCreator.createFromParcel. Adding or reordering a field means changing both
     * methods.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(gameId)
        parcel.writeInt(requiredSp)
        parcel.writeString(gameName)
        parcel.writeString(gameGifIcon)
        parcel.writeString(gameMaxIcon)
        parcel.writeString(gameMiddleIcon)
        parcel.writeString(gameMinIcon)
        parcel.writeString(gameRecommend)
        parcel.writeString(gameSquareIcon)
        // A present list is written as flag 1, then its size, then each RoleInfo in order. An
        // empty array therefore writes 1 and 0 and reads back as an empty array rather than null.
        if(roleInfoList != null){
          parcel.writeInt(1)
          parcel.writeInt(roleInfoList.size)
          roleInfoList.forEach {
            it.writeToParcel(parcel,0)
          }
        }else{
          parcel.writeInt(0) // we must add a flag to indicate whether the role info list is null
        }
        parcel.writeString(gameVersion)
        parcel.writeInt(gameType)
        parcel.writeString(engineType)
        // writeIntArray puts the length before the values, and createIntArray reads that same
        // layout back.
        parcel.writeIntArray(indexType)
        parcel.writeInt(playerNum)
        parcel.writeInt(timeout)
        parcel.writeString(upgradeUrl)
        parcel.writeInt(landscape)
        parcel.writeInt(iconSize)
        parcel.writeString(tag)
        // writeStringArray is paired with createStringArray at the end of createFromParcel.
        parcel.writeStringArray(tips)
    }

    class GameDetailCreator : Parcelable.Creator<GameDetail> {
        override fun newArray(size: Int): Array<GameDetail?> = arrayOfNulls(size)

        /**
         * Reads the fields in the exact order that writeToParcel wrote them. The !! calls throw
         * when a non-null field comes back as null.
         */
        override fun createFromParcel(`in`: Parcel): GameDetail {
            val gameId = `in`.readInt()
            val requiredSp = `in`.readInt()
            val gameName = `in`.readString()!!
            val gameGifIcon = `in`.readString()
            val gameMaxIcon = `in`.readString()
            val gameMiddleIcon = `in`.readString()
            val gameMinIcon = `in`.readString()
            val gameRecommend = `in`.readString()
            val gameSquareIcon = `in`.readString()
            // Any non-zero flag means that a size and that many RoleInfo records follow. Zero
            // means the list was null.
            val hasRoleInfoList:Int = `in`.readInt()
            val roleInfoList = if(hasRoleInfoList != 0){
              val size = `in`.readInt()
              // The Array constructor calls the lambda once per index, so exactly size RoleInfo
              // records are read, in order.
              Array(size, {
                RoleInfo.CREATOR.createFromParcel(`in`)
              })
            } else{
              null
            }
            val gameVersion = `in`.readString()!!
            val gameType = `in`.readInt()
            val engineType = `in`.readString()!!
            // createIntArray returns null only for a null array written to the parcel. The !!
            // enforces the non-null indexType type.
            val indexType = `in`.createIntArray()!!
            val playerNum = `in`.readInt()
            val timeout = `in`.readInt()
            val upgradeUrl = `in`.readString()!!
            val landscape = `in`.readInt()
            val iconSize = `in`.readInt()
            val tag = `in`.readString()
            var tips = `in`.createStringArray()!!
            return GameDetail(
                gameId,
                requiredSp,
                gameName,
                gameGifIcon,
                gameMaxIcon,
                gameMiddleIcon,
                gameMinIcon,
                gameRecommend,
                gameSquareIcon,
                roleInfoList,
                gameVersion,
                gameType,
                engineType,
                indexType,
                playerNum,
                timeout,
                upgradeUrl,
                landscape,
                iconSize,
                tag,
                tips
            )
        }

    }

    /**
     * Android looks for a static CREATOR field, and JvmField exposes this property as one.
     */
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<GameDetail> = GameDetailCreator()
    }
}
