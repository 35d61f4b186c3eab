/*
 * Chooses and shows a competition page from an intent's extras or URI query, falling back to the
 * login source's config. loadCompetition runs on first creation, on each new intent and, through
 * onEvent, whenever an ActivityUpdateEvent arrives. It settles on one activity id, then either
 * refreshes the current fragment or replaces it. Type 0 closes the screen, and unknown types hand
 * off to RemindUpdateActivity. EventBus registration in onCreate is paired with unregistration in
 * onDestroy.
 */
package com.iqiyi.cola.supercompetition

import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseActivity
import com.iqiyi.cola.game.api.model.ActivityConfig
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.supercompetition.a.ActivityUpdateEvent
import com.iqiyi.cola.supercompetition.model.ExtraInfo
import com.iqiyi.cola.util.getIntOrDefault
import com.iqiyi.cola.util.show
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 比赛界面处理
 */
class PreCompetitionActivity : BaseActivity() {

    /**
     * Assigned only when the intent carries no config, and read only right after that assignment.
     */
    private lateinit var loginSource: LoginSource
    /**
     * Replaced on every load; a mandatory id is written into this object.
     */
    private var activityConfig: ActivityConfig? = null
    /**
     * Type of the page on screen; -1 means none shown yet, so the first load always builds a
     * fragment.
     */
    private var currentType: Int = -1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // After recreation currentType is back to -1, so the next new intent replaces the restored
        // fragment instead of refreshing it.
        if (savedInstanceState == null) {
            //savedInstanceState 为null 说明是首次启动
            loadCompetition(intent)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Uses the new intent as a parameter; the activity's own intent is not replaced here.
        loadCompetition(intent)
    }

