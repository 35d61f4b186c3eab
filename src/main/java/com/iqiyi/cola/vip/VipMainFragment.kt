/*
 * Shows a mission screen: mission cards laid along a four-slot timeline, plus a flipper of winner
 * messages, with every view sized from a 750-unit design width scaled to the screen. On each
 * resume it lays out the fixed header views and takes a Retrofit client from the shared
 * ApiClient.clients cache, building and storing one on a miss. It then fires a winner request
 * feeding showWinners and a mission request feeding showMissions; only the mission request drives
 * the page state, switching to content on success and to error on failure. showMissions places one
 * card per mission by its list index and styles its buttons by the mission's actionType; the claim
 * button makes a further reward call, and the remind button stores a per-user flag through
 * VipPreferences. The page-load subscriptions live in one CompositeDisposable that onDestroyView
 * clears.
 */
package com.iqiyi.cola.vip

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper

import com.google.gson.GsonBuilder
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.PageStateFragment
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.login.EditUseInfoActivity
import com.iqiyi.cola.login.event.ScrollEvent
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.supercompetition.PreCompetitionActivity
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util.ScreenUtils
import com.iqiyi.cola.vip.model.VipMissionResponse
import com.iqiyi.cola.vip.model.Winner
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.ErrorCode
import com.iqiyi.net.ApiException
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.toResult
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_vip_main.*

import okhttp3.Interceptor

import org.greenrobot.eventbus.EventBus

import retrofit2.Retrofit

/**
 * The content view comes from inflateContentView, and the base class's setState is switched
 * between STATE_CONTENT and STATE_ERROR only by the outcome of the mission request in onResume.
 */
