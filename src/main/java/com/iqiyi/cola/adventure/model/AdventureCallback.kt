/*
 * Callback that reports which MyAdventureItem was chosen and at which list position.
 */
package com.iqiyi.cola.adventure.model

interface AdventureCallback {
    fun onAdventureSelected(item: MyAdventureItem, position:Int)
}
