/*
 * Shows a dialog for one VIP lottery, chosen by vipId: it asks the server to join that lottery,
 * then draws one of eight views depending on the response or the error. onViewCreated renders
 * LOADING and sends the first joinLottery request, and each success callback stores the response
 * in detail before calling renderStatus, which swaps the old view in holderFL for a newly inflated
 * one. The countdown views reload the status once the draw time passes, and the retry, join and
 * result buttons send the same request again, so renderStatus is reentered from its own callbacks.
 * The four disposables are shared fields: renderStatus disposes three of them on every render and
 * onDestroyView disposes all four.
 */
package com.iqiyi.cola.vip

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.GsonBuilder
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.game.servertime.ServerTimeManager
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.main.ActiveInsufficientDialogFragment
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.vip.model.JoinLotteryVipResponse
import com.iqiyi.cola.vip.model.UserWinner
import com.iqiyi.dialog.BaseDialogFragment
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.ApiException
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.ErrorCode
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import com.iqiyi.view.AutoPollRecyclerView
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import okhttp3.Interceptor
import retrofit2.Retrofit
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

/**
 * A dialog fragment whose content area is rebuilt by renderStatus each time the lottery state
 * changes; the close button and ribbon image live in the outer layout and survive those rebuilds.
 */
class VipStatusDialog : BaseDialogFragment() {

    /**
     * Each value selects one layout and one block of binding code in renderStatus; LOADING is also
     * what the dialog shows while any joinLottery request started through onViewCreated or a retry
     * view is in flight.
     */
    enum class Status {
        LOADING,
        NET_ERROR,
        TIMEOUT,
        SATISFY,
        UNSATISFY,
        WIN,
        NOT_WIN,
        MISS
    }

    /**
     * Stays -1 until setVipId is called or a saved state restores it; every request sends it
     * widened to Long.
     */
    private var vipId: Int = -1

    private var status: Status = Status.LOADING

