/*
 * Turns global IM push messages into in-app notification dialogs and notification sounds.
 * onGlobalNotification parses the JSON in the "general_message" extra into an IMMessage and routes
 * it through an if/else chain of message kinds. It then runs three further independent checks
 * (youqu, war band, weekly competition), but any early return in the chain skips them as well.
 * Several branches inspect ActivityStack's top activity and return when the user is already on the
 * screen the message concerns. Two branches look up the current user asynchronously through the
 * loginSource set in onCreate, so onCreate must run before any notification arrives.
 */
package com.iqiyi.cola.base

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.support.v4.view.ViewPager
import com.google.gson.Gson
import com.hyphenate.easeui.EaseUI
import com.iqiyi.cola.ActivityStack
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds.Id
import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.chatsdk.model.GroupChatChange
import com.iqiyi.cola.chatsdk.model.isFriendRequest
import com.iqiyi.cola.chatsdk.model.isFriendRequestSuccess
import com.iqiyi.cola.chatsdk.model.isGameInvite
import com.iqiyi.cola.chatsdk.model.isGoldLottery
import com.iqiyi.cola.friends.ChatTabFragment
import com.iqiyi.cola.friends.FriendNotifier
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.main.ChatActivity
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.push.FriendRequestAcceptedDialog
import com.iqiyi.cola.push.FriendRequestPushNotify
import com.iqiyi.cola.push.GameInvitePushNotify
import com.iqiyi.cola.push.GroupInPushNotifyDialog
import com.iqiyi.cola.push.LotteryPushNotifyDialog
import com.iqiyi.cola.push.VipPushNotifyDialog
import com.iqiyi.cola.push.WarBandPushNotifyDialog
import com.iqiyi.cola.push.WarBandRequestDialog
import com.iqiyi.cola.push.WeeklyCompetitionDialog
import com.iqiyi.cola.push.YouquAssistDialog
import com.iqiyi.cola.supercompetition.BaseWeeklyCompetitionFragment
import com.iqiyi.cola.supercompetition.PreCompetitionActivity
import com.iqiyi.cola.user.BadgeDialogFragment
import com.iqiyi.cola.user.model.Badge
import com.iqiyi.cola.user.model.isBadge
import com.iqiyi.uikit.widget.HackyViewPager
import io.reactivex.android.schedulers.AndroidSchedulers

@SuppressLint("Registered")
open class PushDispatchActivity : GlobalNotificationFragment() {
    /**
     * Set in onCreate from the application; used by the branches that need the current user.
     */
    lateinit var loginSource : LoginSource

    companion object {
        /**
         * One Gson instance shared by all instances for parsing IMMessage and Badge payloads.
         */
        val gson = Gson()
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        loginSource = (application as QYGameApp).loginSource
    }

