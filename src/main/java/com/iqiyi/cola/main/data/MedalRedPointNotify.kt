package com.iqiyi.cola.main.data

/**
 * EventBus signal for the game socket's "MedalRedPointNotify" message: a new medal waits to be
 * seen, so the medal red dot shows.
 */
class MedalRedPointNotify
