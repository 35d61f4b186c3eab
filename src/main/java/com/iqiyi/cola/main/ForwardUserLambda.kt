/*
 * Saves the user's passport and cola ids through PassportFacade first, then emits a successful
 * Result wrapping that same user.
 */
package com.iqiyi.cola.main

import com.iqiyi.cola.models.User
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.net.Result
import io.reactivex.SingleEmitter

class ForwardUserLambda(private val emitter: SingleEmitter<Result<User>>) : (User) -> Unit {
    override fun invoke(user: User) {
        PassportFacade.saveColaId(user.passportId, user.colaId)
        emitter.onSuccess(Result(true, data = user))
    }
}
