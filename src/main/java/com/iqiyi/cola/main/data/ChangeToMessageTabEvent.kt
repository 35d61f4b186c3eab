package com.iqiyi.cola.main.data

/**
 * EventBus signal: the chat tab switches to its message list page.
 */
class ChangeToMessageTabEvent
