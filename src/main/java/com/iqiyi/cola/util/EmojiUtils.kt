/*
 * Guesses whether a string has emoji by counting UTF-16 chars that are surrogates or other
 * symbols.
 */
package com.iqiyi.cola.util

fun String.hasEmoji(): Boolean {
    var length = 0
    for (element in this.toCharArray()) {
        val type = Character.getType(element)
        type.takeUnless { it != Character.SURROGATE.toInt() }?.also {
            length++
        } ?: type.takeUnless { it != Character.OTHER_SYMBOL.toInt() }?.also {
            length++
        }
    }
    // Integer division, so a single matching char gives 0 and false; two or more give true.
    return (length / 2).takeIf { it > 0 } != null
}
