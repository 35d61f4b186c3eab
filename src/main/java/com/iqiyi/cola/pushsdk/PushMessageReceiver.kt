/*
 * Receives push callbacks from the push SDK and logs each one. Only the text of clicked
 * notifications is forwarded, to a shared stream that other code can subscribe to.
 */
package com.iqiyi.cola.pushsdk

import android.content.Context
import android.util.Log
import com.iqiyi.pushsdk.UniPushMessageReceiver
import io.reactivex.subjects.PublishSubject

class PushMessageReceiver : UniPushMessageReceiver() {

    companion object {

        /**
         * Shared by every receiver instance. As a PublishSubject, it gives subscribers only the
         * clicks emitted after they subscribe, with no replay.
         */
        val subject: PublishSubject<String> = PublishSubject.create()
    }

    override fun onMessage(context: Context?, message: String?, platformId: String?) {
        Log.d("UniPushMessageReceiver", "onMessage = " + message)
    }

    override fun onNotificationArrived(context: Context?, message: String?, platformId: String?) {
        Log.d("UniPushMessageReceiver", "onNotificationArrived = " + message)
    }

    override fun onNotificationClicked(context: Context?, message: String?, platformId: String?) {
        Log.d("UniPushMessageReceiver", "onNotificationClicked = " + message)
        // Null messages are dropped, because the subject cannot carry null.
        message?.let {
            subject.onNext(it)
        }
    }

    override fun onPecMessage(context: Context?, message: String?, pecType: String?) {
        Log.d("UniPushMessageReceiver", "onPECMsgReceived, pec channel msg is: " + message + " , pecType is: " + pecType)
    }

}
