/*
 * Open subclass of GameActivity that declares no members of its own.
 */
package com.iqiyi.cola.game

open class GameActivity2 : GameActivity()
