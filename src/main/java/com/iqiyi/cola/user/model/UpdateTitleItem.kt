/*
 * Pairs a title string with an Int named colorRes, both stored as given.
 */
package com.iqiyi.cola.user.model

data class UpdateTitleItem(
    val title: String,
    val colorRes: Int
)
