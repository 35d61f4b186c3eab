/*
 * Shows the scrolling danmu surface on the income-call tab and handles sending danmu, finding
 * people and tapping danmu. After the view's first layout, loadDanmuBackground loads the
 * background bitmaps and icons, installs the surface's touch handler, and calls fetchDanmuModels.
 * fetchDanmuModels gets the danmu list over Retrofit and hands it to setupDanmuDrawer, whose
 * completion listener fetches again, so the surface keeps cycling batches. EventBus events add
 * single text or audio danmu, reusing the bitmaps stored by loadDanmuBackground. Subscriptions
 * tied to the attach period go in compositeDisposable, and those tied to the view go in
 * viewDisposable.
 */
package com.iqiyi.cola.main

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.GsonBuilder
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseFragment
import com.iqiyi.cola.chatsdk.source.RoomCategory
import com.iqiyi.cola.danmu.AddAudioDanmuEvent
import com.iqiyi.cola.danmu.AddTextDanmuEvent
import com.iqiyi.cola.danmu.AudioDanmu
import com.iqiyi.cola.danmu.DanmuApi
import com.iqiyi.cola.danmu.DanmuApiModel
import com.iqiyi.cola.danmu.DanmuEmitter
import com.iqiyi.cola.danmu.FpsFrameCallback
import com.iqiyi.cola.danmu.GlideUtil
import com.iqiyi.cola.danmu.TextDanmu
import io.reactivex.rxkotlin.addTo
import com.iqiyi.cola.util.mainHandler
import com.iqiyi.cola.ext.runWhenAlive
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.models.User
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.util2.LoginManager
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.createClient
import com.iqiyi.net.requestCache
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.in_come_call_tab_layout.*
import okhttp3.Interceptor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Retrofit

class IncomeCallFragment : BaseFragment() {

    companion object {

    }

    /**
     * Created in onAttach and disposed in onDetach, so it is replaced on every attach. It is
     * lateinit, so it must not be touched before onAttach. It holds the user-icon query started in
     * onViewCreated.
     */
    private lateinit var compositeDisposable:CompositeDisposable

    /**
     * Holds the subscriptions for the background load and the danmu fetches. onDestroyView clears
     * it rather than disposing it, so it can take new subscriptions when the view is created
     * again.
     */
    private val viewDisposable = CompositeDisposable()

    private var rootView: View? = null

    /**
     * Last non-empty list returned by the danmu API. When a fetch fails, this list is drawn again;
     * while it is still null, a failed fetch is retried after five seconds.
     */
    private var cachedDanmuModels: Array<DanmuApiModel>? = null

    /**
     * Set together with secondBitmap once GlideUtil has loaded. Until then the EventBus handlers
     * drop incoming danmu events, because they need these bitmaps.
     */
    private var firstBitmap: Bitmap? = null

    private var secondBitmap: Bitmap? = null

    /**
     * Posted to the Choreographer in onViewCreated. onDestroyView removes it and detaches it from
     * its view.
     */
    private var danmuFrameCallback: FpsFrameCallback? = null

    /**
     * Set from the "keyDialog" argument; when true, onViewCreated opens the send dialog
     * automatically.
     */
    private var isDialog = false

