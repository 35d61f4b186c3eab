package com.iqiyi.cola.competitionroom

import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.google.gson.GsonBuilder
import com.iqiyi.cola.competitionroom.model.MemberInfo
import com.iqiyi.cola.competitionroom.model.QuickChatContent
import com.iqiyi.cola.competitionroom.model.RoomInfo
import com.iqiyi.cola.competitionroom.view.CompetitionActionItemView
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.game.servertime.ServerTimeManager
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.util2.PermissionRequester
import com.iqiyi.cola.util.ScreenUtils
import com.iqiyi.cola.util.addTo
import com.iqiyi.cola.util.mainHandler
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import com.iqiyi.cola.rtc.RtcClient
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_competition_room_wait.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import okhttp3.Interceptor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Retrofit

class CompetitionRoomWaitActivity : AppCompatActivity(), com.hyphenate.easeui.a_2.a_3 {

    private var chatMessages: ArrayList<String> = arrayListOf()
    private var presenter: QuickChatDialog? = null
    private var assetManager: GameAssetManager? = null
    private val disposables = CompositeDisposable()

    private var countdownDisposable: Disposable? = null
    private var timerDisposable: Disposable? = null
    private var canStart = true
    private var matchDisposable: Disposable? = null
    private var chatDisposable: Disposable? = null
    private var waitAdapter: LeaveRoomDialogFragment? = null
    private var currentUserId = ""
    private var members = ArrayList<MemberInfo>()
    private var isWaiting = true
    private var roomInfo: RoomInfo? = null
    private var isGiftEnabled = false
    private var actionItemView: CompetitionActionItemView? = null
    private var gameStarted = false
    /**
     * Starts at the server time in seconds, so a send in the first two seconds after the activity
     * is created is also refused.
     */
    private var countdownSeconds = ServerTimeManager.getCurrentServerTime() / 1000
    private var isBound = false
    private var isFirstResume = true

    private var exceptionDialogShowing = false
    private val dismissDialogRunnable = Runnable { dismissExceptionDialog() }
    private var sixChatUserShowing = false
    private val hideChatFiveTask = Runnable { showSixChatUser() }
    private var fiveChatUserShowing = false
    private val checkMatchTask = Runnable { updateFiveChatUser() }
    private var fourChatUserShowing = false
    private val autoStartTask = Runnable { updateFourChatUser() }
    private var threeChatUserShowing = false
    private val hideChatTwoTask = Runnable { updateThreeChatUser() }
    private var twoChatUserShowing = false
    private val cleanupTask = Runnable { updateTwoChatUser() }

    override fun b() {
        // dismissAllowingStateLoss lets the dialog close even after the activity state has been
        // saved.
        presenter?.dismissAllowingStateLoss()
    }

    companion object {

        /**
         * This is held in the companion, so it is shared by all instances and outlives any single
         * activity. It starts at 0.
         */
        private var maxMemberCount: Int = 0

        fun getCompetitionState(): Int {
            return maxMemberCount
        }

        fun setCompetitionState(value: Int) {
            maxMemberCount = value
        }


    }

    override fun onPause() {
        super.onPause()
        // isGiftEnabled is true only between onResume and onPause.
        isGiftEnabled = false
        room_back.f()

    }

