/*
 * Chooses the release or the gray hosts from BlueGreenEnvPrefs.isRelease, read afresh on each
 * call. configureNetwork sets ApiConfig's base URL, turns its debug flag off and adds the
 * base-parameter interceptor; configureSocket passes the user and the chosen socket host to
 * GameController.init.
 */
package com.iqiyi.cola

import android.app.Application
import com.iqiyi.cola.api.ApiBaseParamInterceptor
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.models.User
import com.iqiyi.net.ApiConfig

object AppConfigurator {
    fun configureNetwork(application: Application) {
        ApiConfig.isDebug = false
        if (BlueGreenEnvPrefs.getInstance(application).isRelease()) {
            ApiConfig.baseUrl = "https://api.gameservice.example"
        } else {
            ApiConfig.baseUrl = "https://gray-api.gameservice.example"
        }
        // The interceptor gets both API hosts, whichever one is active.
        ApiBaseParamInterceptor.init(application, arrayOf(
                "https://api.gameservice.example",
                "https://gray-api.gameservice.example"))
        ApiConfig.addInterceptor(ApiBaseParamInterceptor.getInstance())
    }

    fun configureSocket(application: Application, user: User) {
        if (BlueGreenEnvPrefs.getInstance(application).isRelease()) {
            GameController.init(user, "socket.gameservice.example")
        } else {
            GameController.init(user, "gray.socket.gameservice.example")
        }

    }
}
