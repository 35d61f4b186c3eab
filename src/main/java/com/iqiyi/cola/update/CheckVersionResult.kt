/*
 * Holds one version-check response, filled by Gson through the SerializedName keys and passed
 * between Android components as a Parcelable. isForceUpdate and hasUpdate classify updateType,
 * while equals, hashCode and toString treat contextList by content rather than by array reference.
 * writeToParcel and CREATOR must keep the same field order: version, url, contextList, updateType.
 */
package com.iqiyi.cola.update

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class CheckVersionResult (
        @SerializedName("version")
        val version: String,
        @SerializedName("url")
        val url: String,
        @SerializedName("contextList")
        val contextList: Array<String>,
        @SerializedName("updateType")
        val updateType: Int
): Parcelable {

    /**
     * Only updateType 2 counts as forced; 1, 0 or any other value returns false.
     */
    fun isForceUpdate(): Boolean{
        return updateType == 2
    }

    /** updateType 1 (optional) and 2 (forced) are the two UpdateChecker shows a dialog for. */
    fun hasUpdate(): Boolean = updateType == 1 || updateType == 2

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CheckVersionResult) return false

        if (version != other.version) return false
        if (url != other.url) return false
        // Arrays are compared element by element, so two results with the same item texts are
        // equal even when the arrays are different objects.
        if (!contextList.contentEquals(other.contextList)) return false
        if (updateType != other.updateType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = version.hashCode()
        result = 31 * result + url.hashCode()
        // contentHashCode matches contentEquals above, so results that compare equal also hash
        // equal.
        result = 31 * result + contextList.contentHashCode()
        result = 31 * result + updateType
        return result
    }

    override fun toString(): String {
        return "CheckVersionResult(version=$version, url=$url, contextList=${contextList.contentToString()}, updateType=$updateType)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(version)
        parcel.writeString(url)
        parcel.writeStringArray(contextList)
        parcel.writeInt(updateType)
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<CheckVersionResult>{
            override fun createFromParcel(parcel: Parcel): CheckVersionResult {
                // Reads fields in the order writeToParcel wrote them; the !! calls throw if a null
                // string or array was written.
                return CheckVersionResult(parcel.readString()!!, parcel.readString()!!, parcel.createStringArray()!!,
                        parcel.readInt())
            }

            override fun newArray(size: Int): Array<CheckVersionResult?> {
                return arrayOfNulls(size)
            }

        }
    }
}
