/*
 * Wraps a single boolean flag that defaults to false.
 */
package com.iqiyi.cola.gamehall.model

class FlagParam constructor(val flag: Boolean = false)
