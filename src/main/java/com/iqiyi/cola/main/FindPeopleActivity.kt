/*
 * Runs a matching screen that animates while the server looks for a stranger, then hands off to a
 * chat or profile screen. Set-up starts on the first onResume: a reveal runs on first layout, and
 * 500 ms later the GIF views are added, the signed-in user is loaded and a match request is sent.
 * Progress is driven by numbered messages on MessageHandler. The looping GIF ends with message 5,
 * which checks whether an EventBus FindPeopleResult has arrived; fetching the matched user then
 * leads to messages 6 and 4. Messages 3 and 2 end the screen when the request fails or no match
 * arrives in time, and all Rx work shares one CompositeDisposable that onDestroy clears.
 */
package com.iqiyi.cola.main

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v4.app.FragmentActivity
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.GsonBuilder
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.chatsdk.db.model.ChatRoomUser
import com.iqiyi.cola.util.dpToPx
import com.iqiyi.cola.util.mainHandler
import com.iqiyi.cola.group.a.GroupChatApi
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.login.model.api.ColaApi
import com.iqiyi.cola.main.data.FindPeopleResult
import com.iqiyi.cola.models.User
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.toResult
import com.iqiyi.view.ImageCircleView

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

import okhttp3.Interceptor

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Retrofit

class FindPeopleActivity : FragmentActivity() {
    /**
     * Set in onCreate and nulled in finish and onDestroy; every send goes through a safe call, so
     * a message posted after that is dropped.
     */
    private var handler: Handler? =null
    private var rootView: RelativeLayout? = null
    private var myselfIcon: ImageCircleView? = null
    private var otherIcon: ImageCircleView? = null
    private var smallGif: ImageView? = null
    private var fullGif: ImageView? = null
    private var rootLayout: RelativeLayout? = null
    /**
     * Filled by onReceiveEvent; its colaId drives the user lookup, its icon the matched avatar,
     * and its chatRoomId the chat hand-off.
     */
    internal var matchEvent: FindPeopleResult? = null
    /**
     * Checked by message 5 each time the searching GIF finishes a loop; while it is false, the GIF
     * plays again.
     */
    private var eventReceived = false

    internal var selfUser: User? = null
    internal var otherUser: User? = null
    private var chatDatabase: ChatDatabase? = null
    /**
     * True between onResume and onPause; message 4 opens the next screen only while this is true
     * and finishes the activity otherwise.
     */
    private var resumed = false
    /**
     * Holds the match, user, config and save subscriptions; onDestroy clears it so their callbacks
     * stop.
     */
    private val compositeDisposable = CompositeDisposable()