    private fun loadCompetition(intent: Intent?) {
        activityConfig?.copy()
        // A failed parcel read counts as no config, so the login source supplies one.
        this.activityConfig = try {
            intent?.getParcelableExtra<ActivityConfig>("EXTRA_ACTIVITY_CONFIG")
        } catch (e: Exception) {
            null
        }
        // intent中没有配置时使用登录源中的配置
        if (this.activityConfig == null) {
            loginSource = (this.application as QYGameApp).loginSource
            activityConfig = loginSource.getActivityConfig()
        }

        // Returns true only after closing the screen, when there is no config or its id is 0. A
        // mismatch only warns: with config id 2 and requested id 3, the message names types 3 and
        // 2 and the page for 2 is still shown.
        fun isTempFinish(newActivityId: Int): Boolean {
            val config = activityConfig
            return when {
                config == null || config.competitionActivityId == 0 -> {
                    show(this, R.string.str_activity_finished)
                    finish()
                    true
                }
                config.competitionActivityId != newActivityId -> {
                    // 当传入的competitionActivityId和当前实际活动不一致时
                    show(this, getString(R.string.str_target_activity_finished, ActivityConfig.getTypeName(newActivityId), ActivityConfig.getTypeName(config.competitionActivityId)))
                    false
                }
                else -> false
            }

        }
        // The mandatory id wins and overwrites the config id. The non-mandatory id is checked only
        // when no mandatory id is given, and never changes the config. Ids come from the URI query
        // when the intent has data, otherwise from extras; non-numeric text counts as -1.
        val requestType: Int
        val nonMandatoryRequestType: Int
        if (intent?.data != null) {
            requestType = intent?.data?.getQueryParameter("mandatoryActivityId")?.toIntOrNull() ?: -1
            if (requestType != -1) {
                activityConfig?.competitionActivityId = requestType
            } else {
                nonMandatoryRequestType = intent?.data?.getQueryParameter("nonMandatoryActivityId")?.toIntOrNull() ?: -1
                if (nonMandatoryRequestType != -1 && isTempFinish(nonMandatoryRequestType)) {
                    return
                }
            }
        } else {
            requestType = intent?.getIntOrDefault("mandatoryActivityId", -1) ?: -1
            if (requestType != -1) {
                activityConfig?.competitionActivityId = requestType
            } else {
                nonMandatoryRequestType = intent?.getIntOrDefault("nonMandatoryActivityId", -1) ?: -1
                if (nonMandatoryRequestType != -1 && isTempFinish(nonMandatoryRequestType)) {
                    return
                }
            }
        }
        // The config's id (the mandatory id when one was given) decides the page. Without a config
        // the mandatory id is read again from the same source as above.
        val transactionType = if (activityConfig != null) {
            activityConfig!!.competitionActivityId
        } else if (intent?.data == null) {
            intent?.getIntOrDefault("mandatoryActivityId", -1) ?: -1
        } else {
            intent.data?.getQueryParameter("mandatoryActivityId")?.toIntOrNull() ?: -1
        }

        val existFragment = supportFragmentManager.findFragmentById(android.R.id.content)
        // Same type again: the page is refreshed in place, e.g. currentType 1 plus mandatory id 1
        // calls refreshData. The safe casts skip fragments that lack these methods, and -1 is
        // never treated as a match.
        if (-1 != transactionType && currentType == transactionType) {
            (existFragment as? PageContract.PageView<*, *>)?.refreshData()
            (existFragment as? BaseWeeklyCompetitionFragment)?.refreshRank()
            return
        }
        // Set before dispatch, so it is recorded even for types that close the screen.
        currentType = transactionType
        when (currentType) {
            0 -> Logger.error("PreCompetitionActivity", "competition type error").apply {
                finish()
            }
            1 -> supportFragmentManager.beginTransaction().replace(android.R.id.content, SuperCompetitionFragment.newInstance()).commit()

            2 -> supportFragmentManager.beginTransaction().replace(android.R.id.content, SuperCompetitionFragment2.newInstance()).commit()

            3 -> supportFragmentManager.beginTransaction().replace(android.R.id.content, LovePetCompetitionFragment.newInstance()).commit()

            4 -> supportFragmentManager.beginTransaction().replace(android.R.id.content, AllRoundCompetitionFragment.create()).commit()

            6 -> {
                val extraInfo = intent?.getStringExtra("extraInfo")
                if (extraInfo != null) {
                    // A parse error is swallowed; with no parsed info, this week's rank opens with
                    // gameId 0.
                    var gson: ExtraInfo? = null
                    try {
                        gson = PreCompetitionActivity.gson.fromJson(extraInfo, ExtraInfo::class.java)
                    } catch (e: Exception) {
                    }
                    //isLastWeek为true时进入上周排行, 否则进入本周排行
                    when {
                        gson?.inLastWeek == true -> {
                            supportFragmentManager.beginTransaction().replace(android.R.id.content, LastWeekRankFragment.newInstance(gson.gameId)).commit()
                        }
                        else -> {
                            supportFragmentManager.beginTransaction().replace(android.R.id.content, WeeklyRankFragment.newInstance(gson?.gameId
                                    ?: 0)).commit()
                        }
                    }
                } else {
                    //默认进入本周排行
                    supportFragmentManager.beginTransaction().replace(android.R.id.content, WeeklyRankFragment.newInstance()).commit()
                }

            }
            //如果没有合适的页面，拉起更新页面
            else -> {
                // Reached for -1 and any id without a page; the config passed on may be null.
                val intent = Intent(this, RemindUpdateActivity::class.java)
                intent.putExtra("ActivityConfig", activityConfig)
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // Exactly one back-stack entry takes the default back. Any other count, including 0 when
        // this page was the initial one, swaps in this week's rank without adding a back-stack
        // entry.
        val fragment = supportFragmentManager.findFragmentById(android.R.id.content)
        if (fragment is LastWeekRankFragment) {
            if (supportFragmentManager.backStackEntryCount == 1) {
                super.onBackPressed()
            } else {
                //返回栈中没有其他记录时切换到本周排行
                supportFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_left_in_no_alpha, R.anim.slide_right_out_no_alpha)
                        .replace(android.R.id.content, WeeklyRankFragment.newInstance())
                        .commit()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread; relaunches this activity with the event's id as the mandatory
     * id, so it overrides the config.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ActivityUpdateEvent) {
        Logger.debug("PreCompetitionActivity", "onEvent: $event")
        val intent = Intent(this, PreCompetitionActivity::class.java)
        intent.putExtra("mandatoryActivityId", event.activityId)
        startActivity(intent)
    }

    companion object {

        /**
         * 构造参数
         */
        fun buildRequestJson(periodType: Int, activityId: Int): String {
            // Values are inserted unquoted as numbers: (1, 5) gives {"isLastWeek": 1,
            // "targetGameId": 5}.
            return """
      {
        "isLastWeek": $periodType,
        "targetGameId": $activityId
      }
    """.trimIndent()
        }

        /**
         * One shared instance parses extraInfo for type 6.
         */
        private val gson = Gson()
    }
}
