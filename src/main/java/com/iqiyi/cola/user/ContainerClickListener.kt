package com.iqiyi.cola.user

import android.view.View

class ContainerClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // Clicks on the own rank entry do nothing.
    }
}
