package com.iqiyi.cola.main.data

/**
 * EventBus signal: the chat tab switches to its friend list page.
 */
class ChangeToFriendTabEvent
