/*
 * Runs a user search screen: the text typed into search_et is kept in keyword, and search() sends
 * it through searchService. A search starts from the keyboard's search action, from search_tv or
 * from tapping the load-failed panel. search() shows the loading view, then the Single's callbacks
 * show one of three panels: the result list, no results, or load failed. The searching flag blocks
 * a second request while one is in flight. disposable holds the latest subscription so onDestroy
 * can dispose it. Touch listeners on the page containers hide the soft keyboard.
 */
package com.iqiyi.cola.search

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.iqiyi.cola.BlueGreenEnvDialog
import com.iqiyi.cola.R
import com.iqiyi.cola.base.PushDispatchActivity
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.util.ToastUtils
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.ApiException
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.ErrorCode
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_search.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import okhttp3.Interceptor
import retrofit2.Retrofit
import java.util.concurrent.atomic.AtomicBoolean

class SearchActivity : PushDispatchActivity() {

    //按baseUrl复用OkHttpClient与Retrofit
    private val searchService: SearchService = run {
        // No extra interceptors are passed, so createClient builds its client with none added.
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // The lambda runs only when no pair is cached for this baseUrl; on a hit the stored client
        // and Retrofit are reused as they are. A new Retrofit gets a Gson converter with
        // BooleanAdapter registered for Boolean, plus the Rx call adapter.
        val clientPair = ApiClient.clients.getOrPut(baseUrl) {
            val client = ApiClient.createClient(*interceptors)
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanAdapter())
                            .create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            Pair(client, retrofit)
        }
        // This logs on every activity creation, whether the pair was cached or newly built.
        Logger.i("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        clientPair.second.create(SearchService::class.java)
    }

    /**
     * Holds the raw, untrimmed text of search_et, updated on every change; search() does nothing
     * while it is empty.
     */
    private var keyword: String = ""

    private var disposable:Disposable? = null

    /**
     * Set from the start of a request until either subscribe callback runs; search() returns early
     * while it is true.
     */
    private val searching = AtomicBoolean(false)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        //监听页面点击事件，输入法键盘存在时，点击空白处关闭输入法键盘
        search_page_ll.setOnTouchListener(HideInputOnTouch)
        //监听页面点击事件，输入法键盘存在时，点击空白处关闭输入法键盘
        search_page_rl.setOnTouchListener(HideInputOnTouchRelative)
        //监听页面点击事件，输入法键盘存在时，点击空白处关闭输入法键盘,点击事件会穿透到下面的recyclerview上
        search_result_rv.setOnTouchListener(HideInputOnTouchRecycler)

        // Indexes 0 and 2 are the left and right compound drawables from the layout; the right one
        // is the clear icon, kept so it can be shown again once text exists.
        val drawableLeft = search_et.compoundDrawables[0]

        val drawableRight = search_et.compoundDrawables[2]

        search_et.setCompoundDrawables(drawableLeft, null, null, null)//初始只显示左侧图标