    // Reuses the cached client and Retrofit instance for the base URL, creating them on first use.
    private val api: VipApi = run {
        // The array is empty, so the spread passes no interceptors to createClient when a new
        // client has to be built.
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // ApiClient.clients is a shared map keyed by base URL, so every caller using the same base
        // URL shares one client and Retrofit pair. This initializer runs when the fragment object
        // is constructed, before onCreate.
        var pair = ApiClient.clients[baseUrl]
        if (pair == null) {
            val client = ApiClient.createClient(*interceptors)
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            pair = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = pair
        }
        // Logs on every construction, whether the pair was reused or just created, together with
        // the number of cached clients.
        Logger.i("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        // Builds the VipApi proxy from the cached Retrofit instance; its methods are the only
        // network calls this dialog makes.
        pair.second.create(VipApi::class.java)
    }

    /**
     * The disposables below are owned by this dialog and disposed in onDestroyView.
     * renderStatus also disposes the countdown, the poll and the button clicks before it builds a
     * new view.
     */
    private var requestDisposable: Disposable? = null
    /**
     * Holds the latest joinLottery response; renderStatus reads every text, icon and winner list
     * from it, so each success callback assigns it before calling renderStatus. It is null until
     * the first response arrives.
     */
    private var detail: JoinLotteryVipResponse? = null

    /**
     * The countdown for SATISFY and UNSATISFY, or null when the response has no draw time.
     */
    private var countdownDisposable: Disposable? = null
    private var pollDisposable: Disposable? = null
    private var clickDisposable: Disposable? = null

    /**
     * Must be called before the dialog's view is created, because onViewCreated sends vipId in its
     * first request.
     */
    fun setVipId(vipId: Int) {
        this.vipId = vipId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated fragment starts with vipId at -1, so the value saved in onSaveInstanceState
        // is read back here; without a saved state the value set by setVipId is kept.
        savedInstanceState?.let { vipId = it.getInt("vip_id", vipId) }
        // setStyle has to run before the dialog is created, which is why it sits in onCreate
        // rather than in onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitle)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with the read in onCreate so the lottery id survives recreation of the fragment.
        outState.putInt("vip_id", vipId)
    }

    /**
     * The inflated root holds holderFL and ribbonIV, which renderStatus looks up on every render;
     * the non-null assertion throws if the layout has no closeIV.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.dialog_fragment_vip_status, container).apply {
        // dismissAllowingStateLoss dismisses even when the host state is already saved, where a
        // plain dismiss would throw.
        findViewById<View>(R.id.closeIV)!!.setOnClickListener { dismissAllowingStateLoss() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows the loading view before the request goes out; renderStatus needs the view, which
        // exists by the time onViewCreated runs.
        renderStatus(Status.LOADING)
        // The result of the request is mapped to a status. This same mapping is repeated in the
        // retry views, after the countdown and on the NOT_WIN button, so a change to it has to be
        // made in each copy.
        requestDisposable = api.joinLottery(vipId.toLong()).toResult(true)
                .subscribe(
                        {
                            detail = it
                            // resultShow 0 means the draw has not happened:
                            // lotteryCountDown.actionType 0 gives UNSATISFY, 1 gives SATISFY.
                            // resultShow 1 means a result exists: lotteryResult.actionType 0, 1
                            // and 2 give NOT_WIN, WIN and MISS. Any other value, or a null nested
                            // object, calls no render, so the current view stays.
                            if (it.resultShow == 0) {
                                if (it.lotteryCountDown?.actionType == 0) {
                                    renderStatus(Status.UNSATISFY)

                                } else if (it.lotteryCountDown?.actionType == 1) {
                                    renderStatus(Status.SATISFY)
                                }
                            } else if (it.resultShow == 1) {
                                if (it.lotteryResult?.actionType == 0) {
                                    renderStatus(Status.NOT_WIN)
                                } else if (it.lotteryResult?.actionType == 1) {
                                    renderStatus(Status.WIN)
                                } else if (it.lotteryResult?.actionType == 2) {
                                    renderStatus(Status.MISS)
                                }
                            }
                        },
                        {
                            // An ApiException whose code is the tokenEmpty code shows TIMEOUT;
                            // every other ApiException code, including profileUnedited, shows
                            // NET_ERROR.
                            if (it is ApiException) {
                                when (it.code) {
                                    ErrorCode.tokenEmpty.code -> renderStatus(Status.TIMEOUT)
                                    ErrorCode.profileUnedited.code -> renderStatus(Status.NET_ERROR)
                                    else -> renderStatus(Status.NET_ERROR)
                                }
                            }
                        }
                )
    }

    /**
     * The lint suppression covers the texts built by string templates, such as the join count and
     * the piece count with its x prefix.
     */
    @SuppressLint("SetTextI18n")
    fun renderStatus(status: Status) {
        // Returns at once when the view is gone, so a response that arrives after onDestroyView
        // draws nothing.
        val rootView = view ?: return
        // Without these disposals the previous countdown would keep writing digits and, on its
        // last tick, start another reload, and the previous click stream would still fire
        // joinLottery.
        countdownDisposable?.dispose()
        pollDisposable?.dispose()
        clickDisposable?.dispose()
        val inflater = LayoutInflater.from(rootView.context)
        // holderFL is the one container every status view is placed in; it is resolved again on
        // each call because the root may be a new view after recreation.
        val holder = rootView.findViewById<FrameLayout>(R.id.holderFL)
        // Every branch of the when below assigns this, and the countdown, poll and touch callbacks
        // capture it to reach the view built by this call.
        var first: View? = null
        when(status) {
            Status.LOADING -> {
                // The ribbon image is shown only for SATISFY and UNSATISFY; every other branch
                // hides it.
                rootView.findViewById<View>(R.id.ribbonIV)!!.visibility = View.GONE
                first = inflater.inflate(R.layout.dialog_fragment_vip_status_loading, holder, false)
                first!!.apply {
                    val imageView = findViewById<ImageView>(R.id.loadingIv)
                    // Glide plays the animated loading drawable into the image view for as long as
                    // the loading view is shown.
                    Glide.with(imageView).asGif().load(R.drawable.anim_loading).into(imageView)
                }
            }
            Status.NET_ERROR -> {
                rootView.findViewById<View>(R.id.ribbonIV)!!.visibility = View.GONE
                first = inflater.inflate(R.layout.dialog_fragment_vip_status_net_error, holder, false)
                first!!.apply {
                    // The whole error view acts as the retry button: a tap shows LOADING and sends
                    // the same request as onViewCreated, replacing requestDisposable.
                    setOnClickListener {
                        renderStatus(Status.LOADING)
                        requestDisposable = api.joinLottery(vipId.toLong()).toResult(true)
                                .subscribe(
                                        {
                                            detail = it
                                            if (it.resultShow == 0) {
                                                if (it.lotteryCountDown?.actionType == 0) {
                                                    renderStatus(Status.UNSATISFY)

                                                } else if (it.lotteryCountDown?.actionType == 1) {
                                                    renderStatus(Status.SATISFY)
                                                }
                                            } else if (it.resultShow == 1) {
                                                if (it.lotteryResult?.actionType == 0) {
                                                    renderStatus(Status.NOT_WIN)
                                                } else if (it.lotteryResult?.actionType == 1) {
                                                    renderStatus(Status.WIN)
                                                } else if (it.lotteryResult?.actionType == 2) {
                                                    renderStatus(Status.MISS)
                                                }
                                            }
                                        },
                                        {
                                            if (it is ApiException) {
                                                when (it.code) {
                                                    ErrorCode.tokenEmpty.code -> renderStatus(Status.TIMEOUT)
                                                    ErrorCode.profileUnedited.code -> renderStatus(Status.NET_ERROR)
                                                    else -> renderStatus(Status.NET_ERROR)
                                                }
                                            }
                                        }
                                )
                    }
                }
            }
            Status.TIMEOUT -> {
                rootView.findViewById<View>(R.id.ribbonIV)!!.visibility = View.GONE
                first = inflater.inflate(R.layout.dialog_fragment_vip_status_timeout, holder, false)
                first!!.apply {
                    // TIMEOUT retries exactly like NET_ERROR: a tap anywhere on the view shows
                    // LOADING and sends joinLottery again.
                    setOnClickListener {
                        renderStatus(Status.LOADING)
                        requestDisposable = api.joinLottery(vipId.toLong()).toResult(true)
                                .subscribe(
                                        {
                                            detail = it
                                            if (it.resultShow == 0) {
                                                if (it.lotteryCountDown?.actionType == 0) {
                                                    renderStatus(Status.UNSATISFY)

                                                } else if (it.lotteryCountDown?.actionType == 1) {
                                                    renderStatus(Status.SATISFY)
                                                }
                                            } else if (it.resultShow == 1) {
                                                if (it.lotteryResult?.actionType == 0) {
                                                    renderStatus(Status.NOT_WIN)
                                                } else if (it.lotteryResult?.actionType == 1) {
                                                    renderStatus(Status.WIN)
                                                } else if (it.lotteryResult?.actionType == 2) {
                                                    renderStatus(Status.MISS)
                                                }
                                            }
                                        },
                                        {
                                            if (it is ApiException) {
                                                when (it.code) {
                                                    ErrorCode.tokenEmpty.code -> renderStatus(Status.TIMEOUT)
                                                    ErrorCode.profileUnedited.code -> renderStatus(Status.NET_ERROR)
                                                    else -> renderStatus(Status.NET_ERROR)
                                                }
                                            }
                                        }
                                )
                    }
                }
            }
            Status.SATISFY -> {
                // SATISFY is the state where the user is already entered and waiting for the draw;
                // its data comes from detail.lotteryCountDown.
                rootView.findViewById<View>(R.id.ribbonIV)!!.visibility = View.VISIBLE
                first = inflater.inflate(R.layout.dialog_fragment_vip_status_satisfy, holder, false)
                first!!.apply {
                    findViewById<TextView>(R.id.title)!!.text = detail?.lotteryCountDown?.title
                    // The time left until the draw, measured against the server clock rather than
                    // the device clock; it is null when detail, the countdown or the draw time is
                    // null, and then no countdown starts.
                    val delta = detail?.lotteryCountDown?.lotteryDrawTime?.minus(ServerTimeManager.currentServerTime())
                    // The same asset font is applied to the three digit fields so the countdown
                    // renders in one typeface.
                    val font = Typeface.createFromAsset(this@VipStatusDialog.context?.assets, "fonts/DIN-Medium.otf")
                    findViewById<TextView>(R.id.hourTV)!!.typeface = font
                    findViewById<TextView>(R.id.minuteTV)!!.typeface = font
                    findViewById<TextView>(R.id.secondTV)!!.typeface = font
                    // Counts down once per second to the draw time, then reloads the status.
                    countdownDisposable = if (delta != null) {
                        // Whole seconds left, floored at one. For delta 3_725_400 this gives 3725
                        // ticks; for a delta under 1000 or a negative one it gives 1, so a single
                        // tick shows 00:00:01 and the reload follows.
                        val d = (delta / 1000L).coerceAtLeast(1L)
                        // Emits 0 through d-1, the first value at once and the rest one second
                        // apart. d is at least 1, so the last tick and its reload always come.
                        Observable
                                .intervalRange(0, d, 0, 1000L, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        {
                                            // Splits the seconds still left, d - it, into hours,
                                            // minutes and seconds. With d 3725 and it 0: 3725 %
                                            // 3600 is 125, so hours is 1, seconds 5 and minutes 2,
                                            // shown as 01:02:05; the next tick shows 01:02:04.
                                            val hours = (d - it - (d - it) % 3600L) / 3600L
                                            val leftSeconds = (d - it) % 3600L
                                            val seconds = leftSeconds % 60L
                                            val minutes = (leftSeconds - seconds) / 60L
                                            // The pattern pads to two digits but does not cut
                                            // longer values, so 125 hours shows as 125.
                                            first?.findViewById<TextView>(R.id.hourTV)?.text = DecimalFormat("#00").format(hours)
                                            first?.findViewById<TextView>(R.id.minuteTV)?.text = DecimalFormat("#00").format(minutes)
                                            first?.findViewById<TextView>(R.id.secondTV)?.text = DecimalFormat("#00").format(seconds)
                                            // The last tick shows 00:00:01; from there the view
                                            // waits two seconds on the root view before asking the
                                            // server for the new status.
                                            if (it == d - 1) {
                                                rootView.postDelayed(
                                                        {
                                                            // After the draw time the same request normally
                                                            // returns a lottery result, which the mapping turns
                                                            // into WIN, NOT_WIN or MISS; a response still in
                                                            // countdown renders the countdown view again.
                                                            api.joinLottery(vipId.toLong()).toResult(true)
                                                                    .subscribe(
                                                                            {
                                                                                detail = it
                                                                                if (it.resultShow == 0) {
                                                                                    if (it.lotteryCountDown?.actionType == 0) {
                                                                                        renderStatus(Status.UNSATISFY)

                                                                                    } else if (it.lotteryCountDown?.actionType == 1) {
                                                                                        renderStatus(Status.SATISFY)
                                                                                    }
                                                                                } else if (it.resultShow == 1) {
                                                                                    if (it.lotteryResult?.actionType == 0) {
                                                                                        renderStatus(Status.NOT_WIN)
                                                                                    } else if (it.lotteryResult?.actionType == 1) {
                                                                                        renderStatus(Status.WIN)
                                                                                    } else if (it.lotteryResult?.actionType == 2) {
                                                                                        renderStatus(Status.MISS)
                                                                                    }
                                                                                }
                                                                            },
                                                                            {
                                                                                if (it is ApiException) {
                                                                                    when (it.code) {
                                                                                        ErrorCode.tokenEmpty.code -> renderStatus(Status.TIMEOUT)
                                                                                        ErrorCode.profileUnedited.code -> renderStatus(Status.NET_ERROR)
                                                                                        else -> renderStatus(Status.NET_ERROR)
                                                                                    }
                                                                                }
                                                                            }
                                                                    )
                                                        },
                                                        2_000L
                                                )
                                            }
                                        },
                                        {

                                        }
                                )
                    } else null

                    // Observable.timer emits once, so the join count is fetched a single time,
                    // five seconds after this render; a new render within those five seconds
                    // disposes it first.
                    pollDisposable = Observable
                            .timer(5_000L, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    {
                                        api.getLotteryJoinData(vipId.toLong()).toResult(true).subscribe(
                                                {
                                                    // Writes into the view captured by this render,
                                                    // updating only the join count text.
                                                    first?.findViewById<TextView>(R.id.joinUserCount)?.text = "${it.joinUserCount}"
                                                },
                                                NoOpErrorHandler2.instance
                                        )
                                    },
                                    {

                                    }
                            )

                    // The remaining fields are filled straight from detail.lotteryCountDown; a
                    // null detail leaves texts empty and the template fields show their
                    // interpolated values.
                    findViewById<TextView>(R.id.topDescription)!!.text = detail?.lotteryCountDown?.topDescription
                    val cardIconIV = findViewById<ImageView>(R.id.cardIcon)
                    GlideApp.with(cardIconIV).load(detail?.lotteryCountDown?.cardIcon).into(cardIconIV)
                    findViewById<TextView>(R.id.joinUserCount)!!.text = "${detail?.lotteryCountDown?.joinUserCount}"
                    findViewById<TextView>(R.id.vipCardCount)!!.text = "${detail?.lotteryCountDown?.vipCardCount}"
                    // In SATISFY the user is already entered, so the button only shows a fixed
                    // toast and sends no request.
                    findViewById<RelativeLayout>(R.id.buttonContainer)!!.setOnClickListener {
                        DensityUtils.showToast(this@VipStatusDialog, "已为您自动报名")
                    }
                    findViewById<TextView>(R.id.buttonText)!!.text = detail?.lotteryCountDown?.buttonText
                    findViewById<TextView>(R.id.bottomDescription)!!.text = detail?.lotteryCountDown?.bottomDescription
                }
            }
            // UNSATISFY shows the same countdown and counts as SATISFY, but its button tries to
            // enter the lottery through joinLottery.
            Status.UNSATISFY -> {
                rootView.findViewById<View>(R.id.ribbonIV)!!.visibility = View.VISIBLE
                first = inflater.inflate(R.layout.dialog_fragment_vip_status_unsatisfy, holder, false)
                first!!.apply {
                    findViewById<TextView>(R.id.title)!!.text = detail?.lotteryCountDown?.title
                    // Same draw-time difference as in SATISFY; when it is null the countdown is
                    // skipped and countdownDisposable becomes null.
                    val delta = detail?.lotteryCountDown?.lotteryDrawTime?.minus(ServerTimeManager.currentServerTime())
                    val font = Typeface.createFromAsset(this@VipStatusDialog.context?.assets, "fonts/DIN-Medium.otf")
                    findViewById<TextView>(R.id.hourTV)!!.typeface = font
                    findViewById<TextView>(R.id.minuteTV)!!.typeface = font
                    findViewById<TextView>(R.id.secondTV)!!.typeface = font
                    // Counts down once per second to the draw time, then reloads the status.
                    countdownDisposable = if (delta != null) {
                        // Same floor of one second and same arithmetic per tick as in the SATISFY
                        // branch; the last tick also triggers the two-second delayed reload.
                        val d = (delta / 1000L).coerceAtLeast(1L)
                        Observable
                                .intervalRange(0, d, 0, 1000L, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        {
                                            val hours = (d - it - (d - it) % 3600L) / 3600L
                                            val leftSeconds = (d - it) % 3600L
                                            val seconds = leftSeconds % 60L
                                            val minutes = (leftSeconds - seconds) / 60L
                                            first?.findViewById<TextView>(R.id.hourTV)?.text = DecimalFormat("#00").format(hours)
                                            first?.findViewById<TextView>(R.id.minuteTV)?.text = DecimalFormat("#00").format(minutes)
                                            first?.findViewById<TextView>(R.id.secondTV)?.text = DecimalFormat("#00").format(seconds)
                                            if (it == d - 1) {
                                                rootView.postDelayed(
                                                        {
                                                            api.joinLottery(vipId.toLong()).toResult(true)
                                                                    .subscribe(
                                                                            {
                                                                                detail = it
                                                                                if (it.resultShow == 0) {
                                                                                    if (it.lotteryCountDown?.actionType == 0) {
                                                                                        renderStatus(Status.UNSATISFY)

                                                                                    } else if (it.lotteryCountDown?.actionType == 1) {
                                                                                        renderStatus(Status.SATISFY)
                                                                                    }
                                                                                } else if (it.resultShow == 1) {
                                                                                    if (it.lotteryResult?.actionType == 0) {
                                                                                        renderStatus(Status.NOT_WIN)
                                                                                    } else if (it.lotteryResult?.actionType == 1) {
                                                                                        renderStatus(Status.WIN)
                                                                                    } else if (it.lotteryResult?.actionType == 2) {
                                                                                        renderStatus(Status.MISS)
                                                                                    }
                                                                                }
                                                                            },
                                                                            {
                                                                                if (it is ApiException) {
                                                                                    when (it.code) {
                                                                                        ErrorCode.tokenEmpty.code -> renderStatus(Status.TIMEOUT)
                                                                                        ErrorCode.profileUnedited.code -> renderStatus(Status.NET_ERROR)
                                                                                        else -> renderStatus(Status.NET_ERROR)
                                                                                    }
                                                                                }
                                                                            }
                                                                    )
                                                        },
                                                        2_000L
                                                )
                                            }
                                        },
                                        {

                                        }
                                )
                    } else null

                    pollDisposable = Observable
                            .timer(5_000L, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    {
                                        api.getLotteryJoinData(vipId.toLong()).toResult(true).subscribe(
                                                {
                                                    first?.findViewById<TextView>(R.id.joinUserCount)?.text = "${it.joinUserCount}"
                                                },
                                                NoOpErrorHandler3.instance
                                        )
                                    },
                                    {

                                    }
                            )

                    // Setting a listener marks the container clickable; the real click handling is
                    // attached by RxView.clicks below, which installs its own listener in place of
                    // this one.
                    findViewById<RelativeLayout>(R.id.buttonContainer)!!.setOnClickListener { }
                    // Darkens the button text on press and restores it on release. Returning false
                    // leaves the event unconsumed, so the click still reaches the click listener.
                    findViewById<RelativeLayout>(R.id.buttonContainer)!!.setOnTouchListener { _, event ->
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> first?.findViewById<TextView>(R.id.buttonText)?.setTextColor(Color.rgb(80, 50, 148))
                            MotionEvent.ACTION_UP -> first?.findViewById<TextView>(R.id.buttonText)?.setTextColor(Color.rgb(116, 73, 213))
                        }
                        false
                    }
                    findViewById<TextView>(R.id.topDescription)!!.text = detail?.lotteryCountDown?.topDescription
                    val cardIconIV = findViewById<ImageView>(R.id.cardIcon)
                    GlideApp.with(cardIconIV).load(detail?.lotteryCountDown?.cardIcon).into(cardIconIV)
                    findViewById<TextView>(R.id.joinUserCount)!!.text = "${detail?.lotteryCountDown?.joinUserCount}"
                    findViewById<TextView>(R.id.vipCardCount)!!.text = "${detail?.lotteryCountDown?.vipCardCount}"
                    findViewById<TextView>(R.id.buttonText)!!.text = detail?.lotteryCountDown?.buttonText
                    findViewById<TextView>(R.id.bottomDescription)!!.text = detail?.lotteryCountDown?.bottomDescription

                    // throttleFirst lets one click through and drops any further clicks for the
                    // next second, so a quick double tap sends a single joinLottery request.
                    clickDisposable = RxView.clicks(findViewById<RelativeLayout>(R.id.buttonContainer))
                            .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                            .subscribeBy(
                                    onNext = {
                                        requestDisposable = api.joinLottery(vipId.toLong()).toResult(true)
                                                .subscribe(
                                                        {
                                                            detail = it
                                                            // This handler reads only
                                                            // lotteryCountDown.actionType, not resultShow: 0
                                                            // means the user still does not qualify, 1 means the
                                                            // entry succeeded and the view switches to SATISFY,
                                                            // any other value changes nothing.
                                                            if (it.lotteryCountDown?.actionType == 0) {
                                                                // activity is null when the fragment is detached,
                                                                // and then no dialog is shown.
                                                                val hostActivity = activity
                                                                if (hostActivity != null) {
                                                                    // A null boxDescription is passed as an empty
                                                                    // string, since the dialog is given a non-null text.
                                                                    ActiveInsufficientDialogFragment.show(hostActivity.supportFragmentManager, it.lotteryCountDown?.boxDescription ?: "")
                                                                }
                                                            } else if (it.lotteryCountDown?.actionType == 1) {
                                                                // detail was just replaced, so the SATISFY view
                                                                // reads the fresh countdown data.
                                                                renderStatus(Status.SATISFY)
                                                            }
                                                        },
                                                        NoOpErrorHandler.instance
                                                )
                                    }
                            )
                }
            }
            Status.WIN -> {
                rootView.findViewById<View>(R.id.ribbonIV)!!.visibility = View.GONE
                first = inflater.inflate(R.layout.dialog_fragment_vip_status_win, holder, false)
                first!!.apply {
                    // The result views read from detail.lotteryResult instead of lotteryCountDown.
                    findViewById<TextView>(R.id.title)!!.text = detail?.lotteryResult?.title
                    findViewById<TextView>(R.id.topDescription)!!.text = detail?.lotteryResult?.topDescription
                    val cardIconIV = findViewById<ImageView>(R.id.cardIcon)
                    GlideApp.with(cardIconIV).load(detail?.lotteryResult?.cardIcon).into(cardIconIV)
                    findViewById<TextView>(R.id.buttonText)!!.text = detail?.lotteryResult?.buttonText
                    // On a win the button only closes the dialog.
                    findViewById<RelativeLayout>(R.id.buttonContainer)!!.setOnClickListener {
                        dismissAllowingStateLoss()
                    }
                    findViewById<RelativeLayout>(R.id.buttonContainer)!!.setOnTouchListener { _, event ->
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> first?.findViewById<TextView>(R.id.buttonText)?.setTextColor(Color.rgb(80, 50, 148))
                            MotionEvent.ACTION_UP -> first?.findViewById<TextView>(R.id.buttonText)?.setTextColor(Color.rgb(116, 73, 213))
                        }
                        false
                    }
                    val winnersRV = findViewById<AutoPollRecyclerView>(R.id.winnersRV)
                    winnersRV.layoutManager = LinearLayoutManager(winnersRV.context, LinearLayoutManager.HORIZONTAL, false)
                    // The winners are copied into a new list; a null winnerList leaves it empty,
                    // so the strip shows nothing.
                    winnersRV.adapter = WinnerAdapter(ArrayList<UserWinner>().apply { detail?.winnerList?.forEach { add(it) } })
                    // The horizontal list is then scrolled automatically by AutoPollRecyclerView.
                    winnersRV.startAutoPoll()
                }
            }
            Status.NOT_WIN -> {
                rootView.findViewById<View>(R.id.ribbonIV)!!.visibility = View.GONE
                first = inflater.inflate(R.layout.dialog_fragment_vip_status_not_win, holder, false)
                first!!.apply {
                    findViewById<TextView>(R.id.title)!!.text = detail?.lotteryResult?.title
                    findViewById<TextView>(R.id.topDescription)!!.text = detail?.lotteryResult?.topDescription
                    val cardIconIV = findViewById<ImageView>(R.id.cardIcon)
                    GlideApp.with(cardIconIV).load(detail?.lotteryResult?.cardIcon).into(cardIconIV)
                    findViewById<TextView>(R.id.buttonText)!!.text = detail?.lotteryResult?.buttonText
                    // On NOT_WIN the button sends joinLottery again and maps the response with the
                    // same rules as onViewCreated, without showing LOADING first.
                    findViewById<RelativeLayout>(R.id.buttonContainer)!!.setOnClickListener {
                        api.joinLottery(vipId.toLong()).toResult(true)
                                .subscribe(
                                        {
                                            detail = it
                                            if (it.resultShow == 0) {
                                                if (it.lotteryCountDown?.actionType == 0) {
                                                    renderStatus(Status.UNSATISFY)

                                                } else if (it.lotteryCountDown?.actionType == 1) {
                                                    renderStatus(Status.SATISFY)
                                                }
                                            } else if (it.resultShow == 1) {
                                                if (it.lotteryResult?.actionType == 0) {
                                                    renderStatus(Status.NOT_WIN)
                                                } else if (it.lotteryResult?.actionType == 1) {
                                                    renderStatus(Status.WIN)
                                                } else if (it.lotteryResult?.actionType == 2) {
                                                    renderStatus(Status.MISS)
                                                }
                                            }
                                        },
                                        {
                                            if (it is ApiException) {
                                                when (it.code) {
                                                    ErrorCode.tokenEmpty.code -> renderStatus(Status.TIMEOUT)
                                                    ErrorCode.profileUnedited.code -> renderStatus(Status.NET_ERROR)
                                                    else -> renderStatus(Status.NET_ERROR)
                                                }
                                            }
                                        }
                                )
                    }
                    // The same press colouring as the other buttons; returning false keeps the
                    // click listener above working.
                    findViewById<RelativeLayout>(R.id.buttonContainer)!!.setOnTouchListener { _, event ->
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> first?.findViewById<TextView>(R.id.buttonText)?.setTextColor(Color.rgb(80, 50, 148))
                            MotionEvent.ACTION_UP -> first?.findViewById<TextView>(R.id.buttonText)?.setTextColor(Color.rgb(116, 73, 213))
                        }
                        false
                    }
                    val winnersRV = findViewById<AutoPollRecyclerView>(R.id.winnersRV)
                    winnersRV.layoutManager = LinearLayoutManager(winnersRV.context, LinearLayoutManager.HORIZONTAL, false)
                    winnersRV.adapter = WinnerAdapter(ArrayList<UserWinner>().apply { detail?.winnerList?.forEach { add(it) } })
                    winnersRV.startAutoPoll()
                }
            }
            Status.MISS -> {
                rootView.findViewById<View>(R.id.ribbonIV)!!.visibility = View.GONE
                first = inflater.inflate(R.layout.dialog_fragment_vip_status_miss, holder, false)
                first!!.apply {
                    findViewById<TextView>(R.id.title)!!.text = detail?.lotteryResult?.title
                    findViewById<TextView>(R.id.topDescription)!!.text = detail?.lotteryResult?.topDescription
                    val cardIconIV = findViewById<ImageView>(R.id.cardIcon)
                    GlideApp.with(cardIconIV).load(detail?.lotteryResult?.cardIcon).into(cardIconIV)
                    // The piece count is shown after an x prefix.
                    findViewById<TextView>(R.id.vipPieceCount)!!.text = "x${detail?.lotteryResult?.vipPieceCount}"
                    findViewById<TextView>(R.id.buttonText)!!.text = detail?.lotteryResult?.buttonText
                    findViewById<RelativeLayout>(R.id.buttonContainer)!!.setOnClickListener {
                        // When the fragment has no context the tap does nothing; otherwise it
                        // opens MainActivity with a fixed action string that MainActivity reads.
                        this@VipStatusDialog.context?.also { ctx ->
                            val intent = Intent(ctx, MainActivity::class.java)
                            intent.action = "change_to_win_vip_tab"
                            ctx.startActivity(intent)
                        }
                    }
                    findViewById<RelativeLayout>(R.id.buttonContainer)!!.setOnTouchListener { _, event ->
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> first?.findViewById<TextView>(R.id.buttonText)?.setTextColor(Color.rgb(80, 50, 148))
                            MotionEvent.ACTION_UP -> first?.findViewById<TextView>(R.id.buttonText)?.setTextColor(Color.rgb(116, 73, 213))
                        }
                        false
                    }
                    val winnersRV = findViewById<AutoPollRecyclerView>(R.id.winnersRV)
                    winnersRV.layoutManager = LinearLayoutManager(winnersRV.context, LinearLayoutManager.HORIZONTAL, false)
                    winnersRV.adapter = WinnerAdapter(ArrayList<UserWinner>().apply { detail?.winnerList?.forEach { add(it) } })
                    winnersRV.startAutoPoll()
                }
            }
        }
        // Only the newly built view is added; the listeners and subscriptions above were attached
        // to it before it is placed in the holder.
        if (first != null) {
            // The holder keeps one view: the one showing is removed before the new view goes in
            // at index 0.
            if (holder.childCount > 0) {
                // Removing by index assumes the holder's only child is the previous status view
                // placed here by an earlier call.
                holder.removeViewAt(0)
            }
            holder.addView(first, 0)
        }
    }

    /**
     * Runs when the dialog's view is torn down; it ends every subscription tracked in the four
     * fields so none of them call renderStatus afterward.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // requestDisposable is disposed only here, since renderStatus replaces it rather than
        // disposing it.
        requestDisposable?.dispose()
        countdownDisposable?.dispose()
        pollDisposable?.dispose()
        clickDisposable?.dispose()
        // Clears the cache map as the last step of view teardown.
        clearCache()
    }

    private var cache: HashMap<*, *>? = null

    /**
     * Empties the cache map when one is set and does nothing while it is null.
     */
    fun clearCache() {
        cache?.clear()
    }

}
