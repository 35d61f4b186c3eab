/*
 * Immutable value carrying the text of one danmu to add.
 */
package com.iqiyi.cola.danmu

data class AddTextDanmuEvent(val text: String)