        search_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                keyword = s.toString()
                // The trim means "  " hides the clear icon, although keyword stays "  " and
                // search() would still send it.
                val reset = TextUtils.isEmpty(s.trim())
                if (reset) {
                    search_et.setCompoundDrawables(drawableLeft, null, null, null)
                } else {
                    search_et.setCompoundDrawables(drawableLeft, null, drawableRight, null)
                }
                // An exact match against this fixed string opens BlueGreenEnvDialog.
                if (keyword == "灰度环境") {
                    BlueGreenEnvDialog().showAllowingStateLoss(supportFragmentManager, "BlueOrGreenEnvDialogFragment")
                }
            }

        })

        //点击右侧清除图标时清空输入
        search_et.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    // The clear icon is present only while the text is non-blank, so a tap in that
                    // area does nothing otherwise.
                    if (search_et.compoundDrawables[2] != null) {
                        val eventX = event.rawX
                        // Example: with right = 1000 and an icon 60 px wide, a release at rawX 940
                        // or more clears the text.
                        if (eventX >= search_et.right - search_et.compoundDrawables[2].bounds.width()) {
                            // setText("") triggers onTextChanged, which resets keyword to "" and
                            // hides the clear icon; returning true consumes the release.
                            search_et.setText("")
                            return true
                        }
                    }
                }
                // Other touches fall through to normal EditText handling, such as focus and cursor
                // placement.
                return false
            }
        })

        search_et.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only the IME search action is handled; returning false for other actions leaves
                // the default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard is hidden even when search() returns early because keyword is
                    // empty or a request is in flight.
                    search()
                    val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(search_et.windowToken, 0) //强制隐藏键盘
                    return true
                }
                return false
            }
        })

        search_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                search()
            }
        })

        // The spinner animation starts once here; search() only toggles loading_rl visibility
        // around it.
        val rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate)
        rotateAnimation.duration = 1000
        loading_iv.startAnimation(rotateAnimation)

        // Retry sends whatever keyword currently holds.
        load_failed_ll.setOnClickListener {
            search()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the most recent subscription is disposed, so its callbacks stop touching views
        // after the activity is gone.
        disposable?.dispose()
    }

    private fun search() {
        // An empty keyword sends no request and leaves the views unchanged.
        if (TextUtils.isEmpty(keyword)) return
        if (searching.get()) return
        searching.compareAndSet(false, true)
        // All outcome panels are hidden while loading, so exactly one outcome becomes visible when
        // a callback runs.
        loading_rl.visibility = View.VISIBLE
        search_result_rv.visibility = View.GONE
        load_failed_ll.visibility = View.GONE
        no_result_ll.visibility = View.GONE
        // toResult turns the response into a SearchResult on success; failures go to the second
        // lambda.
        disposable = searchService.searchUserInfo(keyword)
                .toResult()
                .subscribe({
                    searching.compareAndSet(true, false)
                    loading_rl.visibility = View.GONE
                    // The total field decides the outcome, not the list size; a total of 0 or less
                    // shows the no-result panel.
                    if (it.total > 0) {
                        showResults(it)
                    } else {
                        showNoResult()
                    }
                }, {
                    searching.compareAndSet(true, false)
                    loading_rl.visibility = View.GONE
                    showLoadFailed()
                    // Every error shows the failure panel, but only an ApiException sets the image
                    // and text or shows a toast; other throwables keep what the panel showed
                    // before.
                    if (it is ApiException) {
                        // A parseError code shows the no-network image and text; any other
                        // ApiException code shows the generic loading-error state.
                        if (it.code == ErrorCode.parseError.code) {
                            error_iv.setImageResource(R.drawable.emptystate_nonet)
                            error_tv.setText(R.string.str_page_no_net_template)
                        } else {
                            error_iv.setImageResource(R.drawable.ic_state_empty)
                            error_tv.setText(R.string.str_page_loading_error_template)
                        }
                        ToastUtils.show(this, it.errMessage, 3000)
                    }
                })
    }

    /**
     * Each call builds a new layout manager and adapter, replacing the previous search's list.
     */
    private fun showResults(r: SearchResult) {
        search_result_rv.visibility = View.VISIBLE
        load_failed_ll.visibility = View.GONE
        no_result_ll.visibility = View.GONE
        search_result_rv.layoutManager = LinearLayoutManager(search_result_rv.context, LinearLayoutManager.VERTICAL, false)
        val adapter = MultiTypeAdapter()
        adapter.register(SearchResultItem::class.java, SearchResultAdapter())
        val items = Items()
        // A null list gives an empty adapter.
        r.list?.forEach {
            items.add(it)
        }
        adapter.items = items
        search_result_rv.adapter = adapter
    }

    /**
     * Exactly one of the three panels is left visible.
     */
    private fun showLoadFailed() {
        search_result_rv.visibility = View.GONE
        load_failed_ll.visibility = View.VISIBLE
        no_result_ll.visibility = View.GONE
    }

    private fun showNoResult() {
        search_result_rv.visibility = View.GONE
        load_failed_ll.visibility = View.GONE
        no_result_ll.visibility = View.VISIBLE
    }

    /**
     * Returning true consumes the whole gesture on the container, and the keyboard is hidden on
     * every touch event, including the initial down.
     */
    private object HideInputOnTouch: View.OnTouchListener {

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            val imm: InputMethodManager = v!!.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0) //强制隐藏键盘
            return true
        }

    }

    private object HideInputOnTouchRelative: View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            val imm: InputMethodManager = v!!.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0) //强制隐藏键盘
            return true
        }
    }

    /**
     * Returning false lets the RecyclerView still scroll and deliver item touches after the
     * keyboard is hidden.
     */
    private object HideInputOnTouchRecycler: View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent?): Boolean {
            val imm: InputMethodManager = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0) //强制隐藏键盘
            return false
        }
    }
}
