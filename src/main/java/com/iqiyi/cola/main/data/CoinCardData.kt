/*
 * Pairs text lines with an optional gold type; the generated equals compares the texts array by
 * reference, not by its contents.
 */
package com.iqiyi.cola.main.data

data class CoinCardData(
        var texts:Array<String> = emptyArray(),
        var goldType:GoldType? = null)