    // Reuses the cached client for the base URL, or builds and caches a new one.
    private val groupApi: GroupChatApi = run {
        // No extra interceptors are passed when a new client has to be built.
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        var entry = ApiClient.clients[baseUrl]
        if (entry == null) {
            val client = ApiClient.createClient(*interceptors)
            val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
                    .addConverterFactory(com.iqiyi.converter.gson.GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                    .addCallAdapterFactory(com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory.create())
                    .build()
            entry = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = entry
        }
        Logger.log("okhttp_create", "create: " + baseUrl + "  httpClientSize = " + ApiClient.clients.size)
        entry.second.create(GroupChatApi::class.java)
    }

    /**
     * Same lookup as groupApi. Property initializers run in declaration order, so when no entry
     * exists, groupApi creates and caches it and this initializer finds it.
     */
    private val loginApi: ColaApi = run {
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        var entry = ApiClient.clients[baseUrl]
        if (entry == null) {
            val client = ApiClient.createClient(*interceptors)
            val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
                    .addConverterFactory(com.iqiyi.converter.gson.GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                    .addCallAdapterFactory(com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory.create())
                    .build()
            entry = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = entry
        }
        Logger.log("okhttp_create", "create: " + baseUrl + "  httpClientSize = " + ApiClient.clients.size)
        entry.second.create(ColaApi::class.java)
    }

    companion object {
        /**
         * Starts the screen with no extras; match data reaches it only through EventBus.
         */
        fun start(activity: FragmentActivity) {
            ActivityCompat.startActivity(activity, Intent(activity, FindPeopleActivity::class.java), null)
        }
    }

    /**
     * Filled by readScreenSize in onCreate before any layout method reads it; a null falls back to
     * 0 in the size math.
     */
    private var screenWidth: Int? =0
    private var screenHeight: Int? =0
    private fun readScreenSize() {
        val dm = resources.getDisplayMetrics()
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels
    }

    private fun addFullGif() {
        // Height keeps a 1368:750 ratio to the width using integer math, so a 1080 px wide screen
        // gives 1368*1080/750 = 1969 px.
        val hei = 1368 * (screenWidth?:0) / 750
        fullGif = ImageView(this)
        val layoutParams = RelativeLayout.LayoutParams(screenWidth?:0, hei)
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        fullGif?.layoutParams = layoutParams;
        rootLayout?.addView(fullGif)
    }

    private fun addSmallGif() {
        // Fixed at 350 dp tall and 98 dp above the bottom; it starts GONE until showGifState(0)
        // shows it.
        val hei = dpToPx(350f)
        smallGif = ImageView(this)
        val layoutParams = RelativeLayout.LayoutParams(screenWidth?:0, hei)
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.bottomMargin = dpToPx(98f)
        smallGif?.layoutParams = layoutParams
        smallGif?.visibility = View.GONE
        rootLayout?.addView(smallGif)
    }

    private fun layoutMyselfIcon() {
        // The square side is 180/750 of the width, so a 1080 px screen gives 259 px.
        val hei = 180 * (screenWidth?:0) / 750
        val layoutParams = RelativeLayout.LayoutParams(hei, hei)
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.bottomMargin = dpToPx(105f)
        myselfIcon?.layoutParams = layoutParams
    }

    private fun layoutOtherIcon() {
        val hei = 180 * (screenWidth?:0) / 750
        val layoutParams = RelativeLayout.LayoutParams(hei, hei)
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        // Offset from the top by 394/750 of the width, which is 567 px on a 1080 px screen, so it
        // scales with the width like the full-screen GIF.
        layoutParams.topMargin = 394*(screenWidth?:0)/750
        otherIcon?.layoutParams = layoutParams
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Applies only on API 26 exactly, and runs before super.onCreate so the orientation is
        // already cleared when the base class handles creation.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            unlockOrientation()
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.find_people_layout)
        readScreenSize()
        bindViews()
        // Screen set-up is deferred to the first onResume instead of running here.
        firstResume = true
        // Registered before any match request is sent, so a FindPeopleResult posted later reaches
        // onReceiveEvent.
        EventBus.getDefault().register(this)
        // Created here on the main thread, so its messages are handled on the main looper.
        handler = MessageHandler(this)
        eventReceived = false
        resumed = false
    }

    private fun unlockOrientation() {
        try {
            // Reads the private activity info field by reflection and sets its orientation to
            // unspecified; any failure is printed and creation continues.
            val field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            val activityInfo = field.get(this) as ActivityInfo
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            field.isAccessible = false
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The order matters. The views must be added before showGifState(0) loads into smallGif and
     * fullGif through non-null assertions, and the user and match requests start only once the
     * views exist.
     */
    private fun setupViews() {
        addFullGif()
        addSmallGif()
        layoutMyselfIcon()
        layoutOtherIcon()
        showGifState(0)
        loadSelfUser()
        requestMatch()
    }

    private fun prepareEntrance() {
        // Kept hidden until the reveal runs, so the screen is not drawn before it is positioned.
        rootView?.visibility  = View.INVISIBLE
        val ob = rootView?.viewTreeObserver
        if (ob != null && ob.isAlive) {
            layoutHelper = ViewReveal(rootView as View)
            // Runs on the first global layout only. The listener removes itself, starts the reveal
            // centered at half the screen width and 291 dp down, and waits 500 ms before set-up.
            ob.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    layoutHelper?.reveal((screenWidth?:0)/2, this@FindPeopleActivity.dpToPx(291f))
                    rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    mainHandler().postDelayed(object : Runnable {
                        override fun run() {
                            setupViews()
                        }
                    }, 500)
                }
            })
        }else {
            // Without a live observer there is no reveal: the root is shown and set-up runs at
            // once.
            rootView?.visibility  = View.VISIBLE
            setupViews()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed so the user cannot leave mid-match; other keys get the default
        // handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)

    }

    private var layoutHelper: ViewReveal? =null

    private var firstResume = true
    override fun onResume() {
        super.onResume()
        // prepareEntrance runs once per instance; later resumes only update the resumed flag.
        if(firstResume) {
            firstResume = false
            prepareEntrance()
        }
        resumed = true
    }

    override fun onPause() {
        resumed=false
        super.onPause()
    }

    private fun bindViews() {
        rootLayout = findViewById(R.id.root_layout)
        rootView = findViewById(R.id.root_view)
        myselfIcon = findViewById(R.id.myself_icon)
        otherIcon = findViewById(R.id.other_icon)
    }

    private fun requestMatch() {
        // A successful request only starts an 8-second limit (message 3); the match itself arrives
        // separately as a FindPeopleResult event.
        compositeDisposable.add(groupApi.findStranger().toResult().subscribe(
                object : Consumer<Any> {
                    override fun accept(result: Any) {
                        val msg = Message.obtain()
                        msg.what = 3
                        handler?.sendMessageDelayed(msg, 8 * 1000)
                    }
                },
                object : Consumer<Throwable> {
                    // On failure the error text is shown, and message 2 finishes the screen 3.5 s
                    // later.
                    override fun accept(throwable: Throwable) {
                        Toast.makeText(this@FindPeopleActivity, throwable.message, Toast.LENGTH_LONG).show()
                        val msg = Message.obtain()
                        msg.what = 2
                        handler?.sendMessageDelayed(msg, 3500)
                    }
                }
        ))
    }

    private fun fetchMatchedUser() {
        // Cancels the no-match limit, because a match is now known.
        handler?.removeMessages(3)
        showGifState(1)
        // colaId is passed as a string. On success the user is stored and saved locally, and
        // message 4 is scheduled three seconds later.
        compositeDisposable.add(loginApi.getUserInfo(matchEvent?.colaId.toString()).toResult().subscribe(
                object : Consumer<User> {
                    override fun accept(user: User) {
                        saveUser(user)
                        otherUser = user
                        val msg = Message.obtain()
                        msg.what = 4
                        handler?.sendMessageDelayed(msg, 3 * 1000)
                    }
                }, FindErrorConsumer))
    }

    private fun showGifState(status: Int) {
        // 0 is the searching state and 1 the matched state; other values do nothing.
        when (status) {
            0 -> {
                smallGif?.visibility =View.VISIBLE
                myselfIcon?.visibility =View.VISIBLE
                // smallGif loops the searching GIF on its own, while playRudongGif drives the
                // timed loop on fullGif.
                GlideApp.with(this).asGif().load(R.drawable.findpeople_bo)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(smallGif!!)
                playRudongGif()
            }
            1 -> {
                smallGif?.visibility =View.GONE
                // Replaces whatever fullGif shows with the burst GIF played once; when it is
                // ready, message 6 reveals the matched avatar 2200 ms later.
                GlideApp.with(this).asGif()
                        .load(R.drawable.findpeople_baopo)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .listener(object : RequestListener<GifDrawable> {
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
                                // Returning false leaves the failure to Glide's normal handling of
                                // the target.
                                return false
                            }

                            override fun onResourceReady(resource: GifDrawable, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                if (resource is GifDrawable) {
                                    resource.setLoopCount(1)
                                    resource.start()
                                }
                                val msg = Message.obtain()
                                msg.what = 6
                                handler?.sendMessageDelayed(msg, 2200)
                                // Returning false lets Glide still put the drawable into fullGif.
                                return false
                            }
                        }).into(fullGif!!)
            }
        }
    }