    override fun onResume() {
        super.onResume()
        isGiftEnabled = true
        // Sizing, animation setup and the quick-chat fetch happen on the first resume only. Later
        // resumes just call room_back.b().
        if (isFirstResume) {
            isFirstResume = false
            val screenWidth = ScreenUtils.getScreenWidth(this)
            val screenHeight = ScreenUtils.getScreenHeight(this)
            // This is compared with 750 / 1624 (about 0.462). On a relatively wider screen the
            // width is kept and the height becomes width * 1624 / 750; for a 1080-wide screen that
            // is about 2338. When the ratio is exactly equal, the layout params are left
            // unchanged.
            val m = screenWidth / screenHeight
            // Keep the background at its 750 x 1624 aspect ratio
            if (m > 750 / 1624.toFloat()) {
                val layoutParams =
                    FrameLayout.LayoutParams(screenWidth.toInt(), (screenWidth * 1624 / 750).toInt())
                room_back.layoutParams = layoutParams
            } else {
                if (m < 750 / 1624.toFloat()) {
                    val layoutParams =
                        FrameLayout.LayoutParams((screenHeight * 750 / 1624).toInt(), screenHeight.toInt())
                    room_back.layoutParams = layoutParams
                }
            }
            room_back.setAnimation("wait_room_back.zip")
            room_back.b(true)
            room_back.a()
            val interceptors = arrayOf<Interceptor>()
            val baseUrl = ApiConfig.getBaseUrl()
            // One client and Retrofit pair is cached per base URL in ApiClient.clients and is
            // reused by every later call with the same URL.
            var clientPair = ApiClient.clients[baseUrl]
            if (clientPair == null) {
                val client = ApiClient.createOkHttpClient(*interceptors)
                val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                        .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
                clientPair = Pair(client, retrofit)
                ApiClient.clients[baseUrl] = clientPair
            }
            Logger.d("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
            clientPair.second.create(CompetitionRoomApi::class.java).getQuickChatMessages()
                .toResult()
                .subscribe({
                    chatMessages.clear()
                    chatMessages.addAll(it)
                }, {

                })
                .addTo(disposables)
        } else {
            room_back.b()
        }
    }

    private fun initVoice() {
        // The cached list is shown if it is non-empty. Otherwise the list is fetched, and the area
        // is shown only if the result is non-empty. An empty or failed fetch leaves the area as it
        // was.
        if (chatMessages.size > 0) {
            quickly_chat_area.visibility = View.VISIBLE
            val adapter = quick_recycleview.adapter as MultiTypeAdapter
            val items = Items()
            items.addAll(chatMessages)
            adapter.setItems(items)
            quick_recycleview.adapter!!.notifyDataSetChanged()
        } else {
            val interceptors = arrayOf<Interceptor>()
            val baseUrl = ApiConfig.getBaseUrl()
            var clientPair = ApiClient.clients[baseUrl]
            if (clientPair == null) {
                val client = ApiClient.createOkHttpClient(*interceptors)
                val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                        .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
                clientPair = Pair(client, retrofit)
                ApiClient.clients[baseUrl] = clientPair
            }
            Logger.d("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
            clientPair.second.create(CompetitionRoomApi::class.java).getQuickChatMessages()
                .toResult()
                .subscribe({
                    chatMessages.clear()
                    chatMessages.addAll(it)
                    if (chatMessages.size > 0) {
                        quickly_chat_area.visibility = View.VISIBLE
                        val adapter =
                            quick_recycleview.adapter as MultiTypeAdapter
                        val items = Items()
                        items.addAll(chatMessages)
                        adapter.setItems(items)
                        quick_recycleview.adapter!!.notifyDataSetChanged()
                    }
                }, {})
                .addTo(disposables)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(bean: QuickChatContent) {
        when(bean.type){
            0 ->{
                presenter?.dismissAllowingStateLoss()
                // Type 0 toggles the quick-chat area; it hides the area if it is visible and
                // otherwise fills it.
                if(quickly_chat_area.visibility == View.VISIBLE){
                    quickly_chat_area.visibility = View.GONE
                }else{
                    initVoice()
                }
            }
            1->{
                presenter?.dismissAllowingStateLoss()
            }
            2 ->{
                presenter?.dismissAllowingStateLoss()
            }
            3->{
                quickly_chat_area.visibility = View.GONE

            }
            4->{
                quickly_chat_area.visibility = View.GONE

            }
        }
        // Content is sent only when non-empty. The type handling above runs whether or not content
        // is present.
        if (!bean.content.isNullOrEmpty() && bean.content!!.isNotEmpty()) {
            val nowTime = ServerTimeManager.getCurrentServerTime() / 1000
            // Sends are refused while fewer than three whole seconds have passed since the last
            // accepted one. For example, with a last send at second 1000, a send at 1002 is
            // refused and one at 1003 goes out.
            if (nowTime - countdownSeconds <= 2) {
                Toast.makeText(this, "手速太快啦，歇歇再发", Toast.LENGTH_LONG).show()
            } else {
                // Only accepted sends move the timestamp, so refused attempts do not extend the
                // wait.
                countdownSeconds = nowTime
                sendChatMsgReq(roomInfo?.cptRoomId.toString(), bean.content)
                // The message is shown locally at the seat of every member whose colaId matches
                // currentUserId. If no member matches, nothing is shown.
                for (memberInfo in members) {
                    if (currentUserId == memberInfo.colaId.toString()) {
                        showChatMessage(bean.content, memberInfo.seat)
                    }
                }
            }
        }
    }



    /**
     * Runs the same teardown as onDestroy, and both can run for one instance. Each step has to
     * tolerate a repeat. Clearing isBound stops leaveRoom from running twice.
     */
    override fun finish() {
        EventBus.getDefault().unregister(this)
        QuickChatDialog.pendingText = ""
        // Pending main-thread runnables are removed so none of them runs after the activity is
        // gone.
        mainHandler.removeCallbacks(cleanupTask)
        mainHandler.removeCallbacks(hideChatTwoTask)
        mainHandler.removeCallbacks(autoStartTask)
        mainHandler.removeCallbacks(checkMatchTask)
        mainHandler.removeCallbacks(hideChatFiveTask)
        mainHandler.removeCallbacks(dismissDialogRunnable)
        // isBound is cleared before leaving, so the room is left at most once across finish and
        // onDestroy.
        if (isBound && canStart) {
            isBound = false
            RtcClient.getInstance(applicationContext).leaveRoom()
        }
        timerDisposable?.let {
            it.dispose()
            disposables.delete(it)
        }
        matchDisposable?.let {
            it.dispose()
            disposables.delete(it)
        }
        countdownDisposable?.let {
            it.dispose()
            disposables.delete(it)
        }
        // After this, the composite is disposed, so anything later added with addTo is disposed at
        // once.
        disposables.dispose()
        super.finish()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        QuickChatDialog.pendingText = ""
        mainHandler.removeCallbacks(cleanupTask)
        mainHandler.removeCallbacks(hideChatTwoTask)
        mainHandler.removeCallbacks(autoStartTask)
        mainHandler.removeCallbacks(checkMatchTask)
        mainHandler.removeCallbacks(hideChatFiveTask)
        mainHandler.removeCallbacks(dismissDialogRunnable)
        if (isBound && canStart) {
            isBound = false
            RtcClient.getInstance(applicationContext).leaveRoom()
        }
        timerDisposable?.let {
            it.dispose()
            disposables.delete(it)
        }
        matchDisposable?.let {
            it.dispose()
            disposables.delete(it)
        }
        countdownDisposable?.let {
            it.dispose()
            disposables.delete(it)
        }
        disposables.dispose()
        super.onDestroy()
    }

    private fun showImagePicker(playerNum: Int) {
        PermissionRequester(supportFragmentManager)
            .requestPermission(this, 4097,
                object : PermissionRequester.PermissionCallback {
                    // Voice and sound both follow the single permission result. The shared
                    // companion value is then applied with them.
                    override fun onResult(granted: Boolean) {
                        setVoiceEnabled(granted)
                        setSoundEnabled(granted)
                        applyVoiceStateWithFlag(isVoiceEnabled(), isSoundEnabled(),
                            CompetitionRoomWaitActivity.getCompetitionState()
                        )
                        applyVoiceState(isSoundEnabled(), playerNum)
                    }
                })
    }

}
