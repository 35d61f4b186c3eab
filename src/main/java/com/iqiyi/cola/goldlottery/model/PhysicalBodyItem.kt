/*
 * Holds a type, stamina points and an IntArray defaulting to two zeros; equality compares the
 * array by content.
 */
package com.iqiyi.cola.goldlottery.model

data class PhysicalBodyItem(val type: Int = 0,

                            //体能点
                            val staminaPoints: Int = 0,

                            val intArray: IntArray = intArrayOf(0,0)){

    // staminaPoints 不参与比较
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PhysicalBodyItem

        if (type != other.type) return false
        // Element-wise check: two separate intArrayOf(1, 2) instances count as equal.
        if (!intArray.contentEquals(other.intArray)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type
        // Uses contentHashCode so hashes agree whenever equals returns true.
        result = 31 * result + intArray.contentHashCode()
        return result
    }
}
