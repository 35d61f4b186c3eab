/*
 * Singleton click listener whose onClick ignores every click on any view.
 */
package com.iqiyi.cola.competitionroom

import android.view.View

object EmptyClickListener : View.OnClickListener{


    override fun onClick(v: View?) {
    }
}
