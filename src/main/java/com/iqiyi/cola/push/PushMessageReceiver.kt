/*
 * Handles callbacks from the push SDK. Only a clicked notification does anything beyond logging:
 * it turns the payload into a MainActivity launch on a chosen tab. The payload is nested JSON in
 * which two inner levels arrive as strings, so it is parsed three times before the itype field is
 * read. itype, then businessType or pushType, selects the tab and any route_bundle extras. A null
 * or empty message, an unmatched type, or any parse error or missing field falls back to
 * openDefaultTab, so a click on a notification still opens the app.
 */
package com.iqiyi.cola.push

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.share2.ShareManager
import com.iqiyi.pushsdk.UniPushMessageReceiver

class PushMessageReceiver: UniPushMessageReceiver() {

    companion object {
        /**
         * One Gson instance is shared by every callback and every receiver instance, so nothing is
         * allocated per message.
         */
        private val gson = Gson()
    }
    override fun onMessage(context: Context?, message: String?, extra: String?) {
        Log.d("PushMessageReceiver", "onMessage = $message")
    }

    override fun onNotificationArrived(context: Context?, message: String?, extra: String?) {
        Log.d("PushMessageReceiver", "onNotificationArrived = $message")
    }

    override fun onNotificationClicked(context: Context?, message: String?, extra: String?) {
        // A null context skips handling entirely and opens nothing. The try here catches only what
        // escapes handlePushMessage, which already catches its own exceptions.
        Log.d("PushMessageReceiver", "onNotificationClicked = $message")
        try {
            context?.let { ctx ->
                handlePushMessage(ctx, message)
            }
        } catch (e: Exception) {
            Log.d("PushMessageReceiver", "onNotificationClicked: $e")
            e.printStackTrace()
        }
    }

    override fun onPecMessage(context: Context?, message: String?, pecType: String?) {
        Log.d("PushMessageReceiver", "onPECMsgReceived, pec channel msg is: $message , pecType is: $pecType")
    }

