/*
 * Checks the texts and visibilities RankRemindDialog sets for each rank move. show() makes an
 * activity, applies AppTheme, shows the dialog with the last rank, current rank and top-list size,
 * and returns its view. A last rank of -1 stands for a player who was not on the list before.
 */
package com.iqiyi.cola.supercompetition

import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rank-change reminder the competition pages show when the player's rank moves into, within or out of the
 * top list: which message it shows for each move.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RankRemindDialogTest {

    private fun show(lastRank: Int, currentRank: Int, limit: Int): View {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is applied before setup creates the activity, so the dialog's views inflate
        // with it.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val dialog = RankRemindDialog.newInstance(lastRank, currentRank, limit)
        dialog.show(activity.supportFragmentManager, "RankRemindDialogFragment")
        // Committing at once makes dialog.view available without idling the looper.
        activity.supportFragmentManager.executePendingTransactions()
        return dialog.view!!
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun risingWithinTheTopListCongratulatesWithTheStepsGained() {
        // From 10 to 4 inside a top 50 is a gain of 10 - 4 = 6 places; the congratulation shows,
        // and the out-of-list label stays invisible but keeps its space.
        val view = show(10, 4, 50)
        assertEquals("排名上升了6名", view.text(R.id.rankDescTV))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.congratulationTV).visibility)
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.outOfTopListTv).visibility)
    }

    @Test
    fun fallingWithinTheTopListShowsTheStepsLost() {
        // From 4 to 10 is a loss of 6 places, and the congratulation is removed from the layout.
        val view = show(4, 10, 50)
        assertEquals("排名下降了6名", view.text(R.id.rankDescTV))
        assertEquals(View.GONE, view.findViewById<View>(R.id.congratulationTV).visibility)
    }

    @Test
    fun leavingTheTopListSaysSo() {
        // Moving from 20 to 60 with a limit of 50 leaves the list, and both texts name the limit.
        val view = show(20, 60, 50)
        assertEquals("你已跌出前50名", view.text(R.id.rankDescTV))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.outOfTopListTv).visibility)
        assertEquals("前50名", view.text(R.id.outOfTopListTv))
    }

    @Test
    fun enteringTheTopListCongratulatesWithTheNewRank() {
        // Coming from -1 to 30 counts as entering, and the rank text shows the current rank.
        val view = show(-1, 30, 50)
        assertEquals("你已进入前50名", view.text(R.id.rankDescTV))
        assertEquals("30", view.text(R.id.rankTV))
    }
}
