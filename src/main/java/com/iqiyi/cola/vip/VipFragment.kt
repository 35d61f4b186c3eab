/*
 * Shows a page of beginner benefit missions and a rotating list of recent winners, laid out on a
 * 750-unit-wide design that is scaled to the screen width. Each onResume works out the scale and
 * resizes the fixed views. It then gets a Retrofit API from the shared client cache and starts two
 * requests, whose results feed renderWinners and renderMissions. onPause clears both
 * subscriptions, so responses that arrive late do not touch the page. The mission response also
 * supplies the rule text kept in title, which the rule area reads when tapped, and mission rows
 * store reminder choices through the VipPreferences made in onAttach.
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
import com.iqiyi.cola.R
import com.iqiyi.cola.base.PageStateFragment
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.login.EditUseInfoActivity
import com.iqiyi.cola.login.event.ScrollEvent
import com.iqiyi.cola.main.IncomeCallActivity
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.supercompetition.PreCompetitionActivity
import com.iqiyi.cola.util.ScreenUtils
import com.iqiyi.cola.util.dpToPx
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.vip.model.VipMissionResponse
import com.iqiyi.cola.vip.model.Winner
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.toResult
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_vip_main.*
import okhttp3.Interceptor
import org.greenrobot.eventbus.EventBus
import retrofit2.Retrofit

class VipFragment : PageStateFragment() {
    /**
     * Rule text from the latest mission response. It is read only when the rule area is tapped, so
     * a tap before that request succeeds passes the initial value.
     */
    private var title: String = ""
    /**
     * Made in onAttach from the attached context. renderMissions reads and writes the reminder
     * flags through it, and while it is null those reads yield null.
     */
    private var vipCache: VipPreferences? = null
    /**
     * Holds the two subscriptions started in onResume. clear() in onPause disposes them but keeps
     * the container usable for the next onResume.
     */
    private val requests = CompositeDisposable()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Made here and not at construction because VipPreferences needs the Context passed to
        // onAttach.
        vipCache = VipPreferences(context)
    }

    override fun inflateContentView(inflater: LayoutInflater, parent: FrameLayout): View =
        inflater.inflate(R.layout.fragment_vip_main, parent, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets a fixed header text through the synthetic view reference each time the view is
        // created.
        titleText?.text = "新手福利"
    }

    override fun onResume() {
        super.onResume()

        // Design units are 750 across, so scaleRate turns a design measure into pixels. On a 1080
        // px wide screen it is 1.44, and a 475-unit height becomes 684 px.
        val screenWidth = ScreenUtils.getScreenWidth(view?.context)
        val scaleRate = screenWidth / 750f

        // The static views are sized before the requests start, so they get their scaled size
        // whatever the requests return.
        adjustLayout(scaleRate)

        // Reuse the cached client and Retrofit instance for this base URL, creating them on first use
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        var clientPair = ApiClient.clients[baseUrl]
        if (clientPair == null) {
            val client = ApiClient.createClient(*interceptors)
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(
                    com.iqiyi.converter.gson.GsonConverterFactory.create(
                        GsonBuilder().registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()
                    )
                )
                .addCallAdapterFactory(com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory.create())
                .build()
            clientPair = Pair(client, retrofit)
            // Stored under the base URL, so the map holds one pair per URL and later resumes skip
            // the build above.
            ApiClient.clients[baseUrl] = clientPair
        }
        // Logs the map size, which grows by one only when the block above added a new base URL.
        Logger.log("okhttp_create", "create: " + baseUrl + "  httpClientSize = " + ApiClient.clients.size)
        // A new service proxy is made on every resume; only the client and Retrofit pair are
        // cached.
        val legacyApi = clientPair.second.create(LegacyVipApi::class.java)

        // Unlike the mission request, a failure here does not change the page state, so the
        // flipper keeps whatever it showed before.
        val winnerRequest = legacyApi.getWinnerList().toResult(true).subscribe(
            {
                // A missing list is treated as empty, which leaves the flipper cleared with no
                // children.
                val winners = it.winnerList ?: emptyArray()
                // A single winner is passed twice so the flipper holds two children to switch
                // between. For example, one winner W becomes [W, W].
                if (winners.size == 1) {
                    renderWinners(arrayOf(winners[0], winners[0]), scaleRate)
                } else {
                    renderWinners(winners, scaleRate)
                }
            },
            {
            }
        )

        // TestTimeHolder.testTime is passed as the request's time argument. This request alone
        // decides between the content and error states.
        val missionRequest = legacyApi.getVipMission(TestTimeHolder.testTime).toResult(true).subscribe(
            {
                // Stored before rendering, so the rule area, whose listener was set in
                // adjustLayout, opens with this text on its next tap.
                title = it.ruleText ?: ""
                // The page switches to content before the missions are drawn into it.
                setState(STATE_CONTENT)
                renderMissions(it, scaleRate)
            },
            { setState(STATE_ERROR) }
        )
        // Both are added to the composite so onPause can cancel them together.
        requests.addAll(winnerRequest, missionRequest)
    }

    override fun onPause() {
        // Clearing before super.onPause stops callbacks from both requests once the page is
        // paused; the next onResume issues them again.
        requests.clear()
        super.onPause()
    }

    /**
     * Sizes the static views by multiplying design measures by scaleRate and truncating to whole
     * pixels with toInt. Each block reads the view's current params, edits them and assigns them
     * back so the change is applied. The casts to FrameLayout or LinearLayout params rely on each
     * view's parent type in the layout and throw if it differs.
     */
    private fun adjustLayout(scaleRate: Float) {
        /**
         * Main View
         */
        val bg = view?.findViewById<View>(R.id.bg)
        bg?.let {
            val params = it.layoutParams
            // The background spans the full screen width rather than a scaled 750 units. With
            // scaleRate equal to width / 750, the two differ only by float rounding.
            params.width = ScreenUtils.getScreenWidth(it.context)
            params.height = scaleRate.times(475).toInt()
            bg.layoutParams = params
        }

        /**
         * normalFL
         */
        val normalFL = view?.findViewById<FrameLayout>(R.id.normalFL)
        normalFL?.let {
            val params = it.layoutParams
            params.width = scaleRate.times(750).toInt()
            params.height = scaleRate.times(431).toInt()
            it.layoutParams = params
        }

        /**
         * Rule Area
         */
        val ruleArea = view?.findViewById<View>(R.id.ruleArea)
        ruleArea?.let {
            val params = it.layoutParams as FrameLayout.LayoutParams
            params.width = scaleRate.times(158).toInt()
            params.height = scaleRate.times(50).toInt()
            // With scaleRate 1.44 the area is 227 by 72 px and sits 253 px from the top and 554 px
            // from the start edge.
            params.topMargin = scaleRate.times(176).toInt()
            params.marginStart = scaleRate.times(385).toInt()
            it.layoutParams = params

            // title is read when tapped, not when the listener is set, so the dialog gets the rule
            // text of the latest successful mission response. The host must be an
            // AppCompatActivity or the cast throws.
            it.setOnClickListener {
                val ruleDetail = RuleDetailFragment(title)
                ruleDetail.showAllowingStateLoss((this.activity as AppCompatActivity).supportFragmentManager, "RuleDetailDialogFragment")
            }
        }

        /**
         * finishLL
         */
        val finishLl = view?.findViewById<LinearLayout>(R.id.finishLL)
        finishLl?.let {
            val params = it.layoutParams
            params.height = scaleRate.times(364).toInt()
            it.layoutParams = params
        }

        val finishTV = view?.findViewById<TextView>(R.id.finishTV)
        finishTV?.let {
            val params = it.layoutParams as LinearLayout.LayoutParams
            params.width = scaleRate.times(352).toInt()
            params.height = scaleRate.times(90).toInt()
            params.topMargin = scaleRate.times(160).toInt()
            it.layoutParams = params

            // Text size is set in raw pixels so it scales with the layout: 32 units is 46.08 px at
            // scaleRate 1.44.
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleRate.times(32))
        }

        /**
         * Flipper
         */
        val flipper = view?.findViewById<ViewFlipper>(R.id.flipper)
        flipper?.let {
            val params = it.layoutParams as FrameLayout.LayoutParams
            // The flipper gets the same 430 by 62 unit size that renderWinners gives each winner
            // row, so one row fills it.
            params.width = scaleRate.times(430).toInt()
            params.height = scaleRate.times(62).toInt()
            params.topMargin = scaleRate.times(242).toInt()
            it.layoutParams = params
        }
    }

    /**
     * Replaces the flipper's children with one inflated row per winner, in array order, and sizes
     * each row, its text and its icon by scaleRate. Glide loads each user icon and shows the
     * default icon while loading and on error.
     */
    private fun renderWinners(winnerList: Array<Winner>, scaleRate: Float) {

        // Without a view there is no flipper to clear or fill.
        if (view == null) return
        // Cleared before the context check, so stale rows are removed even when no new ones can be
        // added.
        flipper.removeAllViews()
        if (context == null) return

        for (winner in winnerList) {
            // Inflated against the flipper without attaching, so the row gets the flipper's params
            // type to edit; it is then added explicitly.
            val view =
                LayoutInflater.from(activity?.applicationContext).inflate(
                    R.layout.layout_vip_flip,
                    flipper, false
                )
            flipper.addView(view)

            /**
             * Flip View
             */
            view.let {
                val params = it.layoutParams
                params.width = scaleRate.times(430).toInt()
                params.height = scaleRate.times(62).toInt()
                it.layoutParams = params
            }

            val desc = view.findViewById<TextView>(R.id.descTV)
            desc.let {
                val params = it.layoutParams
                params.width = scaleRate.times(338).toInt()
                params.height = scaleRate.times(33).toInt()
                it.layoutParams = params
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleRate.times(24))
                it.text = winner.winnerMessage
            }

            // The icon params are cast to RelativeLayout params, so the icon's parent in the row
            // layout must be a RelativeLayout for marginStart to apply.
            view.findViewById<ImageView>(R.id.iconICV)!!.let {
                val params = it.layoutParams as RelativeLayout.LayoutParams
                params.height = scaleRate.times(50).toInt()
                params.width = scaleRate.times(50).toInt()

                params.marginStart = scaleRate.times(6).toInt()
                it.layoutParams = params
                GlideApp.with(it).load(winner.userIcon).placeholder(R.drawable.default_icon)
                    .error(R.drawable.default_icon).into(it)
            }
        }
    }

    /**
     * Builds the mission list. It first shows the finished or active panel according to
     * activityStatus, then fills missionContainer with a timeline and one row per mission. Each
     * row is sized and wired to an action by its position in the list, then styled and wired again
     * by its actionType. That second step can replace a click listener set in the first.
     */
    private fun renderMissions(vipMission: VipMissionResponse, scaleRate: Float) {

        // Returns early when the fragment is detached. The local context is used later for dp
        // conversions and for inflation.
        val context = context ?: return

        // Values other than 0 and 1 leave both panels at their current visibility.
        when (vipMission.activityStatus) {
            0 -> {
                normalFL.visibility = View.GONE
                finishLL.visibility = View.VISIBLE
            }
            1 -> {
                normalFL.visibility = View.VISIBLE
                finishLL.visibility = View.GONE
            }
        }

        // Removing all children first means a repeated onResume rebuilds the list instead of
        // appending to it.
        missionContainer.removeAllViews()

        // The timeline is the first child and the mission rows follow it. Its marker views are
        // positioned inside the loop.
        val timelineView = layoutInflater.inflate(R.layout.vip_timeline, missionContainer, false)
        missionContainer.addView(timelineView)

        // Position of the current mission. It serves as a 0-based index for the layout branch,
        // then is incremented before the actionType branch, which sees it as 1-based.
        var count = 0

        for (vipMissionDetail in vipMission.vipMissionList.orEmpty()) {
            // Same key format the remind button writes, so a saved reminder is found on the next
            // render. For example, mission id 7 uses remind_tag_7.
            val key = "remind_tag_" + vipMissionDetail.missionId
            // Null at least when vipCache is null; the reminder branch then leaves both reminder
            // labels at their inflated visibility.
            val remindFlag = vipCache?.loadFlag(key)

            val inflater = LayoutInflater.from(context)
            val missionItemView = inflater.inflate(R.layout.layout_mission_vip, missionContainer, false)
            missionContainer.addView(missionItemView)

            /**
             * Container
             */
            missionContainer.let {
                val params = it.layoutParams as FrameLayout.LayoutParams
                params.height = scaleRate.times(812).toInt()
                params.topMargin = scaleRate.times(370).toInt()
                it.layoutParams = params
            }

            /**
             * Time Line
             */
            timelineView.findViewById<View>(R.id.timeline)!!.let {
                val params = it.layoutParams as RelativeLayout.LayoutParams
                // A 4-unit width at scaleRate 1.44 is 5.76, which truncates to 5 px.
                params.width = 4f.times(scaleRate).toInt()
                params.height = 742f.times(scaleRate).toInt()
                params.marginStart = 136f.times(scaleRate).toInt()
                params.topMargin = 103f.times(scaleRate).toInt()
                it.layoutParams = params
            }

            // The four small markers sit at top margins 95, 300, 504 and 705 units. Each is 95 to
            // 100 units below the top margin the position branch gives the matching row.
            timelineView.findViewById<View>(R.id.slot1Normal)!!.let {
                val params = it.layoutParams as RelativeLayout.LayoutParams
                params.width = 16f.times(scaleRate).toInt()
                params.height = 16f.times(scaleRate).toInt()
                params.marginStart = 130f.times(scaleRate).toInt()
                params.topMargin = 95f.times(scaleRate).toInt()
                it.layoutParams = params
            }
            timelineView.findViewById<View>(R.id.slot2Normal)!!.let {
                val params = it.layoutParams as RelativeLayout.LayoutParams
                params.width = 16f.times(scaleRate).toInt()
                params.height = 16f.times(scaleRate).toInt()
                params.marginStart = 130f.times(scaleRate).toInt()
                params.topMargin = 300f.times(scaleRate).toInt()
                it.layoutParams = params
            }
            timelineView.findViewById<View>(R.id.slot3Normal)!!.let {
                val params = it.layoutParams as RelativeLayout.LayoutParams
                params.width = 16f.times(scaleRate).toInt()
                params.height = 16f.times(scaleRate).toInt()
                params.marginStart = 130f.times(scaleRate).toInt()
                params.topMargin = 504f.times(scaleRate).toInt()
                it.layoutParams = params
            }
            timelineView.findViewById<View>(R.id.slot4Normal)!!.let {
                val params = it.layoutParams as RelativeLayout.LayoutParams
                params.width = 16f.times(scaleRate).toInt()
                params.height = 16f.times(scaleRate).toInt()
                params.marginStart = 130f.times(scaleRate).toInt()
                params.topMargin = 705f.times(scaleRate).toInt()
                it.layoutParams = params
            }

            // The completed markers are 84 units wide and share the small markers' centre line: 96
            // + 84/2 = 138 and 130 + 16/2 = 138. The actionType 2 branch is the only code here
            // that makes one visible.
            timelineView.findViewById<View>(R.id.slot1Complete)!!.let {
                val params = it.layoutParams as RelativeLayout.LayoutParams
                params.width = 84f.times(scaleRate).toInt()
                params.height = 84f.times(scaleRate).toInt()
                params.marginStart = 96f.times(scaleRate).toInt()
                params.topMargin = 72f.times(scaleRate).toInt()
                it.layoutParams = params
            }
            timelineView.findViewById<View>(R.id.slot2Complete)!!.let {
                val params = it.layoutParams as RelativeLayout.LayoutParams
                params.width = 84f.times(scaleRate).toInt()
                params.height = 84f.times(scaleRate).toInt()
                params.marginStart = 96f.times(scaleRate).toInt()
                params.topMargin = 276f.times(scaleRate).toInt()
                it.layoutParams = params
            }
            timelineView.findViewById<View>(R.id.slot3Complete)!!.let {
                val params = it.layoutParams as RelativeLayout.LayoutParams
                params.width = 84f.times(scaleRate).toInt()
                params.height = 84f.times(scaleRate).toInt()
                params.marginStart = 96f.times(scaleRate).toInt()
                params.topMargin = 480f.times(scaleRate).toInt()
                it.layoutParams = params
            }
            timelineView.findViewById<View>(R.id.slot4Complete)!!.let {
                val params = it.layoutParams as RelativeLayout.LayoutParams
                params.width = 84f.times(scaleRate).toInt()
                params.height = 84f.times(scaleRate).toInt()
                params.marginStart = 96f.times(scaleRate).toInt()
                params.topMargin = 680f.times(scaleRate).toInt()
                it.layoutParams = params
            }

            /**
             * Inner View
             */
            val titleTV = missionItemView.findViewById<TextView>(R.id.missionTitleTV)
            val iconIV = missionItemView.findViewById<ImageView>(R.id.missionIconIV)
            val descTV = missionItemView.findViewById<TextView>(R.id.missionDescTV)
            val actionTV = missionItemView.findViewById<TextView>(R.id.actionTV)
            val getTV = missionItemView.findViewById<TextView>(R.id.getTV)
            val remindTv = missionItemView.findViewById<TextView>(R.id.remindTV)
            val reminedTv = missionItemView.findViewById<TextView>(R.id.remindedTV)

            titleTV.let {
                var params = it.layoutParams
                params.width = scaleRate.times(130).toInt()
                it.layoutParams = params
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleRate.times(24))
            }

            iconIV.let {
                var params = it.layoutParams as LinearLayout.LayoutParams
                params.width = scaleRate.times(190).toInt()
                params.height = scaleRate.times(120).toInt()
                params.marginStart = scaleRate.times(42).toInt()
                it.layoutParams = params
            }

            missionItemView.findViewById<View>(R.id.rightLL)!!.let {
                val params = it.layoutParams as LinearLayout.LayoutParams
                params.marginStart = scaleRate.times(24).toInt()
                params.topMargin = scaleRate.times(36).toInt()
                it.layoutParams = params
            }

            descTV.let {
                val params = it.layoutParams
                params.width = scaleRate.times(352).toInt()
                // The 66-unit value is a minimum, so a longer description can still make the text
                // view taller.
                it.minHeight = 66.times(scaleRate).toInt()
                it.layoutParams = params
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleRate.times(24))
            }

            missionItemView.findViewById<View>(R.id.buttonLL)!!.let {
                val params = it.layoutParams as LinearLayout.LayoutParams
                params.topMargin = scaleRate.times(18).toInt()
                it.layoutParams = params
            }

            // The four buttons share height and text size but get widths of 116, 136, 114 and 164
            // units. The actionType branch decides which of them are visible.
            actionTV.run {
                var params = layoutParams
                params.width = scaleRate.times(116).toInt()
                params.height = scaleRate.times(42).toInt()
                layoutParams = params
                setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleRate.times(24))
            }

            getTV.run {
                var params = layoutParams
                params.width = scaleRate.times(136).toInt()
                params.height = scaleRate.times(42).toInt()
                layoutParams = params
                setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleRate.times(24))
            }

            remindTv.run {
                var params = layoutParams
                params.width = scaleRate.times(114).toInt()
                params.height = scaleRate.times(42).toInt()
                layoutParams = params
                setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleRate.times(24))
            }

            reminedTv.run {
                var params = layoutParams
                params.width = scaleRate.times(164).toInt()
                params.height = scaleRate.times(42).toInt()
                layoutParams = params
                setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleRate.times(24))
            }

            titleTV.text = vipMissionDetail.missionTitle
            GlideApp.with(iconIV).load(vipMissionDetail.missionIcon).into(iconIV)
            descTV.text = vipMissionDetail.missionDescription
            // Dims the button while pressed and restores it on release or cancel. Returning false
            // leaves the event to the view, so its click listener still fires.
            actionTV.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> actionTV.alpha = 0.6f
                    MotionEvent.ACTION_UP -> actionTV.alpha = 1f
                    MotionEvent.ACTION_CANCEL -> actionTV.alpha = 1f
                }
                false
            }

            // Position picks the row's background, vertical offset and default action, with rows 0
            // to 3 at top margins 0, 200, 404 and 608 units. A fifth or later row matches no
            // branch, so it keeps its inflated params and gets no position-based listener.
            when (count) {
                0 -> {
                    // Records the click, closes this screen through the host's back handling, then
                    // posts a ScrollEvent for the recommend target to EventBus subscribers.
                    actionTV.setOnClickListener {
                        PingbackManager2.instance.send(
                            PingbackManager2.instance.buildPingback(
                                type = "20",
                                map = mapOf(
                                    "rpage" to "New7Vips",
                                    "block" to "New7Vips_block",
                                    "position" to "0",
                                    "rseat" to "New7Vips_playgame"
                                )
                            )
                        )
                        activity?.onBackPressed()
                        EventBus.getDefault().post(ScrollEvent("recommend"))
                    }

                    // The first row gets its own background and a 200-unit height; the other
                    // positioned rows use 204.
                    missionItemView.setBackgroundResource(R.drawable.first_shadow)
                    missionItemView.let {
                        val params = it.layoutParams as RelativeLayout.LayoutParams
                        params.height = scaleRate.times(200).toInt()
                        it.layoutParams = params
                    }
                }
                1 -> {
                    actionTV.setOnClickListener {
                        activity?.let { activity ->
                            val intent = Intent(activity, EditUseInfoActivity::class.java)
                            // Started from the activity, so result code 1010 comes back to the
                            // activity's onActivityResult and not to this fragment.
                            activity.startActivityForResult(intent, 1010)
                        }
                    }
                    missionItemView.setBackgroundResource(R.drawable.following_shadow)
                    missionItemView.let {
                        val params = it.layoutParams as RelativeLayout.LayoutParams
                        params.height = scaleRate.times(204).toInt()
                        params.topMargin = scaleRate.times(200).toInt()
                        it.layoutParams = params
                    }
                }
                2 -> {
                    actionTV.setOnClickListener {
                        startActivity(Intent(this.context, IncomeCallActivity::class.java))
                    }
                    missionItemView.setBackgroundResource(R.drawable.following_shadow)
                    missionItemView.let {
                        val params = it.layoutParams as RelativeLayout.LayoutParams
                        params.height = scaleRate.times(204).toInt()
                        params.topMargin = scaleRate.times(404).toInt()
                        it.layoutParams = params
                    }
                }
                3 -> {
                    actionTV.setOnClickListener {
                        activity?.let {
                            val intent = Intent(it, PreCompetitionActivity::class.java)
                            intent.putExtra("mandatoryActivityId", vipMissionDetail.activityId)
                            it.startActivity(intent)
                        }
                    }
                    missionItemView.setBackgroundResource(R.drawable.following_shadow)
                    missionItemView.let {
                        val params = it.layoutParams as RelativeLayout.LayoutParams
                        params.height = scaleRate.times(204).toInt()
                        params.topMargin = scaleRate.times(608).toInt()
                        it.layoutParams = params
                    }
                }
            }
            // Incremented here, so the branches below see 1 for the first mission, 2 for the
            // second, and so on.
            count++

            when (vipMissionDetail.actionType) {
                0 -> {
                    // 255 * 0.4 gives an alpha of 102, so the title is white at about 40% opacity.
                    titleTV.setTextColor(Color.argb(255.times(0.4).toInt(), 255, 255, 255))
                    iconIV.alpha = 0.5f
                    descTV.setTextColor(Color.rgb(255, 255, 255))
                    actionTV.visibility = View.VISIBLE
                    getTV.visibility = View.GONE
                    remindTv.visibility = View.GONE
                    reminedTv.visibility = View.GONE
                    actionTV.text = vipMissionDetail.actionText
                }
                1 -> {
                    titleTV.setTextColor(Color.rgb(255, 255, 255))
                    descTV.setTextColor(Color.rgb(255, 255, 255))
                    actionTV.visibility = View.GONE
                    getTV.visibility = View.VISIBLE
                    remindTv.visibility = View.GONE
                    reminedTv.visibility = View.GONE

                    getTV.text = vipMissionDetail.actionText

                    // Records the click and opens the status dialog for this mission id. The host
                    // activity must be an AppCompatActivity or the cast throws.
                    getTV.setOnClickListener {
                        PingbackManager2.instance.send(
                            PingbackManager2.instance.buildPingback(
                                type = "20",
                                map = mapOf(
                                    "rpage" to "New7Vips",
                                    "block" to "New7Vips_block",
                                    "position" to "0",
                                    "rseat" to "New7Vips_getvip"
                                )
                            )
                        )
                        val vipStatusDialog = VipStatusDialog()
                        vipStatusDialog.setVipId(vipMissionDetail.missionId)
                        vipStatusDialog.showAllowingStateLoss(
                            (this.activity as AppCompatActivity).supportFragmentManager,
                            "VipStatusDialogFragment"
                        )
                    }

                    // For a mission with a piece reward, the get button becomes an outlined button
                    // with fixed text, 58 dp wide instead of the scaled 136 units.
                    if (vipMissionDetail.vipPieceReward) {
                        getTV.run {
                            setBackgroundResource(R.drawable.background_transparent_radius_36dp_border_ffffff_3px)
                            setTextColor(Color.rgb(255, 255, 255))
                            this.text = "查看"
                            val params = layoutParams
                            params.width = context.dpToPx(58f)
                            layoutParams = params
                        }
                    }
                }
                2 -> {
                    titleTV.setTextColor(Color.rgb(255, 255, 255))
                    descTV.setTextColor(Color.rgb(255, 255, 255))
                    actionTV.visibility = View.VISIBLE
                    actionTV.setBackgroundResource(R.drawable.background_transparent_radius_36dp_border_ffffff_3px)
                    actionTV.setTextColor(Color.rgb(255, 255, 255))
                    actionTV.text = "查看"
                    // Replaces whatever listener the position branch set, so this button opens the
                    // status dialog instead.
                    actionTV.setOnClickListener {
                        val vipStatusDialog = VipStatusDialog()
                        vipStatusDialog.setVipId(vipMissionDetail.missionId)
                        vipStatusDialog.showAllowingStateLoss(
                            (this.activity as AppCompatActivity).supportFragmentManager,
                            "VipStatusDialogFragment"
                        )
                    }
                    getTV.visibility = View.GONE
                    remindTv.visibility = View.GONE
                    reminedTv.visibility = View.GONE
                    // Overrides the scaled 36-unit top margin set earlier with 14 dp, looking up
                    // rightLL again for the assignment.
                    val params = missionItemView.findViewById<LinearLayout>(R.id.rightLL)!!.layoutParams
                    (params as LinearLayout.LayoutParams).topMargin = context.dpToPx(14f)
                    missionItemView.findViewById<LinearLayout>(R.id.rightLL)!!.layoutParams = params

                    // count is already 1-based here, so the first mission shows slot1Complete and
                    // a fifth mission shows none.
                    when (count) {
                        1 -> {
                            timelineView.findViewById<View>(R.id.slot1Complete)!!.visibility = View.VISIBLE
                        }
                        2 -> {
                            timelineView.findViewById<View>(R.id.slot2Complete)!!.visibility = View.VISIBLE
                        }
                        3 -> {
                            timelineView.findViewById<View>(R.id.slot3Complete)!!.visibility = View.VISIBLE
                        }
                        4 -> {
                            timelineView.findViewById<View>(R.id.slot4Complete)!!.visibility = View.VISIBLE
                        }
                    }
                }
                3 -> {
                    titleTV.setTextColor(Color.rgb(255, 255, 255))
                    descTV.setTextColor(Color.rgb(255, 255, 255))
                    actionTV.visibility = View.GONE
                    getTV.visibility = View.GONE
                    // With a stored flag, false shows the remind button and true the reminded
                    // label; with no flag, neither label is changed.
                    if (remindFlag != null) {
                        if (!remindFlag) {
                            remindTv.visibility = View.VISIBLE
                            reminedTv.visibility = View.GONE
                        } else {
                            remindTv.visibility = View.GONE
                            reminedTv.visibility = View.VISIBLE
                        }
                    }

                    remindTv.setOnTouchListener { _, event ->
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> remindTv.alpha = 0.6f
                            MotionEvent.ACTION_UP -> remindTv.alpha = 1f
                            MotionEvent.ACTION_CANCEL -> remindTv.alpha = 1f
                        }
                        false
                    }

                    // Saves the flag under the same key that loadFlag reads, swaps the labels at
                    // once and shows a toast. The next render finds the flag and shows the
                    // reminded label again without another request.
                    remindTv.setOnClickListener {

                        PingbackManager2.instance.send(
                            PingbackManager2.instance.buildPingback(
                                type = "20",
                                map = mapOf(
                                    "rpage" to "New7Vips",
                                    "block" to "New7Vips_block",
                                    "position" to "0",
                                    "rseat" to "New7Vips_setremind"
                                )
                            )
                        )

                        vipCache?.saveFlag(key = "remind_tag_" + vipMissionDetail.missionId, value = true)
                        remindTv.visibility = View.GONE
                        reminedTv.visibility = View.VISIBLE
                        DensityUtils.showToast(this@VipFragment, "提醒设置成功", Toast.LENGTH_LONG)
                    }
                }
                // Dims the title, icon and description. The outlined button opens the status
                // dialog but is shown only when the mission has a piece reward.
                4 -> {
                    titleTV.setTextColor(Color.argb(255.times(0.4).toInt(), 255, 255, 255))
                    iconIV.alpha = 0.5f
                    descTV.setTextColor(Color.argb(255.times(0.4).toInt(), 255, 255, 255))
                    actionTV.run {
                        setBackgroundResource(R.drawable.background_transparent_radius_36dp_border_ffffff_3px)
                        setTextColor(Color.rgb(255, 255, 255))
                        text = "查看"
                        setOnClickListener {
                            val vipStatusDialog = VipStatusDialog()
                            vipStatusDialog.setVipId(vipMissionDetail.missionId)
                            vipStatusDialog.showAllowingStateLoss(
                                (this@VipFragment.activity as AppCompatActivity).supportFragmentManager,
                                "VipStatusDialogFragment"
                            )
                        }
                    }
                    if (vipMissionDetail.vipPieceReward) {
                        actionTV.visibility = View.VISIBLE
                    } else {
                        actionTV.visibility = View.GONE
                    }
                    getTV.visibility = View.GONE
                    remindTv.visibility = View.GONE
                    reminedTv.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Only defers to the base class; the subscriptions were already cleared in onPause.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
