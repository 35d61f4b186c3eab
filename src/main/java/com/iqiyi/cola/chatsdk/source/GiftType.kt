/*
 * Gift kinds where each constant supplies its own name, gift id and icon key by overriding the
 * three abstract getters.
 */
package com.iqiyi.cola.chatsdk.source

enum class GiftType(private val code: Int) {
    FLOWER(1) {
        override fun getName(): String {
            return "鲜花"
        }

        override fun getGiftId(): Int {
            return 1
        }

        override fun getIcon(): String {
            return "chat_icon_flower"
        }
    };

    abstract fun getIcon(): String?
    abstract fun getName(): String?
    abstract fun getGiftId(): Int
}
