/*
 * Parcelable wrapper for one integer outcome code. The parcel holds only that int: writeToParcel
 * writes it and CREATOR reads it back into a new GameResult.
 */
package com.iqiyi.cola.game.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * win defaults to -1, so a result built without an argument counts as a loss.
 */
data class GameResult(@SerializedName("win") val win: Int = -1) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GameResult> {
            override fun createFromParcel(parcel: Parcel): GameResult {
                return GameResult(parcel.readInt())
            }

            override fun newArray(size: Int): Array<GameResult?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Codes map 1 to win, 0 to draw, -1 to lose and -2 to forfeit; any other value makes all four
     * predicates false.
     */
    fun isWin(): Boolean {
        return win == 1
    }

    fun isDraw(): Boolean {
        return win == 0
    }

    fun isLose(): Boolean {
        return win == -1
    }

    fun isForfeit(): Boolean {
        return win == -2
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(win)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "GameResult(win=$win)"
    }
}
