package com.iqiyi.cola.main.data

/**
 * EventBus signal posted once a friend-list request has finished (either way), so the lists
 * that show it reload.
 */
class RefreshEvent
