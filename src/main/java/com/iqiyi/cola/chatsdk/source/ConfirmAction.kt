/*
 * Pairs a cancel or confirm choice with the integer carried in value.
 */
package com.iqiyi.cola.chatsdk.source

enum class ConfirmAction(val value: Int) {
    CANCEL(0),
    CONFIRM(1)
}
