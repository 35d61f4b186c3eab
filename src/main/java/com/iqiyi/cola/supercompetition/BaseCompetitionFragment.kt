/*
 * Provides the shared base for competition rank pages: it exposes the subclass's presenter through
 * getValue and turns the presenter's callbacks into page states or toasts. The presenter is
 * refreshed on every resume, on retry and on refreshData, so a subclass must have its presenter
 * set before onResume runs. showRankChange compares two ranks against the top-list size and may
 * open a RankRemindDialog.
 */
package com.iqiyi.cola.supercompetition

import android.util.Log
import android.view.View
import com.iqiyi.cola.R
import com.iqiyi.cola.base.PageStateFragment
import com.iqiyi.cola.supercompetition.PageContract.PagePresenter
import com.iqiyi.cola.supercompetition.PageContract.PageView
import com.iqiyi.cola.util.ToastUtils

abstract class BaseCompetitionFragment<D, T : PagePresenter> : PageStateFragment(), PageView<D, T> {

    companion object {}

    /**
     * Each page builds its presenter in onAttach; getValue hands it out.
     */
    abstract var presenter: T

    override fun getValue(): T = presenter

    /**
     * Ignores the string it is given.
     */
    override fun setValue(str: String) {
    }

    override fun onResume() {
        super.onResume()
        getValue().refresh()
    }

    override fun onRetry() {
        super.onRetry()
        getValue().refresh()
    }

    override fun showEmpty() {
        setState(-1, false)
    }

    override fun showError() {
        setState(PageStateFragment.STATE_ERROR, false)
    }

    /**
     * The error views are made visible and the text is set after setState, so this page shows the
     * competition-over message instead of the error icon.
     */
    override fun showOver() {
        errorIcon?.visibility = View.GONE
        errorText?.visibility = View.VISIBLE
        setState(-1, false)
        errorText?.text = getString(R.string.all_round_competition_is_over)
    }

    override fun showTimeout() {
        ToastUtils.show(context, R.string.net_time_out)
    }

    override fun showNoNet() {
        ToastUtils.show(context, R.string.no_net)
    }

    override fun refreshData() {
        getValue().refresh()
    }

    // Reminds the user when the rank enters, leaves or moves within the top list.
    public fun showRankChange(topList: Int, lastRank: Int, currentRank: Int) {
        Log.d("BaseCompetitionFragment", "checkRankChanged: lastRank = $lastRank, currentRank = $currentRank, topList = $topList")
        // A dialog opens when the rank moves within 1..topList, enters it, or leaves it. With
        // topList 10: last 3 and current 5 opens one, last 3 and current 3 does not, last 0 and
        // current 4 opens one, and last 12 and current 12 does not.
        if (1 <= lastRank && topList >= lastRank) {
            if (1 <= currentRank && topList >= currentRank) {
                if (currentRank < lastRank) {
                    RankRemindDialog.newInstance(lastRank, currentRank, topList).show(fragmentManager, "RankRemindDialogFragment")
                } else if (currentRank > lastRank) {
                    RankRemindDialog.newInstance(lastRank, currentRank, topList).show(fragmentManager, "RankRemindDialogFragment")
                }
            } else {
                RankRemindDialog.newInstance(lastRank, currentRank, topList).show(fragmentManager, "RankRemindDialogFragment")
            }
        } else {
            if (1 <= currentRank && topList >= currentRank) {
                RankRemindDialog.newInstance(lastRank, currentRank, topList).show(fragmentManager, "RankRemindDialogFragment")
            }
        }
    }

    fun showMessage(message: String) {
    }
}
