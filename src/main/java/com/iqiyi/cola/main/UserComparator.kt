/*
 * Orders users with nulls last and online before offline; within a group, the larger colaId comes
 * first. Between two online users, one not in a game (playGameId 0) comes before one in a game. If
 * both are in games, teamMatching users come first. compare just delegates to compareUsers, so
 * both give the same order.
 */
package com.iqiyi.cola.main

import com.iqiyi.cola.models.User

class UserComparator : Comparator<User> {
    override fun compare(u1: User?, u2: User?): Int = compareUsers(u1, u2)

    fun compareUsers(u1: User?, u2: User?): Int {
        // A null u1 sorts after anything, including another null. A null u2 sorts after a non-null
        // u1.
        if (u1 == null) {
            return 1
        } else if (u2 == null) {
            return -1
        }
        // 在线优先
        if (u1.online == 1L && u2.online == 0L) {
            return -1
        } else if (u1.online == 0L && u2.online == 1L) {
            return 1
        } else if (u1.online == 1L && u2.online == 1L) {
            // 都是在线的，不在游戏中的排在前面
            if (u1.playGameId == 0 && u2.playGameId > 0) {
                return -1
            } else if (u2.playGameId == 0 && u1.playGameId > 0) {
                return 1
            } else if (u2.playGameId == 0 && u1.playGameId == 0) {
                // 都不在游戏中
                return u2.colaId.toLong().compareTo(u1.colaId.toLong())
            } else {
                // 都在游戏中
                // 匹配中的排在前面
                if (u1.teamMatching && !u2.teamMatching) {
                    return -1
                } else if (u2.teamMatching && !u1.teamMatching) {
                    return 1
                } else if (u2.teamMatching && u1.teamMatching) {
                    // 都在匹配中
                    return u2.colaId.toLong().compareTo(u1.colaId.toLong())
                }
                // 都不在匹配中， 游戏中的排在前面
                if (u1.playGameId > 0 && u2.playGameId == 0) {
                    return -1
                } else if (u2.playGameId > 0 && u1.playGameId == 0) {
                    return 1
                }
                // 按 colaId 降序
                return u2.colaId.toLong().compareTo(u1.colaId.toLong())
            }
        } else {
            // Descending by colaId. For example, colaId 5 against 3 gives 3.compareTo(5) = -1, so
            // the user with 5 sorts first.
            return u2.colaId.toLong().compareTo(u1.colaId.toLong())
        }
    }
}
