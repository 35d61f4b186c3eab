/*
 * Hosts a UserSettingWebviewFragment with a URL, a title and optional string parameters taken from
 * the intent. A missing URL or title becomes an empty string. Back presses first step through the
 * fragment's own history, and only leave the activity when the fragment cannot go back.
 */
package com.iqiyi.cola.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.iqiyi.cola.base.PushDispatchActivity
import com.iqiyi.cola.util.getStringOrNull

class UserSettingWebviewActivity : PushDispatchActivity() {
    companion object {
        /**
         * The name the callers start this screen through: launcher.launch(...).
         */
        val launcher get() = this

        fun launch(context: Context, url: String, title: String, params: HashMap<String, String>?) {
            context.startActivity(Intent(context, UserSettingWebviewActivity::class.java).apply {
                putExtra("com.iqiyi.cola.user.UserSettingWebviewActivity.Url", url)
                // The HashMap travels as a Serializable extra. A null map is read back as null in
                // onCreate.
                putExtra("com.iqiyi.cola.user.UserSettingWebviewActivity.Param", params)
                putExtra("com.iqiyi.cola.user.UserSettingWebviewActivity.Title", title)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url: String = intent.getStringOrNull("com.iqiyi.cola.user.UserSettingWebviewActivity.Url").orEmpty()
        val title: String = intent.getStringOrNull("com.iqiyi.cola.user.UserSettingWebviewActivity.Title").orEmpty()
        val params: HashMap<String, String>? = intent.getSerializableExtra("com.iqiyi.cola.user.UserSettingWebviewActivity.Param") as HashMap<String, String>?
        if (savedInstanceState == null) {
            // The fragment is added only on first creation, since the fragment manager restores it
            // after recreation.
            supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, UserSettingWebviewFragment.newInstance(url, title, params, false))
                    .commit()
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(android.R.id.content)
        // Only a UserSettingWebviewFragment in the content container is asked to go back; anything
        // else falls through to the default behaviour.
        if (fragment is UserSettingWebviewFragment && fragment.canGoBack()) {
            fragment.goBack()
            return
        }
        super.onBackPressed()
    }
}
