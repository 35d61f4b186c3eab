/*
 * Holds a recommendation title together with a module that may be null.
 */
package com.iqiyi.cola.main.data

import com.iqiyi.cola.game.api.model.NewModule

data class TitleRecommendCardData (val title:String, val newModule: NewModule?)