    private fun handlePushMessage(context: Context, message: String?) {
        Log.e("PushMessageReceiver", message.toString())
        try {
            // This runs before any parsing, so it happens even for messages that later fail and
            // fall back.
            ShareManager.init(context)
            val json = message
            if (json != null && json.isNotEmpty()) {
                // Any JSON syntax error thrown here is caught below and opens the default tab.
                val jsonObject = gson.fromJson(json, JsonElement::class.java)
                val messageJson = jsonObject.asJsonObject["message"]
                val exinfo = messageJson.asJsonObject["exinfo"]
                // exinfo holds JSON text rather than a nested object, so it is parsed again. If
                // exinfo is missing or is not a primitive, the lookup throws and the message goes
                // to the catch.
                val bizParams = gson.fromJson(exinfo.asString, JsonElement::class.java)
                val params = bizParams.asJsonObject["biz_params"]
                // biz_dynamic_params is also a string and needs a third parse. For example,
                // {"message":{"exinfo":"{\"biz_params\":{\"biz_dynamic_params\":\"{\\\"itype\\\":\\\"custom\\\"}\"}}"}}
                // resolves to an object whose itype is custom.
                val bizDynamicParam = gson.fromJson(params.asJsonObject["biz_dynamic_params"].asString, JsonElement::class.java).asJsonObject
                Log.d("PushMessageReceiver", "bizDynamicParam: $bizDynamicParam")
                // If itype is missing, this line throws and the message reaches the default tab
                // through the catch, not through the else branch below.
                val stype = bizDynamicParam["itype"].asString
                when(stype) {
                    "push" -> {
                        // pushType is read before businessType is checked. A payload without
                        // pushType therefore throws and falls back, even when its businessType is
                        // 30.
                        val pushType = bizDynamicParam["pushType"].asInt
                        // businessType 30 opens the activity tab with route path weekly_match and
                        // the whole parsed object as text. Any other businessType is routed by
                        // pushType instead.
                        if (bizDynamicParam["msgContent"].asJsonObject["businessType"].asInt == 30) {
                            val intent = Intent(context, MainActivity::class.java).apply {
                                putExtra("current_tab", MainActivity.activity())
                                val launchBundle = Bundle()
                                launchBundle.putString("path", "weekly_match")
                                launchBundle.putString("message", bizDynamicParam.toString())
                                putExtra("route_bundle", launchBundle)
                                action =
                                    "com.iqiyi.cola.main.MainActivity.ACTION_TAB_SELECTION"
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            }
                            context.startActivity(intent)
                        } else {
                            when(pushType) {
                                // pushType 3, 5, 6 or 7 opens the lottery tab with a fixed
                                // lottery_param. Any other pushType opens the default tab.
                                3, 5, 6, 7 -> {
                                    val intent = Intent(context, MainActivity::class.java).apply {
                                        putExtra("current_tab", MainActivity.lottery())
                                        putExtra("lottery_param", 65537)
                                        action =
                                            "com.iqiyi.cola.main.MainActivity.ACTION_TAB_SELECTION"
                                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    }
                                    context.startActivity(intent)
                                }
                                else -> {
                                    openDefaultTab(context)
                                }
                            }
                        }
                    }
                    "youqu" -> {
                        // Only businessType 25 is handled here. It opens the chat tab and passes
                        // the parsed object directly as the bizDynamicParam extra, not inside a
                        // route_bundle.
                        when(bizDynamicParam["msgContent"].asJsonObject["businessType"].asInt) {
                            25 -> {
                                val intent = Intent(context, MainActivity::class.java).apply {
                                    putExtra("current_tab", MainActivity.chat())
                                    action =
                                        "com.iqiyi.cola.main.MainActivity.ACTION_TAB_SELECTION"
                                    putExtra("bizDynamicParam", bizDynamicParam.toString())
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                }
                                context.startActivity(intent)
                            }
                            else -> {
                               openDefaultTab(context)
                            }
                        }
                    }
                    "goldLottery" -> {
                        // businessType 15 opens the lottery tab without extras. Every other value
                        // opens the default tab.
                        when(bizDynamicParam["msgContent"].asJsonObject["businessType"].asInt) {
                            15 -> {
                                val intent = Intent(context, MainActivity::class.java).apply {
                                    putExtra("current_tab", MainActivity.lottery())

                                    action =
                                        "com.iqiyi.cola.main.MainActivity.ACTION_TAB_SELECTION"
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                }
                                context.startActivity(intent)
                            }
                            else -> {
                                openDefaultTab(context)
                            }
                        }
                    }
                    "activity" -> {
                        when(bizDynamicParam["msgContent"].asJsonObject["businessType"].asInt) {
                            // 会员打开会员中心
                            18, 19 -> {
                                // Both vip and jump routes stay on the activity tab and carry the
                                // full parsed object. They differ only in the route path.
                                val intent =
                                    Intent(context, MainActivity::class.java).apply {
                                        putExtra("current_tab", MainActivity.activity())
                                        val launchBundle = Bundle()
                                        launchBundle.putString("path", "vip")
                                        launchBundle.putString("message", bizDynamicParam.toString())
                                        putExtra("route_bundle", launchBundle)
                                        action =
                                            "com.iqiyi.cola.main.MainActivity.ACTION_TAB_SELECTION"
                                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    }
                                context.startActivity(intent)
                            }
                            28 -> {
                                val intent =
                                    Intent(context, MainActivity::class.java).apply {
                                        putExtra("current_tab", MainActivity.activity())
                                        val launchBundle = Bundle()
                                        launchBundle.putString("path", "jump")
                                        launchBundle.putString("message", bizDynamicParam.toString())
                                        putExtra("route_bundle", launchBundle)
                                        action =
                                            "com.iqiyi.cola.main.MainActivity.ACTION_TAB_SELECTION"
                                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    }
                                context.startActivity(intent)
                            }
                            else -> {
                                openDefaultTab(context)
                            }
                        }
                    }
                    "custom" -> {
                        // custom skips any businessType check and always routes to the chat tab
                        // with path chat.
                        val intent = Intent(context, MainActivity::class.java).apply {
                            putExtra("current_tab", MainActivity.chat())
                            val launchBundle = Bundle()
                            launchBundle.putString("path", "chat")
                            launchBundle.putString("message", bizDynamicParam.toString())
                            putExtra("route_bundle", launchBundle)

                            action = "com.iqiyi.cola.main.MainActivity.ACTION_TAB_SELECTION"
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        context.startActivity(intent)
                    }
                    else -> {
                        // An unrecognised itype opens the chat tab without a route bundle. This
                        // differs from openDefaultTab, which selects the activity tab.
                        val intent = Intent(context, MainActivity::class.java).apply {
                            putExtra("current_tab", MainActivity.chat())

                            action = "com.iqiyi.cola.main.MainActivity.ACTION_TAB_SELECTION"
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        context.startActivity(intent)
                    }
                }
            } else {
                openDefaultTab(context)
            }
        } catch (e: Exception) {
            // Only the message text is logged, and the user still lands on the default tab.
            Log.e("PushMessageReceiver", e.message.toString())
            openDefaultTab(context)
        }
    }

    /**
     * This is the fallback for empty messages, unmatched business types and errors. It opens the
     * activity tab with no route bundle. Every launch in this file sets FLAG_ACTIVITY_NEW_TASK
     * because the receiver's context is not an Activity.
     */
    private fun openDefaultTab(context: Context) {
        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra("current_tab", MainActivity.activity())
            action = "com.iqiyi.cola.main.MainActivity.ACTION_TAB_SELECTION"
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }
}