    override fun onGlobalNotification(intent : Intent?) {
        val message = intent?.extras?.getString("general_message")
        val messageModel = gson.fromJson(message, IMMessage::class.java)
        if (messageModel.isGameInvite()) {

            // A game invite for the chat room that is already open in ChatActivity is dropped.
            if (ActivityStack.topActivity is ChatActivity) {
                val chatActivity = ActivityStack.topActivity as ChatActivity
                if (chatActivity.chatRoomId == messageModel.chatRoomId.toString()) {
                    return
                }
            }

            // When the main screen shows the chat tab and that tab's inner pager is on page 0, the
            // invite is dropped as well.
            if (ActivityStack.topActivity is MainActivity) {
                val mainActivity = ActivityStack.topActivity as MainActivity
                val viewPager = mainActivity.findViewById<HackyViewPager>(Id.viewPager)
                if (viewPager.currentItem == MainActivity.chatTabIndex) {
                    val chatTabViewPager = viewPager.findViewById<android.support.v4.view.ViewPager>(R.id.viewpager)
                    if (chatTabViewPager.currentItem == 0) {
                        return
                    }
                }
            }

            // The current user is fetched so that invites the user sent are not shown back to
            // them; dialog and sound run on the main thread, and a failure is only logged.
            loginSource.queryUserInfo2()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ user ->
                    if (user.colaId!! != messageModel.sender.toString()) {
                        val dialog = GameInvitePushNotify()
                        dialog.scheduleDismiss()
                        dialog.bindMessage(messageModel)
                        // The timestamp suffix gives each invite dialog its own tag.
                        dialog.showAllowingStateLoss(supportFragmentManager, "GameInvitePushNotifyDialogFragment${System.currentTimeMillis()}")

                        EaseUI.getInstance().getNotifier().playForMessage(messageModel)
                    }
                }, { Log.w("PushDispatchActivity", "game invite notification failed", it) })

        } else if (messageModel.isFriendRequest()) {

            val businessType = messageModel.message.asJsonObject["businessType"]
            // A businessType of 29 selects WarBandRequestDialog, which is shown whatever screen is
            // on top; any other value goes to the friend request dialog; both use the same tag.
            if (businessType.asInt == 29) {
                WarBandRequestDialog().apply {
                    scheduleDismiss()
                    setImMessage(messageModel)
                }
                    .showAllowingStateLoss(supportFragmentManager, "FriendRequestPushNotifyDialogFragment")
            } else {
                if (ActivityStack.topActivity is MainActivity) {
                    val mainActivity = ActivityStack.topActivity as MainActivity
                    val viewPager = mainActivity.findViewById<HackyViewPager>(Id.viewPager)
                    if (viewPager.currentItem == MainActivity.chatTabIndex) {
                        // This return also skips the sound below and the independent checks at the
                        // end of the method.
                        return
                    }
                }
                val dialog = FriendRequestPushNotify().apply {
                    scheduleDismiss()
                    bindMessage(messageModel)
                }
                dialog.showAllowingStateLoss(supportFragmentManager, "FriendRequestPushNotifyDialogFragment")
            }

            // Reached by both friend request branches unless the chat tab check returned first.
            EaseUI.getInstance().getNotifier().playForMessage(messageModel)

        } else if (messageModel.isBadge) {
            if (ActivityStack.topActivity is MainActivity) {
                val mainActivity = ActivityStack.topActivity as MainActivity
                val viewPager = mainActivity.findViewById<HackyViewPager>(Id.viewPager)
                if (viewPager.currentItem == MainActivity.chatTabIndex) {
                    // The adapter's instantiateItem yields the fragment at the chat tab position,
                    // so its inner pager can be read.
                    val chatTab = viewPager.adapter?.instantiateItem(viewPager, MainActivity.chatTabIndex) as ChatTabFragment
                    val chatTabViewPager = chatTab.view!!.findViewById<ViewPager>(Id.viewpager)
                    // The badge dialog is shown at once only on page 0 of the chat tab; in every
                    // other case the raw message goes to sendBadgeFlag instead.
                    if (chatTabViewPager.currentItem == 0) {
                        // The message body is parsed into a Badge for the dialog.
                        val badge = gson.fromJson(messageModel.message, Badge::class.java)
                        BadgeDialogFragment.newInstance(badge).show(supportFragmentManager, BadgeDialogFragment::class.java.name)
                    } else {
                        sendBadgeFlag(intent)
                    }
                } else {
                    sendBadgeFlag(intent)
                }
            } else {
                sendBadgeFlag(intent)
            }
        } else if (messageModel.isFriendRequestSuccess()) {
            // Shown with no screen checks; this dialog starts its own timer through
            // startAutoDismissTimer instead of scheduleDismiss.
            FriendRequestAcceptedDialog().apply {
                startAutoDismissTimer()
                setImMessage(messageModel)
            }
                .showAllowingStateLoss(supportFragmentManager, "FriendRequestAcceptedPushNotifyDialogFragment${System.currentTimeMillis()}")

            EaseUI.getInstance().getNotifier().playForMessage(messageModel)
        } else if (IMMessage.isGroupIn(messageModel)) {
            // A group join message is shown only when the current user's colaId is in the
            // message's colaIds list; a failed lookup is only logged.
            loginSource.queryUserInfo2()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ user ->
                    val colaIds = Gson().fromJson(messageModel.message, GroupChatChange::class.java).colaIds
                    if (colaIds!!.contains(user.colaId)) {
                        GroupInPushNotifyDialog().apply {
                            scheduleDismiss()
                            setImMessage(messageModel)
                            showAllowingStateLoss(supportFragmentManager, "GroupInPushNotifyDialogFragment${System.currentTimeMillis()}")
                        }
                        EaseUI.getInstance().getNotifier().playForMessage(messageModel)
                    }
                }, { Log.w("PushDispatchActivity", "group join notification failed", it) })

        } else if (messageModel.isGoldLottery()) {
            // Same rule as for game invites: nothing is shown while the chat tab's inner pager is
            // on page 0.
            if (ActivityStack.topActivity is MainActivity) {
                val mainActivity = ActivityStack.topActivity as MainActivity
                val viewPager = mainActivity.findViewById<HackyViewPager>(Id.viewPager)
                if (viewPager.currentItem == MainActivity.chatTabIndex) {
                    val chatTabViewPager = viewPager.findViewById<android.support.v4.view.ViewPager>(R.id.viewpager)
                    if (chatTabViewPager.currentItem == 0) {
                        return
                    }
                }
            }

            LotteryPushNotifyDialog().apply {
                scheduleDismiss()
                setImMessage(messageModel)
                showAllowingStateLoss(supportFragmentManager, "LotteryPushNotifyDialogFragment${System.currentTimeMillis()}")
            }
            EaseUI.getInstance().getNotifier().playForMessage(messageModel)
        } else if (IMMessage.isVip(messageModel)) {
            // Same chat tab page 0 rule as for lottery messages.
            if (ActivityStack.topActivity is MainActivity) {
                val mainActivity = ActivityStack.topActivity as MainActivity
                val viewPager = mainActivity.findViewById<HackyViewPager>(Id.viewPager)
                if (viewPager.currentItem == MainActivity.chatTabIndex) {
                    val chatTabViewPager = viewPager.findViewById<android.support.v4.view.ViewPager>(R.id.viewpager)
                    if (chatTabViewPager.currentItem == 0) {
                        return
                    }
                }
            }

            VipPushNotifyDialog().apply {
                scheduleDismiss()
                setImMessage(messageModel)
                showAllowingStateLoss(supportFragmentManager, "VipPushNotifyDialogFragment${System.currentTimeMillis()}")
            }
            EaseUI.getInstance().getNotifier().playForMessage(messageModel)
        }

        // Not part of the chain above, so it also runs after an earlier branch has handled the
        // message; only businessType 25 shows a dialog.
        if (messageModel.msgType == "youqu") {
            val businessType = messageModel.message.asJsonObject["businessType"]
            if (businessType.asInt == 25) {
                YouquAssistDialog().apply {
                    scheduleDismiss()
                    setImMessage(messageModel)
                }
                    .showAllowingStateLoss(supportFragmentManager, "YouquAssistPushNotifyDialogFragment${System.currentTimeMillis()}")

                EaseUI.getInstance().getNotifier().playForMessage(messageModel)
            }
        }

        // Independent check again; only businessType 28 shows the war band dialog.
        if (IMMessage.isWarBand(messageModel)) {
            val businessType = messageModel.message.asJsonObject["businessType"]
            if (businessType.asInt == 28) {
                WarBandPushNotifyDialog().apply {
                    scheduleDismiss()
                    setImMessage(messageModel)
                }
                    .showAllowingStateLoss(supportFragmentManager, "WarBandPushNotifyDialogFragment${System.currentTimeMillis()}")

                EaseUI.getInstance().getNotifier().playForMessage(messageModel)
            }
        }

        if (IMMessage.isWeeklyCompetition(messageModel)) {
            val businessType = messageModel.message.asJsonObject["businessType"]
            if (businessType.asInt == 30) {
                // The sound plays before the screen check, so it is heard even when the dialog is
                // suppressed below.
                EaseUI.getInstance().getNotifier().playForMessage(messageModel)
                val topActivity = ActivityStack.topActivity
                if (topActivity is PreCompetitionActivity) {
                    // No dialog while PreCompetitionActivity is showing a
                    // BaseWeeklyCompetitionFragment as its content.
                    if (topActivity.supportFragmentManager.findFragmentById(android.R.id.content) is BaseWeeklyCompetitionFragment) {
                        return
                    }
                }

                WeeklyCompetitionDialog().apply {
                    scheduleDismiss()
                    setImMessage(messageModel)
                }
                    .showAllowingStateLoss(supportFragmentManager, "WeeklyCompetitionNotifyDialog${System.currentTimeMillis()}")
            }
        }
    }

    // Passes the raw badge message on under the "badge_flag" key instead of showing it now.
    private fun sendBadgeFlag(intent : Intent?) {
        // Re-reads the same "general_message" extra that onGlobalNotification parsed; the !!
        // throws if that extra is missing.
        val badgeSender = FriendNotifier.FriendBadgeSender(applicationContext)
        val message = intent?.extras?.getString("general_message")!!
        badgeSender.send("badge_flag", message)
    }
}
