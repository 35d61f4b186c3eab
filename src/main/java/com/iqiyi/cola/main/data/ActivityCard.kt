/*
 * Wraps a mutable list of modules into one card model compared by list contents.
 */
package com.iqiyi.cola.main.data

import com.iqiyi.cola.game.api.model.NewModule
import java.util.ArrayList

data class ActivityCard (val moduleList: ArrayList<NewModule>)
