/*
 * Wraps a callback-based fingerprint request in an RxJava Single. Each subscription to
 * fetchFingerprint runs FingerprintSource, which asks FingerPrintManager for the fingerprint using
 * the app context and passes the callback result to the emitter. A non-null string becomes the
 * success value; a null result or a failure callback becomes a FingerprintException error.
 */
package com.iqiyi.cola.fingerprint

import com.velreren.fingerprint.FingerPrintManager
import com.velreren.device.fingerprint.core.FingerPrintCallback
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import org.velreren.context.QyContext

object FingerprintProvider {
    private object FingerprintSource : SingleOnSubscribe<String> {
        override fun subscribe(it: SingleEmitter<String>) {
            // Skips the request if the subscriber has already disposed.
            if (it.isDisposed) return
            FingerPrintManager.getInstance().getFingerPrint(QyContext.getAppContext(), object: FingerPrintCallback<String> {
                override fun onSuccess(s: String?) {
                    try {
                        // The `!!` throws on null, and the catch below turns that into an error.
                        s!!.also(it::onSuccess)
                    } catch (e: Exception) {
                        FingerprintException(detail = "fingerprint is null").run(it::onError)
                    }
                }

                override fun onFail(s: String?) {
                    FingerprintException(detail = s).run(it::onError)
                }
            })
        }
    }

    fun fetchFingerprint(): Single<String> {
        return Single.create(FingerprintSource)
    }

    class FingerprintException(val name: String = "Fingerprint request failed", val detail: String? = null) : Exception(name)
}
