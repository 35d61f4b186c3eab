/*
 * Pairs an integer type, 4 by default, with optional text content.
 */
package com.iqiyi.cola.competitionroom.model

data class QuickChatContent(
        val type: Int = 4,
        val content: String? = null) {

    companion object
}