    /**
     * Called again by message 5 each time no match has arrived, so the GIF replays until the event
     * arrives or the activity finishes.
     */
    private fun playRudongGif() {
        GlideApp.with(this).asGif()
                .load(R.drawable.findpeople_rudong)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .listener(object : RequestListener<GifDrawable> {
                    override fun onResourceReady(resource: GifDrawable, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        // Reads the frame delays from Glide's internal decoder so the next step
                        // starts once a single loop of the animation has played.
                        val gifStateField = GifDrawable::class.java.getDeclaredField("state")
                        gifStateField.isAccessible = true
                        val gifFrameLoaderField = Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable\$GifState")
                                .getDeclaredField("frameLoader")
                        gifFrameLoaderField.isAccessible = true
                        val gifDecoderField = Class.forName("com.bumptech.glide.load.resource.gif.GifFrameLoader")
                                .getDeclaredField("gifDecoder")
                        gifDecoderField.isAccessible = true
                        val gifDecoderClass = Class.forName("com.bumptech.glide.gifdecoder.GifDecoder")
                        val gifDecoder = gifDecoderField.get(gifFrameLoaderField.get(gifStateField.get(resource)))
                        val getDelayMethod = gifDecoderClass.getDeclaredMethod("getDelay", Int::class.javaPrimitiveType)
                        getDelayMethod.isAccessible = true
                        // One loop per load, so each message 5 matches one pass of the animation.
                        resource.setLoopCount(1)
                        var duration = 0
                        // Sums the delay of every frame. Frames of 40, 40 and 120 ms give 200, so
                        // message 5 fires 200 ms after the GIF is ready.
                        for (i in 0 until resource.frameCount) {
                            duration += getDelayMethod.invoke(gifDecoder, i) as Int
                        }
                        val msg = Message.obtain()
                        msg.what = 5
                        handler?.sendMessageDelayed(msg, duration.toLong())
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
                        return false
                    }
                }).into(fullGif!!)
    }

