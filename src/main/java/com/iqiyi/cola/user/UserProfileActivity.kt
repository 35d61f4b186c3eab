/*
 * Opens a user profile. launch puts a cola id, an isOther flag and a RoomCategory into the intent,
 * and onCreate reads them back. The fragment is added only after loginSource delivers the app
 * config. The subscription is kept so that onDestroy can dispose it and a late config cannot add a
 * fragment to a finished activity.
 */
package com.iqiyi.cola.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.gyf.barlibrary.ImmersionBar
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.base.PushDispatchActivity
import com.iqiyi.cola.chatsdk.source.RoomCategory
import com.iqiyi.cola.util.getBooleanOrDefault
import com.iqiyi.cola.util.getStringOrNull
import io.reactivex.disposables.Disposable

class UserProfileActivity : PushDispatchActivity() {
    private var disposable: Disposable? = null

    companion object {
        /**
         * The name most callers start this screen through: launcher.launch(...).
         */
        val launcher get() = this

        fun launch(context: Context?, colaId: String, isOther: Boolean, sourceType: RoomCategory = RoomCategory.OTHER) {
            context?.let {
                context.startActivity(Intent(context, UserProfileActivity::class.java).apply {
                    putExtra("com.iqiyi.cola.user.UserProfileActivity.ColaId", colaId)
                    putExtra("com.iqiyi.cola.user.UserProfileActivity.isOther", isOther)
                    putExtra("sourceType",sourceType)
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarColor(android.R.color.transparent).statusBarDarkFont(true).init()
        val colaId = intent.getStringOrNull("com.iqiyi.cola.user.UserProfileActivity.ColaId")
        val isOther = intent.getBooleanOrDefault("com.iqiyi.cola.user.UserProfileActivity.isOther", false)
        // The result is null if the extra is absent or is not a RoomCategory, and the null is
        // passed on to the fragment.
        val sourceType :RoomCategory? = intent.getSerializableExtra("sourceType") as? RoomCategory
        // On recreation the fragment manager restores the fragment, so no subscription or add
        // happens.
        if (savedInstanceState == null) {
            // The config arrives asynchronously, possibly after state is saved, when a plain
            // commit would throw.
            disposable = (application as QYGameApp).loginSource.getAppConfig().subscribe { it ->
                supportFragmentManager.beginTransaction()
                        .add(android.R.id.content, BaseUserProfileFragment.newInstance(colaId, isOther, false, sourceType, it))
                        .commitAllowingStateLoss()
            }
        }
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }
}
