/*
 * Pairs an array of untyped card elements with a list of module items, and adds equality, hashing
 * and a readable string form over both.
 */
package com.iqiyi.cola.game.api.model

import java.util.ArrayList

class MainData(val cardList : Array<Any>,
               val moduleInfoList: ArrayList<NewModuleInfoItem>) {
    override fun equals(other: Any?): Boolean {
        // the array is compared by reference
        return this === other || other is MainData &&
                cardList == other.cardList &&
                moduleInfoList == other.moduleInfoList
    }

    override fun hashCode(): Int {
        // The hash is built from the array's elements, while equals compares the array reference.
        var result = cardList.contentHashCode()
        result = 31 * result + moduleInfoList.hashCode()
        return result
    }

    override fun toString(): String {
        // contentToString prints the array's elements instead of its type and identity hash.
        return "MainData(cardList=${cardList.contentToString()}, moduleInfoList=$moduleInfoList)"
    }


}
