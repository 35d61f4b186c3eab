/*
 * Gson wrapper around the nullable array of winners.
 */
package com.iqiyi.cola.vip.model

import com.google.gson.annotations.SerializedName
import java.util.Arrays

data class WinnerResponse(@SerializedName("winnerList") val winnerList:Array<Winner>?) {

    /**
     * Arrays.toString prints each element, or null for a null list.
     */
    override fun toString(): String {
        return "WinnerResponse(winnerList=${Arrays.toString(winnerList)})"
    }
}
