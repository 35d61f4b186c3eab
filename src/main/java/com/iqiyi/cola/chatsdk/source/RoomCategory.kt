/*
 * Room kinds, each tied to the integer code held in value.
 */
package com.iqiyi.cola.chatsdk.source

enum class RoomCategory(val value: Int) {
    FIND_PERSON(1),
    DANMU(2),
    CHATGROUP(3),
    OTHER(4),
    COMPETITION(5),
    WARBAND(6)
}
