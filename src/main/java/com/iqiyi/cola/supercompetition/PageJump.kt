/*
 * Maps a numeric jump type to a screen, dialog, deep link or toast. An optional JSON string extra
 * or React Native ReadableMap supplies the arguments. Afterwards a type "22" pingback is sent with
 * pingbackParams, unless the chosen branch cleared isNeedPingback. Context.jumpFromType and
 * Activity.jumpFromType each hold a full when table, and the Activity one also handles 999 and
 * 1000. Fragment.jumpFromType hands off to its host activity and View.jumpFromType to its context,
 * so the static receiver type fixes which table runs. Types 1008, 1012, 1013 and 1015 open their
 * screen from an Rx subscription, so the pingback can be sent before the screen starts.
 */
package com.iqiyi.cola.supercompetition

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.Toast
import com.facebook.react.bridge.ReadableMap
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.competitionroom.CompetitionHomeActivity
import com.iqiyi.cola.competitionroom.model.JumpTypeH5Exterm
import com.iqiyi.cola.goldlottery.GoldLotteryActivity
import com.iqiyi.cola.goldlottery.MyVipActivity
import com.iqiyi.cola.goldlottery.PlayGameWinGoldActivity
import com.iqiyi.cola.h5.H5GeneralActivity
import com.iqiyi.cola.h5.guide.GuideActivity
import com.iqiyi.cola.login.EditUseInfoActivity
import com.iqiyi.cola.main.ChatActivity
import com.iqiyi.cola.main.IncomeCallActivity
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.models.User
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.rn.GamesRNActivtiy
import com.iqiyi.cola.rn.ShareDialog
import com.iqiyi.cola.share.ShareDialogFragment
import com.iqiyi.cola.user.BadgeDialogFragment
import com.iqiyi.cola.user.UserFeedBackActivity
import com.iqiyi.cola.user.UserProfileActivity
import com.iqiyi.cola.user.UserSettingActivity
import com.iqiyi.cola.user.UserSettingWebviewActivity
import com.iqiyi.cola.user.model.Badge
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.cola.vip.VipMainActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import org.json.JSONObject

/**
 * Table for any Context. Some branches read both extra and readableMap (1004, 1020, 1025, 2000,
 * 2002) and start the target once for each source supplied, so passing both opens it twice.
 * Screens start through this Context's startActivity, and dialogs need a FragmentActivity
 * receiver.
 */
