package com.iqiyi.cola.game.event

/**
 * A screen that subscribes to this event shows the 1v1 start itself, so GameController does not
 * open OneVersusActivity for a start notice while such a subscriber is registered.
 */
class OneVersusStartEvent
