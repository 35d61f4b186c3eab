/*
 * Hosts FeedbackFragment in the content view, adding it only on first creation because a recreated
 * activity restores it.
 */
package com.iqiyi.cola.user

import android.os.Bundle
import com.iqiyi.cola.base.PushDispatchActivity

class UserFeedBackActivity : PushDispatchActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, FeedbackFragment())
                    .commit()
        }
    }
}