fun Context.jumpFromType(
        type: Int,
        extra: String? = null,
        readableMap: ReadableMap? = null,
        pingbackParams: Map<String, String>? = null,
        toastMessage: String? = null
) {
  // Set false by branches that must not report the jump, and checked once after the when.
  var isNeedPingback = true

  // For -1 the branch returns from the function, so nothing opens and the pingback check below is
  // never reached.
  when (type) {
    -1 -> return
    // 998 opens MainActivity without an action, while 1001, 1003, 1005, 1006 and 1007 each set a
    // "change_to_..._tab" action on the intent.
    998 -> startActivity(Intent(this, MainActivity::class.java))
    1001 -> {
      val mainIntent = Intent(this, MainActivity::class.java)
      mainIntent.action = "change_to_first_tab"
      startActivity(mainIntent)
    }
    1002 -> {
      val intent = Intent(this, IncomeCallActivity::class.java)
      startActivity(intent)
    }
    // 1022 sends this same action before it opens the lottery.
    1003 -> {
      val mainIntent = Intent(this, MainActivity::class.java)
      mainIntent.action = "change_to_win_vip_tab"
      startActivity(mainIntent)
    }
    // Two independent sources each open their own H5GeneralActivity. One is a JSON extra that Gson
    // parses into JumpTypeH5Exterm for url and h5Title; the other is a ReadableMap read under the
    // keys "url" and "h5Title".
    1004 -> {
      if (extra != null) {
        try {
          // Malformed JSON throws JsonSyntaxException, which the empty catch swallows. A bad extra
          // then opens nothing, while a readableMap in the same call still opens its page.
          val data = Gson().fromJson(extra, JumpTypeH5Exterm::class.java)
          if (data != null) {
            val intent = Intent(this, H5GeneralActivity::class.java)
            intent.putExtra("bundle_url", data.url)
            intent.putExtra("bundle_title", data.h5Title)
            startActivity(intent)
          }
        } catch (e: JsonSyntaxException) {
        }
      }

      if (readableMap != null) {
        val intent = Intent(this, H5GeneralActivity::class.java)
        intent.putExtra("bundle_url", readableMap.getString("url"))
        intent.putExtra("bundle_title", readableMap.getString("h5Title"))
        startActivity(intent)
      }
    }
    1005 -> {
      val mainIntent = Intent(this, MainActivity::class.java)
      mainIntent.action = "change_to_message_tab"
      startActivity(mainIntent)
    }
    1006 -> {
      val mainIntent = Intent(this, MainActivity::class.java)
      mainIntent.action = "change_to_friend_tab"
      startActivity(mainIntent)
    }
    1007 -> {
      val mainIntent = Intent(this, MainActivity::class.java)
      mainIntent.action = "change_to_person_tab"
      startActivity(mainIntent)
    }
    // The cached user is used when there is one; a fetched user is delivered on the main thread.
    // Errors go to a handler that ignores them.
    1008 -> (applicationContext as QYGameApp).loginSource.queryUserInfo()
        .subscribe(Consumer { user ->
          val intent = Intent(this, UserSettingActivity::class.java)
          // Extra keys are full class-qualified strings. The title comes from resources and the id
          // from the user delivered by queryUserInfo.
          intent.putExtra("com.iqiyi.cola.user.UserSettingActivity.Title", getString(R.string.str_setting))
          intent.putExtra("com.iqiyi.cola.user.UserSettingActivity.ColaId", user.colaId)
          startActivity(intent)
        }, ContextUserSettingErrorHandler)

    1009 -> {
      val intent = Intent(this, EditUseInfoActivity::class.java)
      startActivity(intent)
    }
    1010 -> {
      val intent = Intent(this, UserFeedBackActivity::class.java)
      startActivity(intent)
    }
    // 1011 and 1014 start the same UserSettingActivity and differ only in the title and the Type
    // extra, which is 1 here and 2 for 1014.
    1011 -> {
      val intent = Intent(this, UserSettingActivity::class.java)
      intent.putExtra("com.iqiyi.cola.user.UserSettingActivity.Title", getString(R.string.setting_user_private))
      intent.putExtra("com.iqiyi.cola.user.UserSettingActivity.Type", 1)
      startActivity(intent)
    }
    // getAppConfig's result is moved to the main thread before the launch. A null userPrivateUrl
    // becomes an empty string, so the launch still happens with that empty URL.
    // ContextPrivacyPolicyErrorHandler prints the stack trace of any error.
    1012 -> (applicationContext as QYGameApp).loginSource.getAppConfig()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer {
          UserSettingWebviewActivity.launch(
                  this,
                  it.userPrivateUrl ?: "",
                  getString(R.string.setting_user_private_policy),
                  null
              )
        }, ContextPrivacyPolicyErrorHandler)
    // Same flow as 1012, but it reads userProtocolUrl and prints errors through
    // ContextProtocolErrorHandler.
    1013 -> (applicationContext as QYGameApp).loginSource.getAppConfig()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer {
          UserSettingWebviewActivity.launch(this,
                  it.userProtocolUrl ?: "",
                  getString(R.string.setting_user_protocol),
                  null
              )
        }, ContextProtocolErrorHandler)
    1014 -> {
      val intent = Intent(this, UserSettingActivity::class.java)
      intent.putExtra("com.iqiyi.cola.user.UserSettingActivity.Title", getString(R.string.setting_user_private_setting))
      intent.putExtra("com.iqiyi.cola.user.UserSettingActivity.Type", 2)
      startActivity(intent)
    }
    // Same flow again with appInfoUrl, plus an extra map passed to the web page launcher.
    1015 -> (applicationContext as QYGameApp).loginSource.getAppConfig()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer {
          val exteraMap = HashMap<String, String>()
          // The version value is a string literal here, not read from the installed package.
          exteraMap["version"] = "1.3.1"
          UserSettingWebviewActivity.launch(this,
                  it.appInfoUrl ?: "",
                  getString(R.string.setting_user_about),
                  exteraMap
              )
        }, ContextAboutErrorHandler)

    // chat model
    1019 -> {
      // Without a readableMap nothing opens; either way the pingback is turned off for chat.
      if (readableMap != null) {
        (applicationContext as QYGameApp).loginSource.queryUserInfo()
            .subscribe(Consumer { user ->
              val oppoUserColaId = if (!readableMap.hasKey("colaId")) "" else readableMap.getString("colaId") ?: ""
              // Each missing key falls back to a default: "" for the two ids and "0" for the chat
              // type. The elvis gives the same defaults when a present key holds null.
              val oppoChatVistorOrGroupId = if (!readableMap.hasKey("chatRoomId")) "" else readableMap.getString("chatRoomId") ?: ""
              val oppoUserChatType = if (!readableMap.hasKey("chatRoomType")) "0" else readableMap.getString("chatRoomType") ?: "0"

              val bundle = Bundle()
              // chatRoomType arrives as a string and goes through toInt(), so a non-numeric value
              // throws. Example: "0" adds userInfoOpp built from colaId and stores chatType 0. "2"
              // leaves out userInfoOpp and stores chatType 2 with the same chatRoomId.
              if (oppoUserChatType.toInt() == 0) {
                bundle.putParcelable("userInfoOpp", User(oppoUserColaId))
              }
              bundle.putParcelable("currentUserInfo", user)
              bundle.putInt("chatType", oppoUserChatType.toInt())
              bundle.putString("chatRoomId", oppoChatVistorOrGroupId)
              val intent = Intent(this, ChatActivity::class.java)
              intent.putExtras(bundle)
              startActivity(intent)

            }, ChatErrorHandler)
      }
      isNeedPingback = false
    }

    // user profile
    1020 -> {
      // Each source launches separately, so a readableMap plus an extra with colaId opens two
      // profiles.
      if (readableMap != null) {
        val colaId = readableMap.getString("colaId") ?: ""
        UserProfileActivity.launch(this, colaId, true)
      }

      if (extra != null) {
        // A malformed extra makes JSONObject throw JSONException, which is not caught in this
        // function.
        val data = JSONObject(extra)
        if (data.has("colaId")) {
          // get plus toString accepts a numeric or a string id: 12345 and "12345" both launch with
          // "12345".
          val colaId = data.get("colaId")
          UserProfileActivity.launch(this, colaId.toString(), true)
        }
      }
      isNeedPingback = false
    }

    // my vip
    1021 -> {
      startActivity(Intent(this, MyVipActivity::class.java))
    }

    // gold lottery
    1022 -> {
      // The tab switch starts first. The lottery activity follows 300 ms later through a Runnable
      // posted to the handler from DensityUtil.mainHandler().
      val mainIntent = Intent(this, MainActivity::class.java)
      mainIntent.action = "change_to_win_vip_tab"
      startActivity(mainIntent)

      DensityUtil.mainHandler().postDelayed(object : Runnable {
        override fun run() {
          // this@jumpFromType names the receiver Context; a bare this here would be the Runnable.
          startActivity(Intent(this@jumpFromType, GoldLotteryActivity::class.java))
        }
      }, 300)
    }

    // vip main
    1023 -> {
      startActivity(Intent(this, VipMainActivity::class.java))
      isNeedPingback = false
    }

    // find game to play
    1024 -> {
      if (readableMap != null) {
        val gameId = readableMap.getString("gameId") ?: ""
        val intent = Intent()
        val uri = Uri.parse("cola://com.iqiyi.cola/game?gameId=$gameId&source=6")
        intent.action = Intent.ACTION_VIEW
        intent.data = uri
        startActivity(intent)
      }
      isNeedPingback = false
    }

    // play game win gold
    1025 -> {
      // Only an Activity receiver gets a launch. For other contexts this branch does nothing, yet
      // isNeedPingback stays true and the pingback is still sent.
      if (this is Activity) {
        if (readableMap != null) {
          val gameOptions = readableMap.getInt("gameOptions")
          PlayGameWinGoldActivity.launch(this, gameOptions)
        }

        if (extra != null) {
          // As in 1020, malformed JSON throws JSONException out of this function.
          val data = JSONObject(extra)
          if (data.has("gameOptions")) {
            val gameOptions = data.getInt("gameOptions")
            PlayGameWinGoldActivity.launch(this, gameOptions)
          }
        }
      }
    }

    // cola adventure
    1026 -> {
      // ColaAdventureActivity is not in the app; the adventure starts at the first page of its
      // wizard (AdventureStepActivity.start(context, 0)), named here so this table does not hold
      // the adventure screens in the build.
      startActivity(Intent().setClassName(this, "com.iqiyi.cola.adventure.AdventureStepActivity")
          .putExtra("PARAM_INDEX", 0))
      isNeedPingback = false
    }

    // guide
    1027 -> {
      startActivity(Intent(this, GuideActivity::class.java))
      isNeedPingback = false
    }

    1028 -> {
      // Always sends mandatoryActivityId 6 with an extraInfo built by
      // PreCompetitionActivity.buildRequestJson(1, 0). The branch below instead forwards the type
      // and extra.
      val intent = Intent(this, PreCompetitionActivity::class.java)
      intent.putExtra("mandatoryActivityId", 6)
      intent.putExtra("extraInfo", PreCompetitionActivity.buildRequestJson(1, 0))
      startActivity(intent)
      isNeedPingback = false

    }


    // The type itself becomes mandatoryActivityId, and extra is passed unchanged, null included.
    // Type 5 goes to CompetitionHomeActivity instead.
    1, 2, 3, 4, 6 -> {
      val intent = Intent(this, PreCompetitionActivity::class.java)
      intent.putExtra("mandatoryActivityId", type)
      intent.putExtra("extraInfo", extra)
      startActivity(intent)
    }

    // 竞赛房
    5 -> CompetitionHomeActivity.start(this, "竞赛房")

    // RN page given by "page"
    2000 -> {
      if (extra != null) {
        // A missing "page" gives an empty string. A malformed extra throws JSONException.
        val page = JSONObject(extra).optString("page") ?: ""
        GamesRNActivtiy.start(this, page)
      }

      // When extra was also given, this starts a second RN activity with the map's page.
      if (readableMap != null) {
        val page = readableMap.getString("page") ?: ""
        GamesRNActivtiy.start(this, page)
      }
      isNeedPingback = false
    }

    // Fission
    2001 -> {
      GamesRNActivtiy.start(this, "Fission")
      isNeedPingback = false
    }

    // 勋章页面
    2002 -> {
      if (extra != null) {
        // A missing "colaId" gives an empty string. A malformed extra throws JSONException here.
        val colaId = JSONObject(extra).optString("colaId") ?: ""
        GamesRNActivtiy.start(this, "Medal", colaId)
      }
      if (readableMap != null) {
        val colaId = readableMap.getString("colaId") ?: ""
        GamesRNActivtiy.start(this, "Medal", colaId)
      }
      isNeedPingback = false
    }

    // 组队游戏页
    2003 -> {
      GamesRNActivtiy.start(this, "Team")
      isNeedPingback = false
    }

    // 金币商城
    2004 -> {
      GamesRNActivtiy.start(this, "GoldShop")
      isNeedPingback = false
    }

    // 分享，来自RN
    3001 -> {
      // Dialogs need supportFragmentManager, so only a FragmentActivity shows one. Other contexts
      // show nothing but still send the pingback.
      if (this is FragmentActivity) {
        // Without a readableMap every field takes its default, so shareType 0 picks
        // ShareDialogFragment with an empty title, desc, url and icon.
        val shareType = readableMap?.getInt("type") ?: 0
        val title = readableMap?.getString("title") ?: ""
        val desc = readableMap?.getString("desc") ?: ""
        val url = readableMap?.getString("url") ?: ""
        val icon = readableMap?.getString("icon") ?: ""

        // Only type 1 uses the invite-code ShareDialog. Every other value, 0 included, passes on
        // to ShareDialogFragment as its share type.
        if (shareType == 1) {
          // share with invite code
          val myInviteCode = readableMap?.getString("myInviteCode") ?: ""
          ShareDialog.newInstance(myInviteCode, title, desc, icon, url)
              .show(supportFragmentManager, "RNShareDialogFragment")
        } else {
          ShareDialogFragment.newInstance(title, desc, icon, url, shareType)
              .show(supportFragmentManager, "CommonShareDialogFragment")
        }
      }
    }

    3002, 3003 -> {
      // Both types show the same BadgeDialogFragment and need a FragmentActivity and a
      // readableMap; without either, nothing is shown.
      if (this is FragmentActivity && readableMap != null) {

        val medalStatus = readableMap.getInt("status")

        // Status -1 picks medalGrayIcon and any other status picks medalIcon; a null result
        // becomes "" in the Badge.
        val icon =
            if (medalStatus == -1)
              readableMap.getString("medalGrayIcon")
            else
              readableMap.getString("medalIcon")

        var medalId = 0L
        // If getInt throws, the empty catch keeps the id at 0 and the dialog still opens.
        try {
          medalId = readableMap.getInt("medalId").toLong()
        } catch (e: Exception) {
        }

        // Example: status 2 reaches the Badge's status argument as 2 for type 3002 and as 0 for
        // type 3003. The icon choice above still uses the real status.
        val noSharedType = type == 3003
        BadgeDialogFragment.newInstance(Badge(
            medalId,
            readableMap.getString("medalName") ?: "",
            readableMap.getInt("medalGrade"),
            if (noSharedType) 0 else medalStatus,
            icon ?: "",
            readableMap.getString("medalDescription") ?: ""
        )).show(supportFragmentManager, "BadgeDialogFragment")
      }
    }

    else -> {
      // Every type without a branch ends here, for example 999 and 1000 in this Context table. The
      // toast replaces navigation, and no pingback follows.
      Toast.makeText(this, toastMessage ?: "页面不存在", Toast.LENGTH_LONG).show()
      isNeedPingback = false
    }
  }

  // Runs once after the when. Example: 1001 with params sends a pingback, while 2001, an unknown
  // type or null params send none. For the Rx branches it runs right after subscribing, not after
  // the screen opens.
  if (isNeedPingback && pingbackParams != null) {
    PingbackManager2.send(
        PingbackManager2.buildPingback(type = "22", map = pingbackParams)
    )
  }
}

