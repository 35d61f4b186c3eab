/*
 * Routes every show call through the shared DialogManager queue instead of adding the fragment at
 * once. The call builds a DialogRequest, sets its priority by concrete dialog type and enqueues
 * it; the worker later adds the fragment. Dismissal signals the manager so the next request can be
 * shown. findViewById lookups are also cached per view hierarchy.
 */
package com.iqiyi.cola.dialog

import android.content.DialogInterface
import android.support.v4.app.FragmentManager
import android.util.Log
import android.view.View
import com.iqiyi.cola.goldlottery.NewUserRewardDialog
import com.iqiyi.cola.goldlottery.TermBeginDialog
import com.iqiyi.cola.goldlottery.WelcomeGiftDialog
import com.iqiyi.cola.prize.VipTicketDialogFragment
import com.iqiyi.cola.share.ShareInviteDialog
import com.iqiyi.cola.share.ShareResultDialog
import com.iqiyi.cola.update.ForceUpdateDialog
import com.iqiyi.cola.update.NonForceUpdateDialog
import com.iqiyi.cola.user.AgreementDialogFragment
import com.iqiyi.dialog.BaseDialogFragment

open class BaseDialog : BaseDialogFragment() {
    companion object {

    }

    override fun show(manager: FragmentManager, tag: String?) {
        val request = DialogRequest(this, tag, manager)

        // Lower numbers leave the queue first: a ForceUpdateDialog at 1 precedes a
        // WelcomeGiftDialog at 9, and any unlisted subclass keeps 0 and precedes them all.
        when (this) {
            is ForceUpdateDialog -> request.priority = 1
            is NonForceUpdateDialog -> request.priority = 2
            is AgreementDialogFragment -> request.priority = 3
            is ShareInviteDialog -> request.priority = 4
            is TermBeginDialog -> request.priority = 5
            is VipTicketDialogFragment -> request.priority = 6
            is NewUserRewardDialog -> request.priority = 7
            is ShareResultDialog -> request.priority = 8
            is WelcomeGiftDialog -> {
                request.priority = 9
                // The worker parks this request while the manager is not paused; setPaused returns
                // it to the queue.
                request.deferrable = true
            }
        }

        DialogManager.enqueue(request)
    }

    override fun onDismiss(dialogInterface: DialogInterface) {
        super.onDismiss(dialogInterface)
        // The worker waits after each request, and this signal lets it take the next one.
        DialogManager.signalQueue()
        Log.i("MyDialog", "on dismiss")
    }

    override fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        // Takes the same queued path as show.
        show(manager, tag)
    }

    private var viewCache: HashMap<Int, View?>? = null

    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A cached null also counts as a miss, so an id not found is searched again on later
        // calls.
        var v = viewCache!![id]
        if (v == null) {
            // Without a view, returns null and caches nothing.
            val root = view ?: return null
            v = root.findViewById(id)
            viewCache!![id] = v
        }

        return v
    }

    fun clearViewCache() {
        viewCache?.run {
            clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so they are dropped.
        clearViewCache()
    }
}
