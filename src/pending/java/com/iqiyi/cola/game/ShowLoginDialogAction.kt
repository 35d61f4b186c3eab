package com.iqiyi.cola.game

import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.login.SSODialog
import io.reactivex.rxkotlin.subscribeBy

internal class ShowLoginDialogAction : () -> Unit {

    override fun invoke() {
        showLoginDialog()
    }

    private fun showLoginDialog() {
        val app = GameController.mApplication.applicationContext as QYGameApp
        // Each invoke adds a subscription, and every login emission shows the dialog.
        app.loginSource.observeLogin().subscribeBy(onNext = {
            if (GameController.isGameProcessAlive()) {
                // The third argument is false here unless the process dies between the two checks.
                SSODialog.start(GameController.mApplication, true, !GameController.isGameProcessAlive())
            } else {
                SSODialog.start(GameController.mApplication, true, !app.isForeGround)
            }
        })
    }
}