class VipMainFragment : PageStateFragment() {
    /**
     * Filled from the mission response's ruleText, or "" when that is null, and read only inside
     * the ruleArea click listener, so a click before the mission request succeeds hands
     * RuleDetailFragment the initial "".
     */
    private var ruleUrl: String = ""
    /**
     * Built in onAttach from the attaching context; showMissions loads and saves reminder flags
     * through it, and its ?. calls do nothing while it is still null.
     */
    private var presenter: VipPreferences? = null
    /**
     * Holds the two page-load subscriptions added by each onResume; clear disposes them but leaves
     * the container usable, so the next onResume can add to it again.
     */
    private val requests = CompositeDisposable()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter = VipPreferences(context)
    }

    /**
     * Inflated against parent so the root gets matching layout params, but attachToRoot is false,
     * so attaching the returned view is left to the caller.
     */
    override fun inflateContentView(inflater: LayoutInflater, parent: FrameLayout): View {
        return inflater.inflate(R.layout.fragment_vip_main, parent, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // titleText is reached through the synthetic view accessors, which need the view to exist;
        // onViewCreated is the first point where it does.
        titleText?.text = ""
    }

    override fun onResume() {
        super.onResume()
        // scale maps the 750-unit design width onto the real screen: at 1080 px wide, scale is
        // 1080 / 750 = 1.44, so a 475-unit height becomes 684 px. Every size in this class is a
        // design value times scale, truncated by toInt.
        val widthPx = ScreenUtils.getScreenWidth(view?.context)
        val scale = widthPx / 750f
        // Runs on every resume, so the header params and the ruleArea click listener are set again
        // each time the fragment comes back.
        layoutViews(scale)
        // Reuse the cached client for this base url, or build and cache a new one
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // The cache is keyed by base url, so a changed ApiConfig.baseUrl leads to a second cached
        // client instead of reusing the first.
        var clientPair = ApiClient.clients[baseUrl]
        if (clientPair == null) {
            val client = ApiClient.createClient(*interceptors)
            // The Gson converter has BooleanAdapter registered for Boolean, so boolean fields in
            // responses are read through it, and RxCallAdapterFactory lets VipApi methods return
            // Rx types.
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            clientPair = Pair(client, retrofit)
            // Stored back into the shared map so later resumes and the claim button in
            // showMissions find this client rather than building another.
            ApiClient.clients[baseUrl] = clientPair
        }
        // Logs the base url and how many clients the shared cache holds after this lookup.
        Logger.debug("", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        val apiClient = clientPair.second.create(VipApi::class.java)
        // Each emission is held back 500 ms before toResult; a failure runs the empty error
        // handler, so the flipper keeps whatever rows it already had.
        val winnerRequest = apiClient.getWinnerList()
                .delay(500, TimeUnit.MILLISECONDS)
                .toResult(true)
                .subscribe({
                    // A list of exactly one winner is handled like an empty one: showWinners gets
                    // an empty array, so the flipper is emptied and no row is added. Two or more
                    // winners are all shown; a null list falls back to an empty array.
                    if (it.winnerList?.size == 1) {
                        showWinners(arrayOf(), scale)
                    } else {
                        showWinners(it.winnerList ?: emptyArray(), scale)
                    }
                }, {
                })

        // Uses TestTimeHolder.testTime as its argument and gets the same 500 ms delay as the
        // winner request.
        val missionRequest = apiClient.getVipMission(TestTimeHolder.testTime)
                .delay(500, TimeUnit.MILLISECONDS)
                .toResult(true)
                .subscribe({
                    // Set before showMissions so the rule link is in place as soon as the content
                    // becomes visible.
                    ruleUrl = it.ruleText ?: ""
                    // The content state is set before showMissions builds the cards.
                    setState(STATE_CONTENT)
                    showMissions(it, scale)
                }, {
                    // Any failure of the mission request shows the base class's error state; the
                    // winner request has no effect on the page state.
                    setState(STATE_ERROR)
                })
        // Tracked so onDestroyView can dispose both requests if they are still pending when the
        // view goes away.
        requests.addAll(winnerRequest, missionRequest)
        // Sends a type "22" pingback on every resume, not only on the first display.
        PingbackManager2.send(PingbackManager2.buildPingback(type = "22", map = mapOf(
                "rpage" to "")))
    }

    /**
     * Resizes the fixed header views from scale. Each block is skipped when its view is missing,
     * while the casts to FrameLayout.LayoutParams or LinearLayout.LayoutParams require those views
     * to sit in parents of that kind, or a ClassCastException is thrown.
     */
    private fun layoutViews(scale: Float) {
        val bg = view?.findViewById<View>(R.id.bg)
        if (bg != null) {
            val layoutParams = bg.layoutParams
            layoutParams.apply {
                // Width is the raw screen width, not scale * 750; the two agree up to the
                // truncation of toInt.
                width = ScreenUtils.getScreenWidth(bg.context)
                height = (scale * 475).toInt()
            }
            // Mutating the params object alone does not request a new layout; assigning it back
            // through layoutParams does.
            bg.layoutParams = layoutParams
        }

        val layoutTitle = view?.findViewById<View>(R.id.layout_title)
        val iv_logo = view?.findViewById<View>(R.id.iv_logo)
        if (layoutTitle != null) {
            val layoutParams = layoutTitle.layoutParams as FrameLayout.LayoutParams
            layoutParams.apply {
                // At scale 1.44 this is 674 * 1.44 = 970.56, truncated to 970 px.
                width = (scale * 674).toInt()
                height = (scale * 232).toInt()
                topMargin = (scale * 42).toInt()
                // marginStart and marginEnd follow layout direction, so these offsets mirror in
                // right-to-left layouts.
                marginStart = (scale * 38).toInt()
            }
            layoutTitle.layoutParams = layoutParams
        }
        if (iv_logo != null) {
            val layoutParams = iv_logo.layoutParams as FrameLayout.LayoutParams
            layoutParams.apply {
                width = (scale * 298).toInt()
                height = (scale * 315).toInt()
                marginEnd = (scale * 38).toInt()
            }
            iv_logo.layoutParams = layoutParams
        }

        val normalFL = view?.findViewById<FrameLayout>(R.id.normalFL)
        if (normalFL != null) {
            val layoutParams = normalFL.layoutParams
            layoutParams.apply {
                // 750 design units is the full design width, so normalFL spans the screen.
                width = (scale * 750).toInt()
                height = (scale * 431).toInt()
            }
            normalFL.layoutParams = layoutParams
        }

        val ruleArea = view?.findViewById<View>(R.id.ruleArea)
        if (ruleArea != null) {
            val layoutParams = ruleArea.layoutParams as FrameLayout.LayoutParams
            layoutParams.apply {
                width = (scale * 158).toInt()
                height = (scale * 50).toInt()
                topMargin = (scale * 176).toInt()
                // Places the rule tap target at design offset 385 from the start and 176 from the
                // top.
                marginStart = (scale * 385).toInt()
            }
            ruleArea.layoutParams = layoutParams
        }
        // The listener reads ruleUrl when clicked, not when set, so it sees the value stored later
        // by the mission request; it casts activity to AppCompatActivity to reach the support
        // fragment manager.
        ruleArea?.setOnClickListener {
            RuleDetailFragment(ruleUrl).showAllowingStateLoss((activity as AppCompatActivity).supportFragmentManager, "RuleDetailDialogFragment")
        }

        val finishLL = view?.findViewById<LinearLayout>(R.id.finishLL)
        if (finishLL != null) {
            val layoutParams = finishLL.layoutParams
            layoutParams.apply {
                // Only the height is scaled; finishLL keeps the width its layout gives it.
                height = (scale * 364).toInt()
            }
            finishLL.layoutParams = layoutParams
        }

        val finishTV = view?.findViewById<TextView>(R.id.finishTV)
        if (finishTV != null) {
            val layoutParams = finishTV.layoutParams as LinearLayout.LayoutParams
            layoutParams.apply {
                width = (scale * 352).toInt()
                height = (scale * 90).toInt()
                topMargin = (scale * 160).toInt()
            }
            finishTV.layoutParams = layoutParams
            // Text sizes are set in raw pixels so they scale with the screen: 32 * 1.44 = 46.08 px
            // at a 1080 px width.
            finishTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (scale * 32))
        }

        val flipper = view?.findViewById<ViewFlipper>(R.id.flipper)
        if (flipper != null) {
            val layoutParams = flipper.layoutParams as FrameLayout.LayoutParams
            layoutParams.apply {
                // Matches the 430 by 62 row size that showWinners gives each flipper child, so one
                // row fills the flipper.
                width = (scale * 430).toInt()
                height = (scale * 62).toInt()
                topMargin = (scale * 242).toInt()
            }
            flipper.layoutParams = layoutParams
        }

    }

    override fun onDestroyView() {
        // Disposes pending page-load subscriptions before the view is torn down, so their
        // callbacks cannot reach the synthetic view accessors of a destroyed view.
        requests.clear()
        super.onDestroyView()
    }

    /**
     * Rebuilds the winner rows in the flipper, one inflated row per winner, sized from scale with
     * the message text and a user icon.
     */
    private fun showWinners(items: Array<Winner>, scale: Float) {
        // Cleared first so a second resume replaces the rows instead of stacking a new set after
        // the old ones.
        flipper.removeAllViews()
        // When the fragment has no context the flipper is left empty.
        if (context != null) {
            items.forEach {
                // Inflated with the flipper as parent so the row receives layout params from it,
                // then added right away; the params are adjusted afterwards and assigned back.
                val viewLayout = LayoutInflater.from(activity?.applicationContext).inflate(R.layout.layout_vip_flip, flipper, false)
                flipper.addView(viewLayout)
                val layoutParams1 = viewLayout.layoutParams
                layoutParams1.apply {
                    width = (scale * 430).toInt()
                    height = (scale * 62).toInt()
                }
                // Each row takes the flipper's full 430 by 62 design size, so the flipper shows
                // one winner at a time.
                viewLayout.layoutParams = layoutParams1
                val descTV = viewLayout.findViewById<TextView>(R.id.descTV)
                val layoutParams = descTV.layoutParams
                layoutParams.apply {
                    width = (scale * 338).toInt()
                    height = (scale * 33).toInt()
                }
                descTV.layoutParams = layoutParams
                descTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (scale * 24))
                descTV.text = it.winnerMessage
                val iconICV = viewLayout.findViewById<ImageView>(R.id.iconICV)
                (iconICV.layoutParams as RelativeLayout.LayoutParams).apply {
                    height = (scale * 50).toInt()
                    width = (scale * 50).toInt()
                    marginStart = (scale * 6).toInt()
                }.let {
                    iconICV.layoutParams = it
                }
                // default_icon is shown while the icon loads and stays if the load fails.
                GlideApp.with(iconICV).load(it.userIcon).placeholder(R.drawable.default_icon).error(R.drawable.default_icon).into(iconICV)
            }
        }
    }

    /**
     * Builds the mission area: shows normalFL or finishLL from activityStatus, adds a timeline,
     * then adds one card per mission whose position and click action come from its index and whose
     * buttons come from its actionType.
     */
    private fun showMissions(mission: VipMissionResponse, scale: Float) {
        if (context != null) {
            // activityStatus 0 shows finishLL and 1 shows normalFL; any other value leaves both
            // visibilities as they already are.
            when (mission.activityStatus) {
                0 -> {
                    normalFL.visibility = View.GONE
                    finishLL.visibility = View.VISIBLE
                }
                1 -> {
                    normalFL.visibility = View.VISIBLE
                    finishLL.visibility = View.GONE
                }
                else -> {
                }
            }

            // Clearing and then adding the timeline first makes it child 0, so the cards added
            // afterwards are drawn over it.
            missionContainer.removeAllViews()
            val timeLine = layoutInflater.inflate(R.layout.vip_timeline, missionContainer, false)
            missionContainer.addView(timeLine)
            val inflater: LayoutInflater = LayoutInflater.from(context)
            // A null mission list yields no cards, but the timeline stays; the index, called slot,
            // decides the card's position, click action and timeline marker.
            mission.vipMissionList.orEmpty().forEachIndexed { slot, item ->
                var remind = false

                (activity?.applicationContext as QYGameApp).loginSource.getUser().subscribe({
                    // The key joins missionId and colaId with no separator, for example missionId
                    // 7 and colaId 123 give "remind_tag_7123". remind takes the stored flag only
                    // once this callback runs; the actionType 3 branch below reads remind as it
                    // stands at that moment.
                    remind = presenter?.loadFlag("remind_tag_${item.missionId}${it.colaId}") ?: false
                }, {
                    // On a failed user lookup the trace is printed and remind stays false.
                    it.printStackTrace()
                })

                // Inflated with missionContainer as parent, so the card carries that container's
                // layout params; the slot branches below cast them to RelativeLayout.LayoutParams,
                // so missionContainer must be a RelativeLayout.
                val viewLayout = inflater.inflate(R.layout.layout_mission_vip, missionContainer, false)
                missionContainer.addView(viewLayout)

                val containerParams = missionContainer.layoutParams as FrameLayout.LayoutParams
                containerParams.apply {
                    // The same container size is written on every iteration: 812 design units
                    // tall, 370 below the top of its FrameLayout parent.
                    height = (scale * 812).toInt()
                    topMargin = (scale * 370).toInt()
                }
                missionContainer.layoutParams = containerParams

                val timelineView = timeLine.findViewById<View>(R.id.timeline)
                // apply changes the existing params object in place and returns it, so width reads
                // back the new value: scale * 4 truncated, 5 px at scale 1.44. This width becomes
                // the start margin of each card's rightLL.
                val timelineViewWidth = ((timelineView.layoutParams as RelativeLayout.LayoutParams).apply {
                    width = (scale * 4).toInt()
                    height = (scale * 742).toInt()
                    marginStart = (scale * 136).toInt()
                    topMargin = (scale * 103).toInt()
                }).width
                // Writes the same values again and assigns the params back so the timeline
                // actually relays out.
                timelineView.layoutParams = (timelineView.layoutParams as RelativeLayout.LayoutParams).apply {
                    width = (scale * 4).toInt()
                    height = (scale * 742).toInt()
                    marginStart = (scale * 136).toInt()
                    topMargin = (scale * 103).toInt()
                }

                // Each 16-unit dot sits at start 130, so its center is at 138, the same as the
                // center of the 4-unit timeline at start 136. The dots' top margins of 95, 300,
                // 504 and 705 match the four card slots.
                timeLine.findViewById<View>(R.id.slot1Normal)!!.layoutParams = (timeLine.findViewById<View>(R.id.slot1Normal)!!.layoutParams as RelativeLayout.LayoutParams).apply {
                    width = (scale * 16).toInt()
                    height = (scale * 16).toInt()
                    marginStart = (scale * 130).toInt()
                    topMargin = (scale * 95).toInt()
                }
                timeLine.findViewById<View>(R.id.slot2Normal)!!.layoutParams = (timeLine.findViewById<View>(R.id.slot2Normal)!!.layoutParams as RelativeLayout.LayoutParams).apply {
                    width = (scale * 16).toInt()
                    height = (scale * 16).toInt()
                    marginStart = (scale * 130).toInt()
                    topMargin = (scale * 300).toInt()
                }
                timeLine.findViewById<View>(R.id.slot3Normal)!!.layoutParams = (timeLine.findViewById<View>(R.id.slot3Normal)!!.layoutParams as RelativeLayout.LayoutParams).apply {
                    width = (scale * 16).toInt()
                    height = (scale * 16).toInt()
                    marginStart = (scale * 130).toInt()
                    topMargin = (scale * 504).toInt()
                }
                timeLine.findViewById<View>(R.id.slot4Normal)!!.layoutParams = (timeLine.findViewById<View>(R.id.slot4Normal)!!.layoutParams as RelativeLayout.LayoutParams).apply {
                    width = (scale * 16).toInt()
                    height = (scale * 16).toInt()
                    marginStart = (scale * 130).toInt()
                    topMargin = (scale * 705).toInt()
                }
                // Each 84-unit completion marker at start 96 is also centered at 138; the markers
                // are made visible only by actionType 2 or by a successful claim.
                timeLine.findViewById<View>(R.id.slot1Complete)!!.layoutParams = (timeLine.findViewById<View>(R.id.slot1Complete)!!.layoutParams as RelativeLayout.LayoutParams).apply {
                    width = (scale * 84).toInt()
                    height = (scale * 84).toInt()
                    marginStart = (scale * 96).toInt()
                    topMargin = (scale * 72).toInt()
                }
                timeLine.findViewById<View>(R.id.slot2Complete)!!.layoutParams = (timeLine.findViewById<View>(R.id.slot2Complete)!!.layoutParams as RelativeLayout.LayoutParams).apply {
                    width = (scale * 84).toInt()
                    height = (scale * 84).toInt()
                    marginStart = (scale * 96).toInt()
                    topMargin = (scale * 276).toInt()
                }
                timeLine.findViewById<View>(R.id.slot3Complete)!!.layoutParams = (timeLine.findViewById<View>(R.id.slot3Complete)!!.layoutParams as RelativeLayout.LayoutParams).apply {
                    width = (scale * 84).toInt()
                    height = (scale * 84).toInt()
                    marginStart = (scale * 96).toInt()
                    topMargin = (scale * 480).toInt()
                }
                timeLine.findViewById<View>(R.id.slot4Complete)!!.layoutParams = (timeLine.findViewById<View>(R.id.slot4Complete)!!.layoutParams as RelativeLayout.LayoutParams).apply {
                    width = (scale * 84).toInt()
                    height = (scale * 84).toInt()
                    marginStart = (scale * 96).toInt()
                    topMargin = (scale * 680).toInt()
                }

                val titleTV = viewLayout.findViewById<TextView>(R.id.missionTitleTV)
                val iconIV = viewLayout.findViewById<ImageView>(R.id.missionIconIV)
                val descTV = viewLayout.findViewById<TextView>(R.id.missionDescTV)
                val actionTV = viewLayout.findViewById<TextView>(R.id.actionTV)
                val getTV = viewLayout.findViewById<TextView>(R.id.getTV)
                val remindTV = viewLayout.findViewById<TextView>(R.id.remindTV)
                val remindedTV = viewLayout.findViewById<TextView>(R.id.remindedTV)

                // Header title and label come from mission-level fields, so every iteration writes
                // the same values; with no missions they are never set.
                tv_title.text = mission.title

                tv_label.text = mission.topDescription

                tv_title.layoutParams = tv_title.layoutParams.apply {
                    width = (scale * 250).toInt()
                }
                tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (scale * 38))


                titleTV.layoutParams = titleTV.layoutParams.apply {
                    width = (scale * 130).toInt()
                }
                titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (scale * 24))
                iconIV.layoutParams = (iconIV.layoutParams as LinearLayout.LayoutParams).apply {
                    width = (scale * 230).toInt()
                    height = (scale * 160).toInt()
                    marginStart = (scale * 24).toInt()
                }
                viewLayout.findViewById<View>(R.id.rightLL)!!.layoutParams = (viewLayout.findViewById<View>(R.id.rightLL)!!.layoutParams as LinearLayout.LayoutParams).apply {
                    // Offsets the card's right column by the pixel width of the timeline line
                    // computed above.
                    marginStart = (timelineViewWidth)
                }
                descTV.layoutParams = descTV.layoutParams.apply {
                    width = (scale * 338).toInt()
                }
                descTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (scale * 24))

                viewLayout.findViewById<View>(R.id.buttonLL)!!.layoutParams = (viewLayout.findViewById<View>(R.id.buttonLL)!!.layoutParams as LinearLayout.LayoutParams).apply {
                    topMargin = (scale * 18).toInt()
                }

                // Each of the four buttons has its own design width (116, 136, 114, 164) at a
                // 42-unit height, and the actionType branch decides which of them are visible.
                actionTV.layoutParams = actionTV.layoutParams.apply {
                    width = (scale * 116).toInt()
                    height = (scale * 42).toInt()
                }
                actionTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (scale * 24))
                getTV.layoutParams = getTV.layoutParams.apply {
                    width = (scale * 136).toInt()
                    height = (scale * 42).toInt()
                }
                getTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (scale * 24))
                remindTV.layoutParams = remindTV.layoutParams.apply {
                    width = (scale * 114).toInt()
                    height = (scale * 42).toInt()
                }

                remindTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (scale * 24))
                remindedTV.layoutParams = remindedTV.layoutParams.apply {
                    width = (scale * 164).toInt()
                    height = (scale * 42).toInt()
                }


                remindedTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (scale * 24))

                titleTV.text = item.missionTitle
                GlideApp.with(iconIV).load(item.missionIcon).into(iconIV)
                descTV.text = item.missionDescription

                // Dims the button to 0.6 alpha on press and restores it on release or cancel;
                // returning false lets the event continue to the click listener.
                actionTV.setOnTouchListener(View.OnTouchListener { view, motionEvent ->
                    when (motionEvent.action) {
                        MotionEvent.ACTION_CANCEL -> actionTV.setAlpha(1f)
                        MotionEvent.ACTION_UP -> actionTV.setAlpha(1f)
                        MotionEvent.ACTION_DOWN -> actionTV.setAlpha(0.6f)
                    }
                    return@OnTouchListener false
                })
                // Cards stack down the container: slot 0 is 200 tall at top 0, and slots 1, 2 and
                // 3 are 204 tall at tops 200, 404 and 608, so the last ends at 812, the container
                // height. An index of 4 or more matches no branch, so it keeps the layout's
                // default position and gets no click action here.
                when (slot) {
                    0 -> {
                        actionTV.setOnClickListener {
                            // Sends the pingback, goes back with onBackPressed, then posts a
                            // ScrollEvent with "recommend" on the default EventBus for any
                            // registered subscriber.
                            PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf("rpage" to "", "block" to "New7Vips_block", "position" to "0", "rseat" to "New7Vips_playgame")))
                            //跳转大厅
                            activity?.onBackPressed()
                            EventBus.getDefault().post(ScrollEvent("recommend"))
                        }
                        viewLayout.setBackgroundResource(R.drawable.first_shadow)
                        val layoutParams = viewLayout.layoutParams
                        (layoutParams as RelativeLayout.LayoutParams).apply {
                            height = (scale * 200).toInt()
                        }
                        viewLayout.layoutParams = layoutParams
                    }
                    1 -> {
                        actionTV.setOnClickListener {
                            activity?.let {
                                // Started from the activity, so the result for request code 1010
                                // comes back to the activity's onActivityResult, not to this
                                // fragment's.
                                it.startActivityForResult(Intent(it, EditUseInfoActivity::class.java), 1010)
                            }
                        }
                        viewLayout.setBackgroundResource(R.drawable.following_shadow)
                        val layoutParams = viewLayout.layoutParams
                        (layoutParams as RelativeLayout.LayoutParams).apply {
                            height = (scale * 204).toInt()
                            topMargin = (scale * 200).toInt()
                        }
                        viewLayout.layoutParams = layoutParams

                    }
                    2 -> {
                        actionTV.setOnClickListener {
                            activity?.let {
                                val intent = Intent(it, PreCompetitionActivity::class.java)
                                // Passes the mission's activityId to PreCompetitionActivity under
                                // the key "mandatoryActivityId".
                                intent.putExtra("mandatoryActivityId", item.activityId)
                                it.startActivity(intent)
                            }
                        }
                        viewLayout.setBackgroundResource(R.drawable.following_shadow)
                        val layoutParams = viewLayout.layoutParams
                        (layoutParams as RelativeLayout.LayoutParams).apply {
                            height = (scale * 204).toInt()
                            topMargin = (scale * 404).toInt()
                        }
                        viewLayout.layoutParams = layoutParams
                    }
                    3 -> {
                        actionTV.setOnClickListener {
                            // Opens MainActivity with a custom action and the isNeedJump extra,
                            // then finishes the host activity.
                            val intent = Intent(context, MainActivity::class.java)
                            intent.action = "change_to_win_vip_tab"
                            intent.putExtra("isNeedJump", true)
                            startActivity(intent)
                            activity?.finish()
                        }
                        viewLayout.setBackgroundResource(R.drawable.following_shadow)
                        val layoutParams = viewLayout.layoutParams
                        (layoutParams as RelativeLayout.LayoutParams).apply {
                            height = (scale * 204).toInt()
                            topMargin = (scale * 608).toInt()
                        }
                        viewLayout.layoutParams = layoutParams
                    }
                }
                // Runs after the slot branch, so actionType branches that call setOnClickListener
                // on actionTV (2 and 4) replace the slot's click action; values outside 0 to 5
                // leave the card as the layout and slot set it.
                when (item.actionType) {
                    0 -> {
                        //不可做
                        titleTV.setTextColor(Color.argb(102, 255, 255, 255))
                        iconIV.alpha = 0.5f
                        descTV.setTextColor(Color.rgb(255, 255, 255))
                        actionTV.visibility = View.VISIBLE
                        getTV.visibility = View.GONE
                        remindTV.visibility = View.GONE
                        remindedTV.visibility = View.GONE
                        // actionTV stays visible with the server's actionText and keeps the click
                        // action its slot gave it.
                        actionTV.text = item.actionText
                    }
                    1 -> {
                        //可做
                        titleTV.setTextColor(Color.rgb(255, 255, 255))
                        descTV.setTextColor(Color.rgb(255, 255, 255))
                        actionTV.visibility = View.GONE
                        getTV.visibility = View.VISIBLE
                        remindTV.visibility = View.GONE
                        remindedTV.visibility = View.GONE
                        getTV.text = item.actionText
                        // Claiming sends a pingback, reuses or builds the cached client in the
                        // same way onResume does, and calls gainVipReward for this mission,
                        // observing the result on the main thread.
                        getTV.setOnClickListener {
                            PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf("rpage" to "", "block" to "New7Vips_block", "position" to "0", "rseat" to "New7Vips_getvip")))
                            // Reuse the cached client for this base url, or build and cache a new one
                            val interceptors = arrayOf<Interceptor>()
                            val baseUrl = ApiConfig.baseUrl
                            var clientPair = ApiClient.clients[baseUrl]
                            if (clientPair == null) {
                                val client = ApiClient.createClient(*interceptors)
                                val retrofit = Retrofit.Builder()
                                        .baseUrl(baseUrl)
                                        .client(client)
                                        .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                                                .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                                        .addCallAdapterFactory(RxCallAdapterFactory.create())
                                        .build()
                                clientPair = Pair(client, retrofit)
                                ApiClient.clients[baseUrl] = clientPair
                            }
                            Logger.debug("", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
                            clientPair.second.create(VipApi::class.java).gainVipReward(item.missionId)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({ resp ->
                                        DensityUtils.showToast(this@VipMainFragment, resp.message.toString(), 1)
                                        // The toast with resp.message is shown whatever the
                                        // outcome; only a successful response rewrites the card
                                        // from resp.data and hides all four buttons.
                                        if (resp.isSuccess) {
                                            titleTV.text = resp.data?.missionTitle
                                            resp.data?.missionIcon?.let { icon ->
                                                GlideApp.with(iconIV).load(icon).into(iconIV)
                                            }
                                            descTV.text = resp.data?.missionDescription
                                            titleTV.setTextColor(Color.rgb(255, 255, 255))
                                            descTV.setTextColor(Color.rgb(255, 255, 255))
                                            actionTV.visibility = View.GONE
                                            getTV.visibility = View.GONE
                                            remindTV.visibility = View.GONE
                                            remindedTV.visibility = View.GONE
                                            // A returned actionType of 4 dims the card in the same
                                            // way the actionType 4 branch below does.
                                            if (resp.data?.actionType == 4) {
                                                titleTV.setTextColor(Color.argb(102, 255, 255, 255))
                                                iconIV.alpha = 0.5f
                                                descTV.setTextColor(Color.argb(102, 255, 255, 255))
                                            }
                                            // Shows the completion marker that matches this card's
                                            // slot; a slot of 4 or more shows none.
                                            when (slot) {
                                                0 -> timeLine.findViewById<View>(R.id.slot1Complete)!!.visibility = View.VISIBLE
                                                1 -> timeLine.findViewById<View>(R.id.slot2Complete)!!.visibility = View.VISIBLE
                                                2 -> timeLine.findViewById<View>(R.id.slot3Complete)!!.visibility = View.VISIBLE
                                                3 -> timeLine.findViewById<View>(R.id.slot4Complete)!!.visibility = View.VISIBLE
                                            }
                                        }
                                    }, { e ->
                                        if (e is ApiException) {
                                            // Only timeout and no-network ApiExceptions produce a
                                            // toast; any other error is ignored and the card stays
                                            // unchanged.
                                            if (e.code == ErrorCode.timeout.code) {
                                                Toast.makeText(activity, getString(R.string.net_time_out), Toast.LENGTH_LONG).show()
                                            }
                                            if (e.code == ErrorCode.noNetwork.code) {
                                                Toast.makeText(activity, getString(R.string.no_net), Toast.LENGTH_LONG).show()
                                            }
                                        }
                                    })
                        }
                        // For piece rewards the claim button is restyled with a bordered
                        // background and no text, and its width is replaced by a fixed 58 dp,
                        // overriding the 136-unit scaled width set above.
                        if (item.vipPieceReward) {
                            getTV.setBackgroundResource(R.drawable.background_transparent_radius_36dp_border_ffffff_3px)
                            getTV.setTextColor(Color.rgb(255, 255, 255))
                            getTV.text = ""
                            val layoutParams = getTV.layoutParams
                            layoutParams.apply {
                                width = DensityUtils.dp2px(this@VipMainFragment, 58f)
                            }
                            getTV.layoutParams = layoutParams
                        }
                    }
                    2 -> {
                        //已完成
                        titleTV.setTextColor(Color.rgb(255, 255, 255))
                        descTV.setTextColor(Color.rgb(255, 255, 255))
                        actionTV.visibility = View.GONE
                        // actionTV is hidden here, yet its style and click listener are still
                        // replaced, so the slot's click action no longer applies to it.
                        actionTV.setBackgroundResource(R.drawable.background_transparent_radius_36dp_border_ffffff_3px)
                        actionTV.setTextColor(Color.rgb(255, 255, 255))
                        actionTV.text = ""
                        actionTV.setOnClickListener {
                            VipStatusDialog().apply {
                                setVipId(item.missionId)
                            }.showAllowingStateLoss((activity as AppCompatActivity).supportFragmentManager, "VipStatusDialogFragment")
                        }
                        getTV.visibility = View.GONE
                        remindTV.visibility = View.GONE
                        remindedTV.visibility = View.GONE
                        // Pushes the right column down by a fixed 14 dp, not a scaled design
                        // value.
                        val rightLL = viewLayout.findViewById<LinearLayout>(R.id.rightLL)
                        val layoutParams = rightLL.layoutParams as LinearLayout.LayoutParams
                        layoutParams.apply {
                            topMargin = DensityUtils.dp2px(this@VipMainFragment, 14f)
                        }
                        rightLL.layoutParams = layoutParams
                        // Marks this slot's timeline point as complete when the card is built,
                        // with no request needed.
                        when (slot) {
                            0 -> timeLine.findViewById<View>(R.id.slot1Complete)!!.visibility = View.VISIBLE
                            1 -> timeLine.findViewById<View>(R.id.slot2Complete)!!.visibility = View.VISIBLE
                            2 -> timeLine.findViewById<View>(R.id.slot3Complete)!!.visibility = View.VISIBLE
                            3 -> timeLine.findViewById<View>(R.id.slot4Complete)!!.visibility = View.VISIBLE
                        }
                    }
                    3 -> {
                        //预约
                        titleTV.setTextColor(Color.rgb(255, 255, 255))
                        descTV.setTextColor(Color.rgb(255, 255, 255))
                        actionTV.visibility = View.GONE
                        getTV.visibility = View.GONE
                        // remind selects which of the two remind buttons is shown; it is false
                        // whenever the flag was not loaded before this point.
                        if (!remind) {
                            remindTV.visibility = View.VISIBLE
                            remindedTV.visibility = View.GONE
                        } else {
                            remindTV.visibility = View.GONE
                            remindedTV.visibility = View.VISIBLE
                        }
                        // Gives the remind button the same press dimming as actionTV.
                        remindTV.setOnTouchListener(View.OnTouchListener { view, motionEvent ->
                            when (motionEvent.action) {
                                MotionEvent.ACTION_CANCEL -> remindTV.setAlpha(1f)
                                MotionEvent.ACTION_UP -> remindTV.setAlpha(1f)
                                MotionEvent.ACTION_DOWN -> remindTV.setAlpha(0.6f)
                            }
                            return@OnTouchListener false
                        })
                        remindTV.setOnClickListener {
                            PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf("rpage" to "", "block" to "New7Vips_block", "position" to "0", "rseat" to "New7Vips_setremind")))
                            (activity?.applicationContext as QYGameApp).loginSource.getUser().subscribe({
                                // Saves the flag under the same key format that is read when the
                                // card is built, so the reminded state appears again on the next
                                // rebuild for this user.
                                presenter?.saveFlag("remind_tag_${item.missionId}${it.colaId}", true)
                            }, {
                                it.printStackTrace()
                            })

                            // The buttons are swapped and the toast shown at once, without waiting
                            // for the user lookup or the save.
                            remindTV.visibility = View.GONE
                            remindedTV.visibility = View.VISIBLE
                            DensityUtils.showToast(this@VipMainFragment, "提醒设置成功", 1)
                        }
                    }
                    4 -> {
                        // Dims the title, icon and description to the same 40 percent white and
                        // half alpha used for actionType 0.
                        titleTV.setTextColor(Color.argb(102, 255, 255, 255))
                        iconIV.alpha = 0.5f
                        descTV.setTextColor(Color.argb(102, 255, 255, 255))
                        // Restyles actionTV and makes it open VipStatusDialog for this mission,
                        // replacing the click action the slot gave it.
                        actionTV.setBackgroundResource(R.drawable.background_transparent_radius_36dp_border_ffffff_3px)
                        actionTV.setTextColor(Color.rgb(255, 255, 255))
                        actionTV.text = ""
                        actionTV.setOnClickListener {
                            VipStatusDialog().apply {
                                setVipId(item.missionId)
                            }.showAllowingStateLoss((activity as AppCompatActivity).supportFragmentManager, "VipStatusDialogFragment")
                        }
                        if (item.vipPieceReward) {
                            actionTV.visibility = View.VISIBLE
                        } else {
                            actionTV.visibility = View.GONE
                        }
                        actionTV.visibility = View.GONE
                        getTV.visibility = View.GONE
                        remindTV.visibility = View.GONE
                        remindedTV.visibility = View.GONE
                    }
                    5 -> {
                        //不可做且隐藏
                        actionTV.visibility = View.GONE
                        getTV.visibility = View.GONE
                        remindTV.visibility = View.GONE
                        remindedTV.visibility = View.GONE
                    }
                }


            }
        }

    }
}
