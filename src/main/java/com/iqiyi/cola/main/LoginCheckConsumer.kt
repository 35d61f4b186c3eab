/*
 * Picks the screen that follows a completed match from the app config, then finishes the matching
 * activity. With the gold lottery enabled it opens the matched user's profile; otherwise it starts
 * ChatActivity with both users, the room id and a FIND_PERSON source.
 */
package com.iqiyi.cola.main

import android.content.Intent
import android.os.Bundle

import com.iqiyi.cola.chatsdk.source.RoomCategory
import com.iqiyi.cola.login.model.AppConfig
import com.iqiyi.cola.user.UserProfileActivity

import io.reactivex.functions.Consumer

internal class LoginCheckConsumer(private val activity: FindPeopleActivity) : Consumer<AppConfig> {

    override fun accept(appConfig: AppConfig) {
        if (appConfig.goldLotteryOpen) {
            // A missing matched user passes an empty id.
            UserProfileActivity.launch(activity, activity.otherUser?.colaId ?: "", true, RoomCategory.FIND_PERSON)
        } else {
            val bundle = Bundle()
            bundle.putParcelable("userInfoOpp", activity.otherUser)
            bundle.putSerializable("sourceType", RoomCategory.FIND_PERSON)
            bundle.putString("chatRoomId", activity.matchEvent?.chatRoomId.toString())
            bundle.putParcelable("currentUserInfo", activity.selfUser)
            bundle.putInt("chatType", 0)
            val intent = Intent(activity, ChatActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
        // Runs in both branches, so the match screen closes whichever screen opens.
        activity.finish()
    }
}
