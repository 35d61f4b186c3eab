/*
 * Closes out a competition round in a GameActivity once its result arrives. onContinue simply
 * finishes the game screen. onLastConfirmed fetches the current user, finds that user's settlement
 * entry in the result, and shows a rank dialog built from the result's room data. Each dialog
 * action starts CompetitionRoomWaitActivity with a next-room, quit or close action and then
 * finishes the game screen. The user query is added to the activity's compositeDisposable, so it
 * is disposed along with that container, and its errors go to StackTraceErrorConsumer.
 */
package com.iqiyi.cola.game

import android.annotation.SuppressLint
import android.content.Intent
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.competitionroom.CompetitionEndDialogFragment
import com.iqiyi.cola.competitionroom.CompetitionEndDialogFragment2
import com.iqiyi.cola.competitionroom.CompetitionRoomWaitActivity
import com.iqiyi.cola.competitionroom.model.CptInningResultNotify
import com.iqiyi.cola.log.Logger
import io.reactivex.rxkotlin.addTo

/**
 * Built from the round's result and the activity that owns the dialog; both are read only when a
 * callback fires.
 */
class CompetitionEndCallback(
        private val result: CptInningResultNotify,
        private val activity: GameActivity,
        private val roomId: String
) : CompetitionEndDialogFragment.Callback2 {

    override fun onContinue() {
        activity.finish()
    }

    @SuppressLint("CheckResult")
    override fun onLastConfirmed() {
        (activity.applicationContext as QYGameApp).loginSource.queryUserInfo2()
                .subscribe({ currentUser ->
                    val settle = result.settleInfoList?.find {
                        // Ids are compared as strings. With no matching entry, or a null list,
                        // settle is null.
                        it.colaId.toString() == currentUser.colaId
                    }
                    // A user with no settle entry counts as 0 gold; true once gold reaches the
                    // next room's price, e.g. 50 gold against a price of 50 gives true (the rank
                    // dialog's isNext: the next-room button shows).
                    val eliminated = (settle?.goldNum ?: 0) >= result.roomInfo!!.nextGoldCount

                    // roomInfo!! throws on a null room. Inside this onNext, RxJava routes that
                    // throw to the error consumer, so no dialog appears.
                    val endDialog = CompetitionEndDialogFragment2.newInstance(
                            result.cptRoomId.toString(),
                            result.settleScreeningId.toString(),
                            result.roomInfo!!.lastEndTime.toString(),
                            // The server clock offset the waiting room hands the game as startTime.
                            activity.startConfig?.startTime ?: 0L,
                            eliminated)
                    endDialog.listener = object : CompetitionEndDialogFragment2.OnActionListener {
                        override fun onNextClick() {
                            Logger.debug("CompetitionEndCallback", "onNextRoom")
                            // Only this path clears the listener before navigating, so any later
                            // callback from the same dialog finds no listener.
                            endDialog.listener = null
                            val intent = Intent(activity, CompetitionRoomWaitActivity::class.java)
                            intent.action = "com.iqiyi.cola.competitionroom.ACTION_START_NEXT_ROOM"
                            // Uses the room id from roomInfo, not result.cptRoomId.
                            intent.putExtra("cpt_room_id", result.roomInfo!!.cptRoomId)
                            activity.startActivity(intent)
                            activity.finish()
                        }

                        override fun onExitClick() {
                            val intent = Intent(activity, CompetitionRoomWaitActivity::class.java)
                            intent.action = "com.iqiyi.cola.competitionroom.ACTION_QUIT"
                            intent.putExtra("cpt_room_id", result.roomInfo!!.cptRoomId)
                            activity.startActivity(intent)
                            activity.finish()
                        }

                        override fun onCountdownEnd() {
                            val intent = Intent(activity, CompetitionRoomWaitActivity::class.java)
                            // Closing carries no room id, unlike the next and quit actions.
                            intent.action = "com.iqiyi.cola.competitionroom.ACTION_CLOSE"
                            activity.startActivity(intent)
                            activity.finish()
                        }

                    }
                    endDialog.show(activity.supportFragmentManager, "competitionEndRankDialogFragment")
                }, StackTraceErrorConsumer).addTo(activity.compositeDisposable)
    }

}
