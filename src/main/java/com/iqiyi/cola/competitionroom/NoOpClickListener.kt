/*
 * Singleton click listener that does nothing for any clicked view.
 */
package com.iqiyi.cola.competitionroom

import android.view.View

object NoOpClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
    }
}
