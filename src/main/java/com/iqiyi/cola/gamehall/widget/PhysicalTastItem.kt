/*
 * Renders one task-mission row, with a title, progress text, up to four reward slots and an action
 * button, and acts on taps of that button. The constructor reuses or builds a Retrofit for the
 * current base URL and inflates the layout. After that, bind stores the mission and icon list and
 * calls refreshViews, which fills the slots and styles the button either as a live countdown
 * (mission 17) or statically. A tap either claims the reward through gainMissionReward (actionType
 * 1), which merges the server's mission data into currentTask and redraws, or navigates by
 * missionId (actionType 0). While the view is attached it is registered on EventBus, so
 * PhysicalAddItem events can restart the countdown; detaching stops the timer and unregisters.
 */
package com.iqiyi.cola.gamehall.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.GsonBuilder
import com.iqiyi.cola.R
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.game.servertime.ServerTimeManager
import com.iqiyi.cola.gamehall.GameHallApi
import com.iqiyi.cola.gamehall.model.NewTaskMissionItem
import com.iqiyi.cola.gamehall.model.TaskMission
import com.iqiyi.cola.gamehall.model.TaskMissionItem
import com.iqiyi.cola.gamehall.model.TaskReward
import com.iqiyi.cola.goldlottery.GetRewardDialog
import com.iqiyi.cola.goldlottery.GoldLotteryActivity
import com.iqiyi.cola.goldlottery.GoldLotterySignAdditionActivity
import com.iqiyi.cola.goldlottery.PlayGameWinGoldActivity
import com.iqiyi.cola.goldlottery.SoundManager
import com.iqiyi.cola.goldlottery.model.PhysicalBodyItem
import com.iqiyi.cola.goldlottery.view.TaskRewardItemView
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.login.EditUseInfoActivity
import com.iqiyi.cola.main.IncomeCallActivity
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.main.MainTabTitleView
import com.iqiyi.cola.main.PhysicalInsufficientDialog
import com.iqiyi.cola.main.data.PhysicalAddItem
import com.iqiyi.cola.util2.LoginManager
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BaseResp2
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.physical_task_item.view.*

import retrofit2.Retrofit

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Must be built with an Activity context: several paths cast context to Activity or
 * AppCompatActivity.
 */
class PhysicalTastItem : RelativeLayout {
    /**
     * Assigned in the constructor before initViews, so the click listener can always use it.
     */
    private lateinit var gameHallApi: GameHallApi

    private var titleView: TextView? = null
    private var rewardView: TextView? = null
    private var actionButton: TextView? = null
    private var rewardContainer: LinearLayout? = null
    private var loadingBar: ProgressBar? = null

    /**
     * Mission shown by this row, or null until bind receives one; each reader null-checks it, so
     * taps and redraws do nothing useful before bind.
     */
    private var currentTask:TaskMission? = null

    /**
     * Icon list that each reward's iconIndex points into; it keeps the previous value when a bind
     * item carries none.
     */
    private var rewardIcon: ArrayList<String>? = null

    /**
     * Holds only the countdown timer and is rebuilt by each startCountdown that starts one.
     */
    private var disposables: CompositeDisposable? = null
    private var timerDisposable: Disposable?  =null

    /**
     * Row index from the last bind call.
     */
    private var position:Int = 0