    /**
     * Together with onResume, decides when the type "22" pingback is sent. Whichever of onResume
     * or setUserVisibleHint(true) happens second sends it.
     */
    private var userVisibleHint: Boolean = false
    private var onResume: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle or a missing key both give false.
        isDialog = arguments?.getBoolean("keyDialog", false)?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.in_come_call_tab_layout, container, false)
        rootView?.run {
            findViewById<ImageView>(R.id.find_people)?.setOnClickListener {
                // With no network, only a toast is shown, and neither the pingback nor any
                // navigation happens.
                if (LoginManager.isNetworkAvailable(this@IncomeCallFragment.context!!)) {
                    com.iqiyi.cola.pingback.PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "20", map = mapOf(
                            Pair("rpage", "colaindex"),
                            Pair("block", "colaindex_barrage"),
                            Pair("position", "0"),
                            Pair("rseat", "findfriend"),
                            Pair("t", "20")
                    )))
                    // Logged-in users go to FindPeopleActivity; otherwise
                    // PassportFacade.initWithContext is called with the activity instead.
                    if (PassportFacade.isLoggedIn()) {
                        FindPeopleActivity.start(activity!!)
                    } else {
                        PassportFacade.initWithContext(activity)
                    }
                } else {
                    Toast.makeText(this@IncomeCallFragment.context, getString(R.string.no_net), Toast.LENGTH_LONG).show()
                }
            }
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        onResume = true
        // Relies on the synthetic danmuSV view, so this runs only while the view exists. onPause
        // sets this flag to true and onResume sets it back to false.
        danmuSV.danmuDrawer.isScrolling = false
        // Sends the pingback only if the fragment was already marked visible; if it was not,
        // setUserVisibleHint sends it when visibility arrives.
        if (userVisibleHint) {
            com.iqiyi.cola.pingback.PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "22", map = mapOf(
                    "rpage" to "colabarrage",
                    "t" to "22"
            )))
        }
    }

    override fun onPause() {
        super.onPause()
        onResume = false
        // The same flag is set to true while the audio danmu dialog is open.
        danmuSV.danmuDrawer.isScrolling = true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        //判断fragment是否可见的标志
        userVisibleHint = isVisibleToUser
        if (userVisibleHint) {
            // Sends the pingback only if onResume has already run. This pairs with the check in
            // onResume so that a single resume-plus-visible pair sends it once.
            if (onResume) {
                com.iqiyi.cola.pingback.PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "22", map = mapOf(
                        "rpage" to "colabarrage",
                        "t" to "22"
                )))
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A disposed CompositeDisposable disposes anything added to it later, so each attach needs
        // a new one.
        compositeDisposable = CompositeDisposable()
        // Registration lasts from attach to detach, longer than the view. This is why the event
        // handlers check context and the stored bitmaps before doing anything.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        compositeDisposable.dispose()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes the current subscriptions but keeps the container usable for the next
        // view.
        viewDisposable.clear()
        // Stops the per-frame callback and drops its reference to danmuSV, so the destroyed view
        // is not driven or retained.
        danmuFrameCallback?.run {
            Choreographer.getInstance().removeFrameCallback(this)
            setView(null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The callback receives the surface and the current nanoTime as its start time.
        danmuFrameCallback = FpsFrameCallback(danmuSV, System.nanoTime())
        Choreographer.getInstance().postFrameCallback(danmuFrameCallback)

        // danmuSV has zero width and height before layout, and setupDanmuDrawer reads both. So
        // loading waits for the first global layout, and the listener removes itself so the load
        // runs once per view.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)

                loadDanmuBackground()
            }
        })

        back.setOnClickListener {
            activity?.finish()
        }

        // Only changes the pressed look of the send button. Both ACTION_UP and ACTION_CANCEL
        // restore the normal look.
        sendDanmuRL.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {

                MotionEvent.ACTION_DOWN -> {
                    iconICV.alpha = 0.7f
                    sendDanmuRL.setBackgroundResource(R.drawable.background_fff0f4_radius_27dp)
                }

                MotionEvent.ACTION_UP -> {
                    iconICV.alpha = 1f
                    sendDanmuRL.setBackgroundResource(R.drawable.background_ffffff_radius_27dp)
                }

                MotionEvent.ACTION_CANCEL -> {
                    iconICV.alpha = 1f
                    sendDanmuRL.setBackgroundResource(R.drawable.background_ffffff_radius_27dp)
                }
            }

            // Returning false leaves the event unconsumed, so the click listener below still
            // fires.
            return@setOnTouchListener false
        }

        sendDanmuRL.setOnClickListener {
            com.iqiyi.cola.pingback.PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "20", map = mapOf(
                    "rpage" to "colaindex",
                    "block" to "colaindex_barrage",
                    "position" to "0",
                    "rseat" to "sendone"
            )))

            if (PassportFacade.isLoggedIn()) {
                // The empty source marks the plain send button; the helper icon on the surface
                // uses "helper" instead.
                SendDanmuDialogFragment.setSource("")
                val sendDanmuDialogFragment = SendDanmuDialogFragment()
                sendDanmuDialogFragment.showAllowingStateLoss(activity?.supportFragmentManager, "SendDanmuDialogFragment")
            } else {
                PassportFacade.initWithContext(activity)
            }
        }

        //用户信息
        (activity?.applicationContext as QYGameApp).loginSource.queryUserInfo2()
                .subscribe({ user ->
                    activity?.let {
                        // Errors from the user query are ignored, and Glide shows default_icon as
                        // both placeholder and error image.
                        GlideApp.with(it)
                                .load(user.userIcon)
                                .placeholder(R.drawable.default_icon)
                                .error(R.drawable.default_icon)
                                .into(iconICV)
                    }
                }, {
                })
                .addTo(compositeDisposable)

        if (isDialog) {
            // Reset first so that a later onViewCreated on this same instance does not open the
            // dialog again.
            isDialog = false
            // The 500 ms delay lets the new view settle before the click is simulated. The click
            // runs the same pingback and login check as a user tap.
            mainHandler().postDelayed({
                sendDanmuRL.performClick()
            }, 500)
        }
    }

    /**
     * GlideUtil gives a nested pair: first holds the two bitmaps used to build danmu, and second
     * holds the background and call-helper icons for the surface. Any load error is shown as a
     * toast with its message.
     */
    private fun loadDanmuBackground() {
        GlideUtil.load(context!!)
                .subscribe({ drawables ->
                    danmuSV.setBackgroundIcon(drawables.second.first)
                    danmuSV.setCallHelperIcon(drawables.second.second)

                    // Installed only after the icons load, so taps before then do nothing here.
                    danmuSV.setOnTouchListener { _, event ->
                        val touchedDanmu = danmuSV.danmuDrawer.findTouchedDanmu(danmuSV.danmuList, event)
                        touchedDanmu?.run {
                            when (this) {
                                is TextDanmu -> {
                                    com.iqiyi.cola.pingback.PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "20", map = mapOf(
                                            "rpage" to "colaindex",
                                            "block" to "colaindex_barrage",
                                            "position" to "0",
                                            "rseat" to "words"
                                    )))
                                    // Bold text danmu send the pingback but open nothing.
                                    if (isBold) {
                                        //ignore
                                    } else {
                                        if (PassportFacade.isLoggedIn()) {
                                            (activity?.applicationContext as QYGameApp).loginSource.queryUserInfo2()
                                                    .subscribe({ user ->
                                                        val bundle = Bundle()
                                                        // The chat partner is built from the danmu's sender
                                                        // fields. colaId comes from senderId, and passportId
                                                        // comes from originalNickName as given.
                                                        bundle.putParcelable("userInfoOpp", User(
                                                                colaId = senderId.toString(),
                                                                passportId = originalNickName,
                                                                nickName = nickName
                                                        ))
                                                        bundle.putInt("chatType", 0)
                                                        bundle.putParcelable("currentUserInfo", user)
                                                        bundle.putSerializable("sourceType", RoomCategory.DANMU)
                                                        val intent = Intent(context, ChatActivity::class.java)
                                                        intent.putExtras(bundle)
                                                        startActivity(intent)
                                                    }, {
                                                    })
                                        } else {
                                            PassportFacade.initWithContext(activity)
                                        }
                                    }
                                }
                                is AudioDanmu -> {
                                    com.iqiyi.cola.pingback.PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "20", map = mapOf(
                                            "rpage" to "colaindex",
                                            "block" to "colaindex_barrage",
                                            "position" to "0",
                                            "rseat" to "voice"
                                    )))
                                    // Set to true while the audio dialog is open. The callback
                                    // passed to setData sets it back to false.
                                    danmuSV.danmuDrawer.isScrolling = true
                                    val danmuAudioDialog = DanmuAudioDialog()
                                    danmuAudioDialog.setData(this, {
                                        danmuSV.danmuDrawer.isScrolling = false
                                    })
                                    // The timestamp makes each dialog tag unique, so repeated taps
                                    // each show a dialog.
                                    danmuAudioDialog.showAllowingStateLoss(activity?.supportFragmentManager, "DanmuAudioDialogFragment" + System.currentTimeMillis())
                                }
                                // Plain danmu carry no action.
                                else -> {
                                }
                            }
                        }

                        // Checked independently of the danmu hit above, so one touch can trigger
                        // both a danmu action and the helper.
                        if (danmuSV.danmuDrawer.isIntroTouched(event)) {
                            com.iqiyi.cola.pingback.PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "20", map = mapOf(
                                    "rpage" to "colaindex",
                                    "block" to "colaindex_barrage",
                                    "position" to "0",
                                    "rseat" to "helper"
                            )))

                            if (PassportFacade.isLoggedIn()) {
                                SendDanmuDialogFragment.setSource("helper")
                                val sendDanmuDialogFragment = SendDanmuDialogFragment()
                                sendDanmuDialogFragment.showAllowingStateLoss(activity?.supportFragmentManager, "SendDanmuDialogFragment")
                            } else {
                                PassportFacade.initWithContext(activity)
                            }
                        }

                        // Not consuming the event lets the surface keep receiving later touches.
                        return@setOnTouchListener false
                    }

                    // Stored so the EventBus handlers can build single danmu with the same
                    // bitmaps.
                    firstBitmap = drawables.first.first
                    secondBitmap = drawables.first.second

                    fetchDanmuModels(drawables.first.first, drawables.first.second)
                }, { e ->
                    Toast.makeText(context, e.message, Toast.LENGTH_LONG)
                            .show()
                })
                .addTo(viewDisposable)

    }

    /**
     * One Retrofit instance is reused per base URL through the shared requestCache map. A new
     * client is built only on the first request for that URL.
     */
    private fun fetchDanmuModels(originalBitmap: Bitmap, avatarBitmap: Bitmap) {
        // Reuse the cached client for the base url, or build and cache a new one
        val interceptors = emptyArray<Interceptor>()
        // requestCache is keyed by base URL, so a change to ApiConfig.baseUrl leads to a separate
        // client being built and cached.
        val baseUrl = ApiConfig.baseUrl
        var clientPair = requestCache[baseUrl]
        if (clientPair == null) {
            // An empty interceptor array is spread into createClient.
            val client = createClient(*interceptors)
            // The Gson converter registers BooleanAdapter for primitive boolean fields. Calls are
            // adapted to Rx through RxCallAdapterFactory.
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanAdapter())
                            .create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            clientPair = Pair(client, retrofit)
            requestCache[baseUrl] = clientPair
        }
        // Logs the base URL and how many clients are cached so far.
        Logger.instance.debug("okhttp_create", "create: $baseUrl  httpClientSize = ${requestCache.size}")

        // A new DanmuApi proxy is created on every fetch, while the Retrofit instance underneath
        // is the cached one.
        clientPair.second.create(DanmuApi::class.java)
                .getBarrageList()
                .toResult(true)
                .subscribe({ danmuModels ->
                    if (danmuModels.isEmpty()) return@subscribe

                    // Cached before the user query, so the failure branch below can reuse it.
                    cachedDanmuModels = danmuModels
                    (activity?.applicationContext as QYGameApp).loginSource.queryUserInfo2()
                            .subscribe({ user ->
                                cachedDanmuModels?.let { models ->
                                    setupDanmuDrawer(user, models, originalBitmap, avatarBitmap)
                                }

                                Logger.instance.debug("IncomeCallFragment", "已登陆，使用API弹幕数据")
                            }, {
                                // If the user query fails, the danmu are still drawn, for a
                                // placeholder user with colaId "-1". The log line records which
                                // path was taken.
                                cachedDanmuModels?.let { models ->
                                    setupDanmuDrawer(com.iqiyi.cola.models.User(colaId = "-1"), models, originalBitmap, avatarBitmap)
                                }

                                Logger.instance.debug("IncomeCallFragment", "未登陆，使用API弹幕数据")
                            })
                            .addTo(viewDisposable)
                }, {
                    // On a failed fetch, the cached list is drawn again. The user lookup follows
                    // the same logged-in or placeholder split as the success path.
                    if (cachedDanmuModels != null) {
                        (activity?.applicationContext as QYGameApp).loginSource.queryUserInfo2()
                                .subscribe({ user ->
                                    setupDanmuDrawer(user, cachedDanmuModels!!, originalBitmap, avatarBitmap)

                                    Logger.instance.debug("IncomeCallFragment", "已登陆，使用缓存弹幕数据")
                                }, {
                                    setupDanmuDrawer(com.iqiyi.cola.models.User(colaId = "-1"), cachedDanmuModels!!, originalBitmap, avatarBitmap)

                                    Logger.instance.debug("IncomeCallFragment", "未登陆，使用缓存弹幕数据")
                                })
                                .addTo(viewDisposable)
                    } else {
                        // With nothing cached, the fetch is retried after 5000 ms. If the view is
                        // already gone, view is null and no retry is posted.
                        view?.postDelayed({
                            fetchDanmuModels(originalBitmap, avatarBitmap)

                            Logger.instance.debug("IncomeCallFragment", "尝试获取首批弹幕数据")
                        }, 5000)
                    }
                })
                .addTo(viewDisposable)
    }

    private fun setupDanmuDrawer(user: com.iqiyi.cola.models.User, danmuModels: Array<DanmuApiModel>, originalBitmap: Bitmap, avatarBitmap: Bitmap) {
        // Both the drawer and DanmuEmitter take the current surface size, which is non-zero only
        // because loading waited for layout.
        danmuSV.danmuDrawer.updateLayout(danmuSV.width)
        com.iqiyi.cola.danmu.DanmuEmitter.updateLayout(danmuSV.width, danmuSV.height)

        // Builds the rows for the whole batch from the user, the models and both bitmaps.
        val danmuRows = com.iqiyi.cola.danmu.DanmuEmitter.createDanmuRows(user, danmuModels, originalBitmap, avatarBitmap)

        danmuSV.addDanmus(danmuRows)

        // When the batch finishes, the next fetch is started, which closes the fetch, draw and
        // fetch loop. runWhenAlive gates the call.
        danmuSV.setOnCompleteListener {
            runWhenAlive {
                fetchDanmuModels(originalBitmap, avatarBitmap)
            }
        }
    }

    /**
     * Delivered on the main thread, so the Glide calls and surface updates below run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddTextDanmuEvent(addTextDanmuEvent: AddTextDanmuEvent) {
        // Without a context, the event is dropped before any query starts.
        context?.let { context ->
            (activity?.applicationContext as QYGameApp).loginSource.queryUserInfo2()
                    .subscribe({ user ->
                        firstBitmap?.let { first ->
                            val textDanmu = com.iqiyi.cola.danmu.DanmuEmitter.createTextDanmu(user, first, addTextDanmuEvent.text)
                            // The icon loads asynchronously with a circle crop, and the danmu is
                            // added right away. The danmu first appears without the sender's icon,
                            // which is set once Glide delivers it.
                            GlideApp.with(context)
                                    .load(user.userIcon)
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(object : SimpleTarget<Drawable>() {
                                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                            // Assumes Glide delivered a BitmapDrawable; the cast
                                            // throws for any other drawable type.
                                            val userIconBitmap = (resource as BitmapDrawable).bitmap
                                            textDanmu.icon = userIconBitmap
                                        }
                                    })

                            // Uses a safe call here, unlike the audio handler below.
                            danmuSV?.addDanmu(textDanmu)
                        }
                    }, {
                    })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddAudioDanmuEvent(addAudioDanmuEvent: AddAudioDanmuEvent) {
        // Same flow as the text handler, but the audio danmu needs both stored bitmaps plus the
        // recording's path and duration from the event.
        context?.let { context ->
            (activity?.applicationContext as QYGameApp).loginSource.queryUserInfo2()
                    .subscribe({ user ->
                        firstBitmap?.let { first ->
                            secondBitmap?.let { second ->
                                val audioDanmu = com.iqiyi.cola.danmu.DanmuEmitter.createAudioDanmu(user, first, second, addAudioDanmuEvent.path, addAudioDanmuEvent.duration)
                                GlideApp.with(context)
                                        .load(user.userIcon)
                                        .apply(RequestOptions.circleCropTransform())
                                        .into(object : SimpleTarget<Drawable>() {
                                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                                // Same BitmapDrawable assumption as in the text
                                                // handler.
                                                val userIconBitmap = (resource as BitmapDrawable).bitmap
                                                audioDanmu.icon = userIconBitmap
                                            }
                                        })

                                // Added before the icon arrives; the icon appears once
                                // onResourceReady sets it.
                                danmuSV.addDanmu(audioDanmu)
                            }
                        }
                    }, {
                    })
        }
    }
}
