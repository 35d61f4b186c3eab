/*
 * Open subclass of GameActivity with no members of its own, inheriting all of its behaviour.
 */
package com.iqiyi.cola.game

open class LandscapeGameActivity : GameActivity()