    private fun loadSelfUser() {
        // Requires the application object to be a QYGameApp; the cast throws otherwise.
        val loginSource = (applicationContext as QYGameApp).loginSource
        compositeDisposable.add(loginSource.getUser().subscribe(
                object : Consumer<User> {
                    override fun accept(user: User) {
                        // selfUser is later handed to the chat screen, and the database opened
                        // here, keyed by the app context and this user's id, is the one saveUser
                        // writes to.
                        selfUser = user
                        chatDatabase = ChatDatabase.getInstance(Pair(applicationContext!!, user.colaId))
                        GlideApp.with(this@FindPeopleActivity)
                                .load(user.userIcon)
                                .placeholder(R.drawable.default_icon)
                                .into(myselfIcon!!)
                    }
                }, UserLoadErrorConsumer))
    }

    /**
     * Delivered on the main thread; the event is only stored here and is acted on at the next
     * message 5.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: FindPeopleResult) {
        this.matchEvent = event
        eventReceived = true
    }

    override fun finish() {
        // Drops all pending messages and nulls the handler, so no queued step runs after
        // finishing.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        EventBus.getDefault().unregister(this)
        super.finish()
    }


    /**
     * Holds the activity weakly; a message that arrives after the activity has been collected is
     * ignored.
     */
    private class MessageHandler(context: FindPeopleActivity) : Handler() {
        private var activityRef: WeakReference<FindPeopleActivity> = WeakReference(context)

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val activity = activityRef.get() ?: return
            when (msg?.what) {
                // Message 2 finishes the screen; it ends both the error path and the no-match
                // path.
                2 -> activity.finish()
                // No match within 8 s: shows the retry hint, then finishes 3.5 s later through
                // message 2.
                3 -> {
                    Toast.makeText(activity, activity.getString(R.string.find_again), Toast.LENGTH_LONG).show()
                    val msg = Message.obtain()
                    msg.what = 2
                    activity.handler?.sendMessageDelayed(msg, 3500)
                }
                5 -> if (activity.eventReceived) {
                    // Clears any other queued message 5 before moving to the matched state.
                    activity.handler?.removeMessages(5)
                    activity.fetchMatchedUser()
                } else {
                    activity.playRudongGif();
                }
                // Sent 3 s after the matched user loads; the app config then chooses the next
                // screen in LoginCheckConsumer, and config errors go to ErrorIgnoreConsumer.
                4 -> if (activity.resumed) {
                    val loginSource = (activity.applicationContext as QYGameApp).loginSource
                    val disposable = loginSource.getAppConfig().subscribe(LoginCheckConsumer(activity), ErrorIgnoreConsumer)
                    activity.compositeDisposable.add(disposable)
                } else {
                    activity.finish()
                }
                6 -> {
                    // Shows the matched avatar from the event icon and scales it from 0 to 1 on
                    // both axes over 400 ms, slowing toward the end.
                    activity.otherIcon?.visibility = View.VISIBLE
                    GlideApp.with(activity).load(activity.matchEvent?.icon)
                            .placeholder(R.drawable.default_icon)
                            .into(activity.otherIcon!!)
                    val set = AnimatorSet()
                    val animatorX = ObjectAnimator.ofFloat(activity.otherIcon!!, "scaleX", 0f, 1f)
                    val animatorY = ObjectAnimator.ofFloat(activity.otherIcon!!, "scaleY", 0f, 1f)
                    set.setDuration(400)
                    set.setInterpolator(DecelerateInterpolator())
                    set.play(animatorX).with(animatorY)
                    set.start()
                }
            }
        }
    }


    override fun onDestroy() {
        // Stops pending Rx callbacks before the handler is cleared and the bus is unregistered.
        compositeDisposable.clear()
        handler?.removeCallbacksAndMessages(null)
        handler = null
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun saveUser(user: User) {
        // Runs on an io thread. It looks up an existing row for the user id, then updates it if
        // the ids match, or inserts a new row stamped with a creation time.
        val disposable = Single.just(user)
                .subscribeOn(Schedulers.io())
                .map(object : Function<User, Unit> {
                    override fun apply(user: User): Unit? {
                        var chatRoomUser: ChatRoomUser? = null
                        // Without a database or DAO the lookup is skipped, and the record is
                        // treated as new.
                        if (chatDatabase != null && chatDatabase?.chatRoomUserDao != null) {
                            chatRoomUser = chatDatabase?.chatRoomUserDao?.findByUserId(user.colaId?.toLong()!!)
                        }

                        val newRecord = persistUser(ChatRoomUser(), user)
                        // The match compares the stored numeric id, as text, with the user's
                        // colaId string.
                        if (chatRoomUser != null && chatRoomUser.userId.toString() == user.colaId) {
                            val dao = chatDatabase?.chatRoomUserDao ?: return null
                            dao.update(newRecord)
                        } else {
                            newRecord.createTime = System.currentTimeMillis()
                            val dao = chatDatabase?.chatRoomUserDao ?: return null
                            dao.insert(newRecord)
                        }
                        return Unit
                    }
                }).subscribe(SaveSuccessConsumer, SaveErrorConsumer)

        compositeDisposable.add(disposable)

    }

    private fun persistUser(chatRoomUser: ChatRoomUser, user: User): ChatRoomUser {
        // colaId is parsed to a Long, so a non-numeric id throws.
        chatRoomUser.userId = user.colaId.toLong()
        chatRoomUser.nickName = user.nickName
        chatRoomUser.userIcon = user.userIcon
        // updateTime is always set to now; createTime is set only on the insert path in saveUser.
        chatRoomUser.updateTime = System.currentTimeMillis()
        chatRoomUser.lastOnlineTime = user.lastOnlineTime
        chatRoomUser.sex = user.sex
        // Online only when the server value is exactly 1.
        chatRoomUser.isOnline = user.online == 1L
        return chatRoomUser
    }

}
