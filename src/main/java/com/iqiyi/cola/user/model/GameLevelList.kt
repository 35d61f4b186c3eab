/*
 * Gives a list of GameLevel its own type, with all ArrayList behavior inherited.
 */
package com.iqiyi.cola.user.model

class GameLevelList : ArrayList<GameLevel>()
