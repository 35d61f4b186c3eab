/*
 * Final subclass of LandscapeGameActivity that adds nothing, so it behaves exactly like
 * GameActivity.
 */
package com.iqiyi.cola.game

class LandscapeGameActivity2 : LandscapeGameActivity()
