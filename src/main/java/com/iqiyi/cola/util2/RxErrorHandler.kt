/*
 * Serves as an Rx error consumer that logs and prints the stack of every Throwable. It then picks
 * a reaction by type: a plain ApiException shows its errMessage as a long toast through the
 * Application context, an ApiException wrapped in a CompositeException is only logged with its url
 * and cause, and anything else is logged a second time.
 */
package com.iqiyi.cola.util2

import android.app.Application
import android.widget.Toast
import com.iqiyi.cola.log.Logger
import com.iqiyi.net.ApiException
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer

class RxErrorHandler(private val app: Application) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        Logger.debug("RxErrorHandler", error.toString())
        error.printStackTrace()
        when (error) {
            is ApiException -> {
                // The Application context lets the toast show without an Activity, and Toast must
                // be called on a thread with a Looper.
                Toast.makeText(app, error.errMessage, Toast.LENGTH_LONG).show()
            }
            is CompositeException -> {
                // For a CompositeException its inner exceptions are checked, and an API error among
                // them is logged without a toast.
                val e = error.exceptions.firstOrNull { it is ApiException }
                (e as? ApiException)?.let { apiError ->
                    Logger.debug("RxErrorHandler", apiError.errMessage + "\n" + apiError.httpUrl + "\n" + apiError.originalError)
                }
            }
            else -> {
                // Repeats the log written above for errors of other types.
                Logger.debug("RxErrorHandler", error.toString())
            }
        }
    }
}
