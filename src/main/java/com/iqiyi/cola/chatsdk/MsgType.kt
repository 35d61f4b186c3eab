/*
 * Each constant pairs a message kind with the itype string the server sends. IMMessage's
 * predicates compare itype with label, so each label must match that string exactly.
 */
package com.iqiyi.cola.chatsdk

enum class MsgType(val label: String) {
    MSG_TYPE_NULL("null"),
    MSG_TYPE_NOTICE("notice"),
    MSG_TYPE_TEXT("txt"),

    MSG_TYPE_AUDIO("audio"),
    MSG_TYPE_IMG("img"),
    MSG_TYPE_CUSTOM("custom"),
    MSG_TYPE_SYSTEM("system"),
    MSG_TYPE_ACTIVITY("activity"),
    MSG_TYPE_COLA("cola"),
    MSG_CHAMPION_SHIP("championship"),
    MSG_GOLD_LOTTERY("goldLottery"),

    MSG_YOUQU_ASSISTANT("youqu"),

    MSG_TYPE_USER_MEDAL("userMedal"),
    MSG_TYPE_GIFT("gift")
}
