/*
 * Answers the passport SDK's questions about the device and the app. Ids and the session come from
 * QyContext, and the ptid and union app come from a PassportConfig parsed once from LoginConfig's
 * JSON. Signing goes through Protect. Every string getter returns an empty string in place of
 * null.
 */
package com.iqiyi.cola.passport.base

import android.os.Build
import android.support.v4.util.Pair
import com.google.gson.Gson
import com.iqiyi.passport.api.UserInfoHelper
import com.iqiyi.passportsdk.iface.PassportCallbackHandler
import com.velreren.Protect
import org.velreren.context.QyContext

/**
 * The app's identity for every passport request (the SDK's getSdkConfig()): ids from QyContext, ptid and
 * union app from LoginConfig, requests signed with the app's Protect signer.
 */
class PassportDeviceInfo : PassportCallbackHandler {

    /**
     * Parsed on first use, then reused by every later getter on this instance.
     */
    private val config: PassportConfig by lazy {
        Gson().fromJson(LoginConfig.getConfigJson(), PassportConfig::class.java)
    }

    override fun getDeviceId(): String = QyContext.getQiyiId(QyContext.getAppContext()) ?: ""

    override fun getQyidv2(): String = QyContext.getQiyiIdV2(QyContext.getAppContext()) ?: ""

    override fun getSessionId(): String = QyContext.getSid(QyContext.getAppContext()) ?: ""

    /**
     * Returns the same value as getSdkId.
     */
    override fun getAppKey(): String = config.sdkUnionApp ?: ""

    override fun getAgentType(): String = AGENT_TYPE

    override fun getPtid(): String = config.ptid ?: ""

    override fun getProductId(): String = PRODUCT_ID

    override fun getPlatformCode(): String = PLATFORM_CODE

    override fun getSdkId(): String = config.sdkUnionApp ?: ""

    override fun getClientId(): String = CLIENT_ID

    override fun getClientParam(): String = ""

    override fun getSecretKey(): String = SECRET_KEY

    /**
     * Read on each call, so it follows whichever user is logged in at that moment.
     */
    override fun getAuthCookie(): String = UserInfoHelper.getAuthCookie() ?: ""

    /**
     * The language fields are fixed to Chinese mainland values.
     */
    override fun getAppLm(): String = "cn"

    override fun getLang(): String = "zh_CN"

    override fun getLanguage(): String = "zh_CN"

    override fun getDeviceName(): String = Build.MODEL ?: ""

    override fun getRsaModulus(): String = RSA_MODULUS

    /**
     * No location is sent; both halves of the pair are empty.
     */
    override fun getLocation(): Pair<String, String> = Pair("", "")

    /**
     * Returns a new empty map on each call.
     */
    override fun getExtraParams(): MutableMap<String, String> = mutableMapOf()

    /**
     * Passes the pre-sign string to Protect.getQdsf together with the app context, SIGN_DOMAIN and
     * 0L, and returns its result unchanged.
     */
    override fun computeSign(preSign: String): String =
        Protect.getQdsf(QyContext.getAppContext(), SIGN_DOMAIN, preSign, 0L)

    /**
     * Always empty; nothing is cached here.
     */
    override fun getCachedSign(preSign: String): String = ""

    override fun isLogoutEnabled(): Boolean = true

    override fun isEmailEnabled(): Boolean = false

    companion object {
        private const val AGENT_TYPE = "YOUR_AGENT_TYPE"
        private const val PRODUCT_ID = "YOUR_PRODUCT_ID"
        private const val PLATFORM_CODE = "YOUR_PLATFORM_CODE"
        private const val CLIENT_ID = "YOUR_CLIENT_ID"
        private const val SECRET_KEY = "YOUR_SECRET_KEY"
        /**
         * Passed to Protect.getQdsf by computeSign.
         */
        private const val SIGN_DOMAIN = 4L

        /** The passport server's RSA public modulus (exponent 65537), for phone numbers and passwords. */
        private const val RSA_MODULUS = "146507902120450086358949587255272819918549743545844286860774336729605385346069459194576896471148838647903041288842414231287637696198192553527665354165283953774567530306406817745684752919085617871425161803919918654821361019314163681245959926838385059430800444976265368335360729110238496663009457915969732578101"
    }
}
