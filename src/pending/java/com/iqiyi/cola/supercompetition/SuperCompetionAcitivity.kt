package com.iqiyi.cola.supercompetition

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.iqiyi.cola.GlideHelper
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseActivity
import com.iqiyi.cola.socketsdk.SocketSdk
import com.iqiyi.cola.supercompetition.binder.ChallengeViewBinder
import com.iqiyi.cola.supercompetition.binder.GameDataViewBinder
import com.iqiyi.cola.supercompetition.binder.ResultViewBinder
import com.iqiyi.cola.supercompetition.binder.TextViewBinder
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.rxkotlin.subscribeBy
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import java.util.concurrent.TimeUnit

class SuperCompetionAcitivity : BaseActivity(), CompetitionContract.CompetitionView {

    private val scrollListener: ScrollListener = ScrollListener()

    override val appContext: Context
        get() = applicationContext

    lateinit var presenter: CompetitionContract.CompetitionPresenter

    private var mErrorLine: LinearLayout? = null

    override fun showActivityEnded() {
        // Assumes the stub has not been inflated yet. After a ViewStub inflates, its id no longer
        // resolves, and the cast of null throws.
        mErrorLine = findViewById<ViewStub>(R.id.competion_empty_and_error)?.inflate() as
                LinearLayout
        mErrorLine?.findViewById<ImageView>(R.id.img_status)?.visibility = View.GONE
        mErrorLine?.findViewById<TextView>(R.id.txt_status)?.text = "本次活动已结束，谢谢您的参与"
    }

    private var adapter: MultiTypeAdapter? = null
    private lateinit var mListView: RecyclerView
    private lateinit var mLinearLayoutManager: LinearLayoutManager
    private var challengeContainer: RelativeLayout? = null
    private lateinit var mChartTittle: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_super_competion)
        presenter = CompetitionPresenterImpl(this)
        mListView = findViewById(R.id.list_super_competion)
        mChartTittle = findViewById(R.id.include_acitivity_tittle)
        challengeContainer = findViewById(R.id.include_activity_challenge)
        setupListeners()
    }


    private fun setupListeners() {
        findViewById<ImageView>(R.id.img_activity_back).setOnClickListener {
            finish()
        }
        mListView.addOnScrollListener(scrollListener)
    }

    @SuppressLint("CheckResult")
    override fun showChallengeGame(challengeGame: ChallengeGame) {
        (challengeContainer?.findViewById<ChallengeView>(R.id.challenge_view))?.bindChallengeGame(challengeGame)
    }

    override fun showResultList(data: GameData) {
        mErrorLine?.visibility = View.GONE
        // A fresh adapter is built on each call. Every item class added below needs a registered
        // binder.
        adapter = MultiTypeAdapter().apply {
            register(ChallengeGame::class.java, ChallengeViewBinder())
            register(ResultItem::class.java, ResultViewBinder())
            register(GameData::class.java, GameDataViewBinder())
        }
        mLinearLayoutManager = LinearLayoutManager(SocketSdk.application(), LinearLayoutManager.VERTICAL,
            false)
        mListView.layoutManager = mLinearLayoutManager
        mListView.adapter = adapter

        (mListView.adapter as MultiTypeAdapter).items.clear()
        (mListView.adapter as MultiTypeAdapter).items = Items().apply {
            add(data.challengeGame)
            add(data)
            // The last result is flagged before slicing. subList skips index 0, so 5 results give
            // 4 rows (indices 1 to 4), and the last of them carries isLast. A single result adds
            // no rows but is still flagged.
            if (data.results != null && !data.results.isEmpty()) {
                data.results[data.results.size - 1].isLast = true
                addAll(data.results.subList(1, data.results.size))
            }
        }

        adapter?.notifyDataSetChanged()
    }

    override fun showResultListWithFooter(data: GameData) {
        mErrorLine?.visibility = View.GONE
        adapter = MultiTypeAdapter().apply {
            register(ChallengeGame::class.java, ChallengeViewBinder())
            register(String::class.java, TextViewBinder())
            register(GameData::class.java, GameDataViewBinder())
        }
        mLinearLayoutManager = LinearLayoutManager(SocketSdk.application(), LinearLayoutManager.VERTICAL,
            false)
        mListView.layoutManager = mLinearLayoutManager
        mListView.adapter = adapter

        (mListView.adapter as MultiTypeAdapter).items.clear()
        (mListView.adapter as MultiTypeAdapter).items = Items().apply {
            add(data.challengeGame)
            add(data)
            // This String item is the footer row, drawn by the TextViewBinder registered above.
            add("")
        }

        adapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the screen returns to the foreground, not only on first creation.
        presenter.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
    }

    override fun showMessage(message: String) {

    }

    override fun showLoadFailed() {
        // Must run first, because it inflates mErrorLine. The non-null assertions below rely on
        // that.
        setupRetryClick()

        mErrorLine?.visibility = View.VISIBLE
        GlideHelper.with(this)
            .load(R.drawable.empty_state_load_failure)
            .into(mErrorLine?.findViewById<ImageView>(R.id.img_status)!!)
        mErrorLine?.findViewById<TextView>(R.id.txt_status)?.text = "加载失败，点击页面重试"

    }

    override fun showNoNetwork() {
        setupRetryClick()

        mErrorLine?.visibility = View.VISIBLE
        GlideHelper.with(this)
            .load(R.drawable.empty_state_load_failure)
            .into(mErrorLine?.findViewById<ImageView>(R.id.img_status)!!)
        mErrorLine?.findViewById<TextView>(R.id.txt_status)?.text = "没有网络链接，点击页面重试"
    }

    @SuppressLint("CheckResult")
    private fun setupRetryClick() {
        // A ViewStub inflates only once, so the stub is only looked up while mErrorLine is still
        // unset.
        if (mErrorLine == null) {
            mErrorLine = findViewById<ViewStub>(R.id.competion_empty_and_error)?.inflate() as
                    LinearLayout
        }
        // throttleLast emits only the last tap in each one-second window, so a burst of taps
        // triggers a single reload.
        RxView.clicks(mErrorLine?.findViewById<ImageView>(R.id.img_status)!!)
            .throttleLast(1, TimeUnit
                .SECONDS)
            .subscribeBy(onNext = {
                presenter.loadData()
            })
    }

    // Shows or hides the pinned challenge and chart headers depending on which list item lies under them
    private inner class ScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Checks the child just below the challenge header's height. Tag 1 there hides both
            // pinned headers. Other tags show the challenge header again.
            if (recyclerView?.findChildViewUnder(0f, challengeContainer!!.getHeight()
                    .toFloat())?.tag != 1) {
                challengeContainer?.visibility = View.VISIBLE
            } else {
                challengeContainer?.visibility = View.GONE
                mChartTittle.visibility = View.GONE
            }

            // Checks below both headers. The chart title is shown only over a child tagged 3 or 4.
            // This runs after the check above, so it decides the chart title's final visibility.
            if (recyclerView?.findChildViewUnder(0f, (challengeContainer!!.getHeight() +
                        mChartTittle.height).toFloat())?.tag != 3 &&
                recyclerView?.findChildViewUnder(0f, (challengeContainer!!.getHeight() +
                        mChartTittle.height).toFloat())?.tag != 4) {
                mChartTittle.visibility = View.GONE
            } else {
                mChartTittle.visibility = View.VISIBLE
            }

        }
    }
}