/**
 * Activity table. It adds 999, which finishes this activity, and 1000, which calls
 * PassportFacade.initWithContext. It also runs 1025 without an Activity check, since the receiver
 * already is one. Kotlin resolves extensions by static type, so this overload is used whenever the
 * receiver is declared as an Activity or a subclass.
 */
fun Activity.jumpFromType(
    type: Int,
    extra: String? = null,
    readableMap: ReadableMap? = null,
    pingbackParams: Map<String, String>? = null,
    toastMessage: String? = null
) {
  var isNeedPingback = true

  // Apart from -1, 999, 1000 and 1025, the branches repeat the Context table. The Rx branches pass
  // different error handler objects.
  when (type) {
    -1 -> {
      // Unlike the Context table, -1 does not return; clearing the flag makes the pingback check
      // below skip.
      isNeedPingback = false
    }

    // home
    998 -> startActivity(Intent(this, MainActivity::class.java))

    // close
    999 -> this.finish()

    // Only passport initialisation runs for 1000; nothing opens and the pingback stays on.
    1000 -> PassportFacade.initWithContext(this)

    // first tab
    1001 -> {
      val mainIntent = Intent(this, MainActivity::class.java)
      mainIntent.action = "change_to_first_tab"
      startActivity(mainIntent)
    }

    // call comming
    1002 -> {
      val intent = Intent(this, IncomeCallActivity::class.java)
      startActivity(intent)
    }

    // win vip main
    1003 -> {
      val mainIntent = Intent(this, MainActivity::class.java)
      mainIntent.action = "change_to_win_vip_tab"
      startActivity(mainIntent)
    }

    // h5 common
    1004 -> {
      if (extra != null) {
        try {
          val data = Gson().fromJson(extra, JumpTypeH5Exterm::class.java)
          if (data != null) {
            val intent = Intent(this, H5GeneralActivity::class.java)
            intent.putExtra("bundle_url", data.url)
            intent.putExtra("bundle_title", data.h5Title)
            startActivity(intent)
          }
        } catch (e: JsonSyntaxException) {
        }
      }

      if (readableMap != null) {
        val intent = Intent(this, H5GeneralActivity::class.java)
        intent.putExtra("bundle_url", readableMap.getString("url"))
        intent.putExtra("bundle_title", readableMap.getString("h5Title"))
        startActivity(intent)
      }
    }

    // message main
    1005 -> {
      val mainIntent = Intent(this, MainActivity::class.java)
      mainIntent.action = "change_to_message_tab"
      startActivity(mainIntent)
    }

    // friend main
    1006 -> {
      val mainIntent = Intent(this, MainActivity::class.java)
      mainIntent.action = "change_to_friend_tab"
      startActivity(mainIntent)
    }

    // person main
    1007 -> {
      val mainIntent = Intent(this, MainActivity::class.java)
      mainIntent.action = "change_to_person_tab"
      startActivity(mainIntent)
    }

    // user setting
    1008 -> (applicationContext as QYGameApp).loginSource.queryUserInfo()
        .subscribe(Consumer { user ->
          val intent = Intent(this, UserSettingActivity::class.java)
          intent.putExtra("com.iqiyi.cola.user.UserSettingActivity.Title", getString(R.string.str_setting))
          intent.putExtra("com.iqiyi.cola.user.UserSettingActivity.ColaId", user.colaId)
          startActivity(intent)
        }, UserSettingErrorHandler)

    // edit user info
    1009 -> {
      val intent = Intent(this, EditUseInfoActivity::class.java)
      startActivity(intent)
    }

    // user feed
    1010 -> {
      val intent = Intent(this, UserFeedBackActivity::class.java)
      startActivity(intent)
    }

    // pvg setting 的二级页面
    1011 -> {
      val intent = Intent(this, UserSettingActivity::class.java)
      intent.putExtra("com.iqiyi.cola.user.UserSettingActivity.Title", getString(R.string.setting_user_private))
      intent.putExtra("com.iqiyi.cola.user.UserSettingActivity.Type", 1)
      startActivity(intent)
    }

    // privacy policy
    1012 -> (applicationContext as QYGameApp).loginSource.getAppConfig()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer {
          UserSettingWebviewActivity.launch(this,
                  it.userPrivateUrl ?: "",
                  getString(R.string.setting_user_private_policy),
                  null
              )
        }, PrivacyPolicyErrorHandler)

    // protocol
    1013 -> (applicationContext as QYGameApp).loginSource.getAppConfig()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer {
          UserSettingWebviewActivity.launch(this,
                  it.userProtocolUrl ?: "",
                  getString(R.string.setting_user_protocol),
                  null
              )
        }, ProtocolErrorHandler)

    // pvg setting 的二级页面
    1014 -> {
      val intent = Intent(this, UserSettingActivity::class.java)
      intent.putExtra("com.iqiyi.cola.user.UserSettingActivity.Title", getString(R.string.setting_user_private_setting))
      intent.putExtra("com.iqiyi.cola.user.UserSettingActivity.Type", 2)
      startActivity(intent)
    }

    // about
    1015 -> (applicationContext as QYGameApp).loginSource.getAppConfig()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer {
          val exteraMap = HashMap<String, String>()
          exteraMap["version"] = "1.3.1"

          UserSettingWebviewActivity.launch(this,
                  it.appInfoUrl ?: "",
                  getString(R.string.setting_user_about),
                  exteraMap
              )
        }, AboutErrorHandler)

    // chat model
    1019 -> {
      // Same chat flow as the Context table, with the same defaults and the same toInt() parse of
      // chatRoomType.
      if (readableMap != null) {
        (applicationContext as QYGameApp).loginSource.queryUserInfo()
            .subscribe(Consumer { user ->
              val oppoUserColaId = if (!readableMap.hasKey("colaId")) "" else readableMap.getString("colaId") ?: ""
              val oppoChatVistorOrGroupId = if (!readableMap.hasKey("chatRoomId")) "" else readableMap.getString("chatRoomId") ?: ""
              val oppoUserChatType = if (!readableMap.hasKey("chatRoomType")) "0" else readableMap.getString("chatRoomType") ?: "0"

              val bundle = Bundle()
              if (oppoUserChatType.toInt() == 0) {
                bundle.putParcelable("userInfoOpp", User(oppoUserColaId))
              }
              bundle.putParcelable("currentUserInfo", user)
              bundle.putInt("chatType", oppoUserChatType.toInt())
              bundle.putString("chatRoomId", oppoChatVistorOrGroupId)
              val intent = Intent(this, ChatActivity::class.java)
              intent.putExtras(bundle)
              startActivity(intent)

            }, ChatActivityErrorHandler)
      }
      isNeedPingback = false
    }

    // user profile
    1020 -> {
      if (readableMap != null) {
        val colaId = readableMap.getString("colaId") ?: ""
        UserProfileActivity.launch(this, colaId, true)
      }

      if (extra != null) {
        val data = JSONObject(extra)
        if (data.has("colaId")) {
          val colaId = data.get("colaId")
          UserProfileActivity.launch(this, colaId.toString(), true)
        }
      }
      isNeedPingback = false
    }

    // my vip
    1021 -> {
      startActivity(Intent(this, MyVipActivity::class.java))
    }

    // gold lottery
    1022 -> {
      val mainIntent = Intent(this, MainActivity::class.java)
      mainIntent.action = "change_to_win_vip_tab"
      startActivity(mainIntent)

      // this@jumpFromType is the Activity receiver captured by the Runnable, used 300 ms after the
      // tab switch.
      DensityUtil.mainHandler().postDelayed(object : Runnable {
        override fun run() {
          startActivity(Intent(this@jumpFromType, GoldLotteryActivity::class.java))
        }
      }, 300)
    }


    // vip main
    1023 -> {
      startActivity(Intent(this, VipMainActivity::class.java))
      isNeedPingback = false
    }

    // find game to play
    1024 -> {
      if (readableMap != null) {
        val gameId = readableMap.getString("gameId") ?: ""
        val intent = Intent()
        val uri = Uri.parse("cola://com.iqiyi.cola/game?gameId=$gameId&source=6")
        intent.action = Intent.ACTION_VIEW
        intent.data = uri
        startActivity(intent)
      }
      isNeedPingback = false
    }

    // play game win gold
    1025 -> {
      // No Activity check is needed here, and both sources can launch, as in the Context table.
      if (readableMap != null) {
        val gameOptions = readableMap.getInt("gameOptions")
        PlayGameWinGoldActivity.launch(this, gameOptions)
      }

      if (extra != null) {
        val data = JSONObject(extra)
        if (data.has("gameOptions")) {
          val gameOptions = data.getInt("gameOptions")
          PlayGameWinGoldActivity.launch(this, gameOptions)
        }
      }
    }

    // cola adventure
    1026 -> {
      // ColaAdventureActivity is not in the app; the adventure starts at the first page of its
      // wizard (AdventureStepActivity.start(context, 0)), named here so this table does not hold
      // the adventure screens in the build.
      startActivity(Intent().setClassName(this, "com.iqiyi.cola.adventure.AdventureStepActivity")
          .putExtra("PARAM_INDEX", 0))
      isNeedPingback = false
    }

    // guide
    1027 -> {
      startActivity(Intent(this, GuideActivity::class.java))
      isNeedPingback = false
    }

    1028 -> {
      val intent = Intent(this, PreCompetitionActivity::class.java)
      intent.putExtra("mandatoryActivityId", 6)
      intent.putExtra("extraInfo", PreCompetitionActivity.buildRequestJson(1, 0))
      startActivity(intent)
      isNeedPingback = false

    }


    1, 2, 3, 4, 6 -> {
      val intent = Intent(this, PreCompetitionActivity::class.java)
      intent.putExtra("mandatoryActivityId", type)
      intent.putExtra("extraInfo", extra)
      startActivity(intent)
    }

    // 竞赛房
    5 -> CompetitionHomeActivity.start(this, "竞赛房")

    // RN page given by "page"
    2000 -> {
      if (extra != null) {
        // As in the Context table, a missing "page" gives an empty string and malformed JSON
        // throws JSONException.
        val page = JSONObject(extra).optString("page") ?: ""
        GamesRNActivtiy.start(this, page)
      }

      if (readableMap != null) {
        val page = readableMap.getString("page") ?: ""
        GamesRNActivtiy.start(this, page)
      }
      isNeedPingback = false
    }

    // Fission
    2001 -> {
      GamesRNActivtiy.start(this, "Fission")
      isNeedPingback = false
    }

    // 勋章页面
    2002 -> {
      if (extra != null) {
        val colaId = JSONObject(extra).optString("colaId") ?: ""
        GamesRNActivtiy.start(this, "Medal", colaId)
      }

      if (readableMap != null) {
        val colaId = readableMap.getString("colaId") ?: ""
        GamesRNActivtiy.start(this, "Medal", colaId)
      }
      isNeedPingback = false
    }
    // 组队游戏页
    2003 -> {
      GamesRNActivtiy.start(this, "Team")
      isNeedPingback = false
    }

    // 金币商城
    2004 -> {
      GamesRNActivtiy.start(this, "GoldShop")
      isNeedPingback = false
    }

    // 分享，来自RN
    3001 -> {
      if (this is FragmentActivity) {
        val shareType = readableMap?.getInt("type") ?: 0
        val title = readableMap?.getString("title") ?: ""
        val desc = readableMap?.getString("desc") ?: ""
        val url = readableMap?.getString("url") ?: ""
        val icon = readableMap?.getString("icon") ?: ""

        if (shareType == 1) {
          // share with invite code
          val myInviteCode = readableMap?.getString("myInviteCode") ?: ""
          ShareDialog.newInstance(myInviteCode, title, desc, icon, url)
              .show(supportFragmentManager, "RNShareDialogFragment")
        } else {
          ShareDialogFragment.newInstance(title, desc, icon, url, shareType)
              .show(supportFragmentManager, "CommonShareDialogFragment")
        }
      }
    }

    3002, 3003 -> {
      if (this is FragmentActivity && readableMap != null) {

        val medalStatus = readableMap.getInt("status")

        val icon =
            if (medalStatus == -1)
              readableMap.getString("medalGrayIcon")
            else
              readableMap.getString("medalIcon")

        var medalId = 0L
        try {
          medalId = readableMap.getInt("medalId").toLong()
        } catch (e: Exception) {
        }

        val noSharedType = type == 3003
        BadgeDialogFragment.newInstance(Badge(
            medalId,
            readableMap.getString("medalName") ?: "",
            readableMap.getInt("medalGrade"),
            if (noSharedType) 0 else medalStatus,
            icon ?: "",
            readableMap.getString("medalDescription") ?: ""
        )).show(supportFragmentManager, "BadgeDialogFragment")
      }
    }
    else -> {
      // Types without a branch in this table show the toast and send no pingback.
      Toast.makeText(this, toastMessage ?: "页面不存在", Toast.LENGTH_LONG).show()
      isNeedPingback = false
    }
  }

  // Same pingback rule as the Context table; -1 reaches this check but has already cleared the
  // flag.
  if (isNeedPingback && pingbackParams != null) {
    PingbackManager2.send(
        PingbackManager2.buildPingback(type = "22", map = pingbackParams)
    )
  }
}

/**
 * Hands off to the host activity. A detached fragment, whose activity is null, gets no navigation,
 * toast or pingback. The activity property is statically a FragmentActivity, so the Activity
 * overload runs and 999 and 1000 work from fragments.
 */
fun Fragment.jumpFromType(
    type: Int,
    extra: String? = null,
    readableMap: ReadableMap? = null,
    pingbackParams: Map<String, String>? = null,
    toastMessage: String? = null
) {
  val activity = this.activity
  if (activity != null) {
    activity.jumpFromType(type, extra, readableMap, pingbackParams, toastMessage)
  }
}

/**
 * Hands off to the view's context. Because context is declared as Context, the Context overload is
 * chosen even when the view sits in an Activity, so 999 and 1000 end in the unknown-type toast
 * here.
 */
fun View.jumpFromType(
    type: Int,
    extra: String? = null,
    readableMap: ReadableMap? = null,
    pingbackParams: Map<String, String>? = null,
    toastMessage: String? = null
) {
  if (this.context != null) {
    this.context.jumpFromType(type, extra, readableMap, pingbackParams, toastMessage)
  }
}
