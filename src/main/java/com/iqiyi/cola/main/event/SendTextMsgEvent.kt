/*
 * Data class with optional content and colaId, both defaulting to null.
 */
package com.iqiyi.cola.main.event

data class SendTextMsgEvent(val content: String? = null, val colaId: String? = null)
