package com.iqiyi.cola.main.event

/**
 * Wraps an app-state payload; MainActivity hands data to EventDispatcher on the main thread.
 */
data class AppStateEvent(val data: Any?)
