package com.iqiyi.cola.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.e.a.f_2
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.base.PushDispatchActivity
import com.iqiyi.cola.chatsdk.source.RoomCategory
import com.iqiyi.cola.util.getBooleanOrDefault
import com.iqiyi.cola.util.getStringOrNull
import io.b.b.b_2
import io.b.i.a

class UserProfileActivity : PushDispatchActivity() {
    private var disposable: b_2? = null

    companion object {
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
        f_2.a(this).c(false).a(android.R.color.transparent).b(true).b()
        val colaId = getStringOrNull(intent, "com.iqiyi.cola.user.UserProfileActivity.ColaId")
        val isOther = getBooleanOrDefault(intent, "com.iqiyi.cola.user.UserProfileActivity.isOther", false)
        val sourceType :RoomCategory? = intent.getSerializableExtra("sourceType") as? RoomCategory
        if (savedInstanceState == null) {
            disposable = (application as QYGameApp).loginSource.defaultSource().a {
                supportFragmentManager.beginTransaction()
                        .add(android.R.id.content, BaseUserProfileFragment.newInstance(colaId, isOther, false, sourceType, it))
                        .commit()
            }
        }
    }

    override fun onDestroy() {
        disposable?.a()
        super.onDestroy()
    }
}
