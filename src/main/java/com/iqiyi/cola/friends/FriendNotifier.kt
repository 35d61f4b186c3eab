package com.iqiyi.cola.friends

import android.content.Context
import com.iqiyi.cola.main.event.MineBadgeEvent
import org.greenrobot.eventbus.EventBus

/**
 * Hands badge pushes on without showing them at once.
 */
object FriendNotifier {

    /**
     * Keeps the raw badge message under the given key (in the "friend_notifier" preferences) and
     * asks the mine tab to show its badge.
     */
    class FriendBadgeSender(private val context: Context) {

        fun send(key: String, message: String) {
            context.getSharedPreferences("friend_notifier", Context.MODE_PRIVATE)
                    .edit()
                    .putString(key, message)
                    .apply()
            EventBus.getDefault().post(MineBadgeEvent())
        }
    }
}
