package com.iqiyi.cola.main.data

/**
 * Not a data class, so equality is by identity, even when enabled matches.
 */
class FlagData (val enabled: Boolean = false)