    /**
     * Delegates with defStyle 0; this two-argument form is the one layout inflation calls.
     */
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?,attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Empty, so createClient adds no extra interceptors.
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // 按 baseUrl 复用 OkHttpClient 和 Retrofit
        var clientPair = ApiClient.clients[baseUrl]
        if (clientPair == null) {
            val client = ApiClient.createClient(*interceptors)
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanAdapter())
                            .create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            clientPair = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = clientPair
        }
        // The size is logged after any insert, so it counts the pair just added.
        Logger.log("okhttp_create", "create: " + baseUrl + "  httpClientSize = " + ApiClient.clients.size)
        gameHallApi = clientPair.second.create(GameHallApi::class.java)
        // Inflation must come before bind, because refreshViews and the listener use the inflated
        // children.
        initViews()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the countdown so it no longer writes to a detached button; the gainMissionReward
        // request is not cancelled here, which is why its callbacks check isAttachedToWindow.
        timerDisposable?.dispose()
        if (disposables != null) {
            disposables!!.dispose()
            if (timerDisposable != null) {
                disposables!!.remove(timerDisposable!!)
            }
        }
        // Pairs with the register call in onAttachedToWindow, so events are delivered only while
        // the row is on screen.
        EventBus.getDefault().unregister(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A recycled row registers again each time it is reattached.
        EventBus.getDefault().register(this)
    }

    /**
     * MAIN delivery means the views below are touched on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event:PhysicalAddItem) {
        // Only the mission-17 row reacts; every other row ignores the event.
        if (currentTask?.missionId == 17) {
            // Writes into the mission object itself, then restarts the countdown, which first
            // cancels any running timer.
            currentTask?.nextRecoverTime = event.nextRecoverTime
            startCountdown()
            // For sourceType 1, posts a PhysicalBodyItem: flag 1 with the button's window position
            // when the row is partly visible, flag 0 without a position otherwise.
            if (event.sourceType == 1) {
                val outSize = Point()
                (context as Activity).windowManager.defaultDisplay.getSize(outSize)
                val screenWidth = outSize.x
                val screenHeight = outSize.y
                // Starts as the full screen, but getLocalVisibleRect overwrites it; only the
                // boolean result is used here.
                val globalVisibleRect = Rect(0, 0, screenWidth, screenHeight)
                val location = IntArray(2)
                getLocationInWindow(location)
                if (getLocalVisibleRect(globalVisibleRect)) {
                    val loc = IntArray(2)
                    // task_action is the same button as actionButton; loc receives its top-left
                    // corner in window coordinates.
                    task_action.getLocationInWindow(loc)
                    EventBus.getDefault().post(PhysicalBodyItem(1, event.staminaPoints, loc))
                } else {
                    EventBus.getDefault().post(PhysicalBodyItem(0, event.staminaPoints))
                }
            }
        }
    }

    private fun initViews() {
        // Inflating with this as root attaches the layout's children directly to this
        // RelativeLayout.
        LayoutInflater.from(context).inflate(R.layout.physical_task_item, this)
        titleView = findViewById<View>(R.id.task_title) as TextView
        rewardView = findViewById<View>(R.id.task_reward) as TextView
        actionButton = findViewById<View>(R.id.task_action) as TextView
        loadingBar = findViewById<View>(R.id.loading) as ProgressBar
        rewardContainer = findViewById<View>(R.id.reward) as LinearLayout


        // Reads currentTask at tap time, so it sees the latest bind, applyReward or event update.
        actionButton?.setOnClickListener {
            // When offline, the only result of a tap is the no_net toast.
            if (LoginManager.isNetworkAvailable(context)) {
                // actionType 1 claims on the server and actionType 0 navigates; any other value,
                // such as 2, does nothing on tap.
                if (currentTask?.actionType == 1) {
                    getPhysicalPoints()
                } else if (currentTask?.actionType == 0) {
                    // Mission ids not listed here fall through with no action.
                    when (currentTask?.missionId) {
                        11 -> {
                            GoldLotteryActivity.launch(context as Activity)
                        }
                        17 -> {
                            // Shows the first reward's value as a toast; an empty reward list does
                            // nothing.
                            val task = currentTask
                            if (task != null && task.rewardList.size > 0) {
                                Toast.makeText(context,task.rewardList[0].value,Toast.LENGTH_LONG).show()
                            }
                        }
                        10 -> {
                            // 打开签到加成界面
                            GoldLotterySignAdditionActivity.launch(context, "金币加成")
                        }
                        13 -> {
                            // 切换到好友 tab
                            val intent = Intent(context,MainActivity::class.java)
                            // MainActivity receives this action string through the intent and must
                            // act on it.
                            intent.action = "change_to_friend_tab"
                            context.startActivity(intent)
                        }
                        3,15,16 -> {
                            val intent = Intent(context,IncomeCallActivity::class.java)
                            // Missions 3, 15 and 16 open the same screen; only 15 adds
                            // keyDialog=true.
                            if (currentTask?.missionId == 15) {
                                intent.putExtra("keyDialog",true)
                            }
                            context.startActivity(intent)
                        }
                        6 -> {
                            // Mission 6 passes 14 as an extra argument, while missions 5 and 14
                            // use the default launch.
                            PlayGameWinGoldActivity.launch(context as Activity, 14)
                        }
                        5,14 -> {
                            PlayGameWinGoldActivity.launch(context as Activity)
                        }
                        7,12 -> {
                            // gameId falls back to 0 with no mission; the database lookup runs on
                            // the io scheduler and the result is handled on the main thread.
                            Single.just(currentTask?.gameId ?: 0)
                                    .observeOn(Schedulers.io())
                                    .map { gameId ->
                                GameMetaDatabase.getInstance(context).gameDetailDao.findById(gameId)
                            }
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(Consumer { detail: GameDetail? ->
                                        if (detail != null) {
                                            // A missing cached stamina item counts as 0 points.
                                            // Example: requiredSp 5 with 3 points shows the
                                            // insufficient dialog; with 5 or more points it opens
                                            // the game.
                                            if (detail.requiredSp > (MainTabTitleView.physicalItem?.staminaPoints ?: 0)) {
                                                PhysicalInsufficientDialog.show((context as AppCompatActivity).supportFragmentManager)
                                            } else {
                                                val intent = Intent()
                                                // Deep link built from the found record's gameId,
                                                // opened as an ACTION_VIEW intent.
                                                val uri = Uri.parse("cola://app.example/game?gameId=" + detail.gameId)
                                                intent.setAction(Intent.ACTION_VIEW)
                                                intent.setData(uri)
                                                context.startActivity(intent)
                                            }
                                        } else {
                                            // Without a stored record, the game link opens with no
                                            // stamina check.
                                            val intent = Intent()
                                            val uri = Uri.parse("cola://app.example/game?gameId=" + currentTask?.gameId)
                                            intent.setAction(Intent.ACTION_VIEW)
                                            intent.setData(uri)
                                            context.startActivity(intent)
                                        }
                                    },Consumer<Throwable> {
                                        val intent = Intent()
                                        val uri = Uri.parse("cola://app.example/game?gameId=" + currentTask?.gameId)
                                        intent.setAction(Intent.ACTION_VIEW)
                                        intent.setData(uri)
                                        context.startActivity(intent)
                                    })
                        }
                        8,9 ->{
                            // Missions 8 and 9 open profile editing.
                            val intent= Intent(context,EditUseInfoActivity::class.java)
                            context.startActivity(intent)
                        }
                    }
                }
            } else {
                Toast.makeText(context,context.getString(R.string.no_net),Toast.LENGTH_LONG).apply {
                    show()
                }
            }
        }
    }

    /**
     * Copies the server's updated fields into currentTask in place; because bind stores the
     * caller's mission object, the holder of that item sees the change too. missionId and
     * nextRecoverTime are not touched, and a null reward or task leaves everything as it was.
     */
    private fun applyReward(reward: TaskReward?) {
        if (currentTask != null && reward != null) {
            currentTask!!.completeCount = reward.completeCount
            currentTask!!.missionName = reward.missionName
            currentTask!!.maxCount = reward.maxCount
            currentTask!!.missionDescription = reward.missionDescription
            currentTask!!.achieveText = reward.achieveText
            currentTask!!.rewardGetCount = reward.rewardGetCount
            currentTask!!.maxCount = reward.maxCount
            currentTask!!.nextEnabledTime = reward.nextEnabledTime
            currentTask!!.actionType = reward.actionType
            currentTask!!.gameId = reward.gameId
            currentTask!!.rewardList = reward.rewardList
        }
    }

    /**
     * Claims the current mission's reward. showLoading blanks and disables the button, and each
     * later path that calls refreshViews restores it; the subscription is not stored, so it
     * outlives detaching.
     */
    private fun getPhysicalPoints() {
        showLoading()
        gameHallApi
                .gainMissionReward(currentTask?.missionId.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<BaseResp2<NewTaskMissionItem>> { item ->
                    SoundManager.playGetReward(context)
                    if (item.isSuccess) {
                        val newTaskItem = item.data
                        if (newTaskItem != null) {
                            // Stamps the mission id on the result so EventBus subscribers know
                            // which mission it belongs to.
                            newTaskItem.missionId = currentTask?.missionId ?: 0
                            when(currentTask?.missionId){
                                // Missions 7, 8 and 9 show the prize dialog and post the item
                                // without merging into currentTask or redrawing the row.
                                7,8,9->{
                                    // The dialog is shown only while the row is attached; the
                                    // event below is posted either way.
                                    if (this.isAttachedToWindow) {
                                        val rd = GetRewardDialog.Factory.createWithPrizes(newTaskItem.prizeList)
                                        rd.show((context as AppCompatActivity).supportFragmentManager,"GetRewardDialogfragment")
                                    }
                                    EventBus.getDefault().post(newTaskItem)

                                }
                                else->{
                                    // Merge comes before the redraw so title, progress and button
                                    // reflect the server's new counts, and subscribers get the
                                    // event after the row is updated.
                                    applyReward(newTaskItem.missionInfo)
                                    refreshViews()
                                    EventBus.getDefault().post(newTaskItem)
                                    if (this.isAttachedToWindow) {
                                        val rd = GetRewardDialog.Factory.createWithPrizes(newTaskItem.prizeList)
                                        rd.show((context as AppCompatActivity).supportFragmentManager,"GetRewardDialogfragment")
                                    }
                                }
                            }
                        } else {
                            // A success with no data only redraws, which takes the button out of
                            // the loading look.
                            refreshViews()
                        }

                    } else {
                        // A failed response redraws and shows the server message, but only while
                        // attached; a detached row keeps its loading look.
                        if (this.isAttachedToWindow) {
                            refreshViews()
                            Toast.makeText(context,item.message,Toast.LENGTH_LONG).show()
                        }
                    }
                },Consumer<Throwable> { t->
                    run {
                        // A network or parsing error is handled like a failed response, using the
                        // throwable's message.
                        if (this.isAttachedToWindow) {
                            refreshViews()
                            Toast.makeText(context,t.message,Toast.LENGTH_LONG).show()
                        }
                    }

                })
    }

    /**
     * A null item or null mission keeps the previous task, and a null icon list keeps the previous
     * icons, so a recycled row can show earlier data; pos is always stored.
     */
    fun bind(item:TaskMissionItem?,pos:Int) {
        if (item?.mission != null) {
            currentTask = item.mission
        }
        position = pos
        if (item?.rewardIcon != null) {
            rewardIcon = item.rewardIcon
        }
        refreshViews()
    }

    /**
     * Redraws everything from currentTask. Example: a rewardList of size 2 shows slots one and two
     * and hides three and four; entries past the fourth are never shown. Each slot needs
     * rewardIcon set and its iconIndex in range. A null rewardList leaves slot visibility as it
     * was.
     */
    private fun refreshViews() {
        if (currentTask?.rewardList != null) {
            if ((currentTask?.rewardList?.size ?: 0) > 0) {
                task_reward_item_one.visibility = View.VISIBLE
                task_reward_item_one.bindReward(currentTask?.rewardList!![0].value,rewardIcon!![currentTask?.rewardList!![0].iconIndex])
            } else {
                task_reward_item_one.visibility = View.GONE
            }
            if ((currentTask?.rewardList?.size ?: 0) > 1) {
                task_reward_item_two.visibility = View.VISIBLE
                task_reward_item_two.bindReward(currentTask?.rewardList!![1].value,rewardIcon!![currentTask?.rewardList!![1].iconIndex])
            } else {
                task_reward_item_two.visibility = View.GONE
            }
            if ((currentTask?.rewardList?.size ?: 0) > 2) {
                task_reward_item_three.visibility = View.VISIBLE
                task_reward_item_three.bindReward(currentTask?.rewardList!![2].value,rewardIcon!![currentTask?.rewardList!![2].iconIndex])
            } else {
                task_reward_item_three.visibility = View.GONE
            }

            if ((currentTask?.rewardList?.size ?: 0) > 3) {
                task_reward_item_four.visibility = View.VISIBLE
                task_reward_item_four.bindReward(currentTask?.rewardList!![3].value,rewardIcon!![currentTask?.rewardList!![3].iconIndex])
            } else {
                task_reward_item_four.visibility = View.GONE
            }
        }
        // Missions 11 and 5 use over_task_title and mission 6 uses task_title, each formatted with
        // completeCount then maxCount; Html.fromHtml lets the string carry markup. Every other
        // mission gets empty progress text.
        if (currentTask?.missionId == 11 ||
                currentTask?.missionId == 5) {
            rewardView?.text = Html.fromHtml( String.format(context.getString(R.string.over_task_title),currentTask?.completeCount,currentTask?.maxCount))
        } else if (currentTask?.missionId == 6) {
            rewardView?.text = Html.fromHtml( String.format(context.getString(R.string.task_title),currentTask?.completeCount,currentTask?.maxCount))
        } else {
            rewardView?.setText("")
        }
        titleView?.text = currentTask?.missionName

        // Mission 17 takes the countdown path; every other mission gets static button styling.
        if (currentTask?.missionId == 17) {
            startCountdown()
        } else {
            updateActionButton()
        }
    }

    /**
     * Both branches show the button and hide the spinner, so either one also ends the loading
     * state; only isEnabled differs.
     */
    private fun setActionEnable(isEnable:Boolean) {
        if (isEnable) {
            loadingBar?.visibility = View.GONE
            actionButton?.visibility = View.VISIBLE
            actionButton?.isEnabled = true
        } else {
            actionButton?.visibility = View.VISIBLE
            loadingBar?.visibility = View.GONE
            actionButton?.isEnabled = false
        }
    }


    private fun startCountdown() {
        // Cancels any earlier timer first, so at most one countdown updates the button.
        timerDisposable?.dispose()
        if (disposables != null) {
            disposables!!.dispose()
            if (timerDisposable != null) {
                disposables!!.remove(timerDisposable!!)
            }
        }
        disposables = null
        timerDisposable = null
        if (currentTask != null) {
            // For actionType 0 the button stays enabled while the countdown runs; actionType 1 and
            // other values get no styling here and keep their previous look.
            if (currentTask?.actionType == 0) {
                setActionEnable(true)
                actionButton?.setBackgroundResource(R.drawable.physical_enable_video_back)
                actionButton?.setTextColor(context.resources.getColorStateList(R.color.task_sign_color))
                if (currentTask?.nextRecoverTime != null && currentTask?.nextRecoverTime!! > 0) {
                    val nextTime = currentTask?.nextRecoverTime!!
                    // nextRecoverTime is compared in seconds against server milliseconds divided
                    // by 1000. Example: nextRecoverTime 1000 and server time 940000 ms give 1000 -
                    // 940 = 60.
                    val countdown = nextTime - ServerTimeManager.currentServerTime() / 1000
                    if (countdown > 0) {
                        disposables = CompositeDisposable()
                        // Emits 60 ticks for a countdown of 60, the first one at once and then one
                        // per second; completion changes nothing, so the last text stays until an
                        // event or bind redraws the row.
                        timerDisposable = Flowable.intervalRange(0L, countdown, 0L, 1L, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext {
                                // Each tick asks ServerTimeManager to format the text from the
                                // recover time itself, not from the tick value.
                                actionButton?.text = ServerTimeManager.formatCountdown(currentTask?.nextRecoverTime ?: 0L)
                            }
                            .doOnComplete {
                            }
                            .subscribe(Consumer<Long> {
                            },Consumer<Throwable> {
                            })
                        // Tracked so that detaching or the next startCountdown can dispose it.
                        disposables?.add(timerDisposable!!)
                    } else {
                        // A recover time already in the past gives a disabled button that shows
                        // achieveText.
                        setActionEnable(false)
                        actionButton?.setBackgroundResource(R.drawable.physical_not_enable_back)
                        actionButton?.text = currentTask?.achieveText
                        actionButton?.setTextColor(android.graphics.Color.parseColor("#ffffff"))
                    }
                } else {
                    // A missing or non-positive recover time also gives the disabled achieveText
                    // button.
                    setActionEnable(false)
                    actionButton?.setBackgroundResource(R.drawable.physical_not_enable_back)
                    actionButton?.text = currentTask?.achieveText
                    actionButton?.setTextColor(android.graphics.Color.parseColor("#ffffff"))
                }
            } else if (currentTask?.actionType == 2) {
                setActionEnable(false)
                actionButton?.setBackgroundResource(R.drawable.physical_not_enable_back)
                actionButton?.text = currentTask?.achieveText
                actionButton?.setTextColor(android.graphics.Color.parseColor("#ffffff"))
            }
        }
    }

    private fun updateActionButton() {
        if (currentTask != null) {
            // The text is set first; only the mission-10 branch below replaces it.
            actionButton?.text = currentTask?.achieveText
            if (currentTask?.actionType == 0) {
                setActionEnable(true)
                // Mission 10 with rewardGetCount other than 1 returns early with plain white
                // styling and achieveText. With rewardGetCount 1 it gets the video style, and its
                // text is then replaced by a fixed label.
                if (currentTask?.missionId != 10 || currentTask?.rewardGetCount == 1) {
                    actionButton?.setBackgroundResource(R.drawable.physical_enable_video_back)
                    actionButton?.setTextColor(context.resources.getColorStateList(R.color.task_sign_color))
                } else {
                    actionButton?.setBackgroundResource(R.drawable.physical_enable_back)
                    actionButton?.setTextColor(android.graphics.Color.parseColor("#ffffff"))
                    return
                }
                if (currentTask?.missionId == 10) {
                    // 签到加成的任务
                    actionButton?.text = "查看"
                }
            } else if (currentTask?.actionType == 1) {
                setActionEnable(true)
                // Among claimable missions, only mission 4 gets the video style.
                if (currentTask?.missionId == 4) {
                    actionButton?.setBackgroundResource(R.drawable.physical_enable_video_back)
                    actionButton?.setTextColor(context.resources.getColorStateList(R.color.task_sign_color))
                } else {
                    actionButton?.setBackgroundResource(R.drawable.physical_enable_back)
                    actionButton?.setTextColor(android.graphics.Color.parseColor("#ffffff"))
                }
            } else if (currentTask?.actionType == 2) {
                // actionType 2 gives a disabled button that keeps achieveText.
                setActionEnable(false)
                actionButton?.setBackgroundResource(R.drawable.physical_not_enable_back)
                actionButton?.setTextColor(android.graphics.Color.parseColor("#ffffff"))
            }
        }
    }


    private fun showLoading() {
        // The button stays visible but blank and disabled behind the spinner; setActionEnable is
        // what hides the spinner again.
        actionButton?.visibility = View.VISIBLE
        actionButton?.isEnabled = false
        actionButton?.text = ""
        actionButton?.setBackgroundResource(R.drawable.physical_enable_video_back)
        loadingBar?.visibility = View.VISIBLE
    }

    companion object

}
