package com.iqiyi.cola.main.event

/**
 * Posted after MainActivity switched to the chat tab for its friend list.
 */
class RefreshFriendListEvent
