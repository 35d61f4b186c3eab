package com.iqiyi.cola.game.event

/**
 * 不含成员的空事件类
 */
class GameEventPlaceholder
