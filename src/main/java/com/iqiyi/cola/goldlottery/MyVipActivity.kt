/*
 * Hosts MyVipFragment in the content view, adding it only on first creation because a recreated
 * activity restores it.
 */
package com.iqiyi.cola.goldlottery

import android.os.Bundle
import com.iqiyi.cola.base.PushDispatchActivity

class MyVipActivity : PushDispatchActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .add(android.R.id.content, MyVipFragment())
                    .commit()
        }
    }
}
