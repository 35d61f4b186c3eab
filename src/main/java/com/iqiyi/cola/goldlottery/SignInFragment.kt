/*
 * Shows the daily sign-in result in an Epoxy list and signs the user in on open if the arguments
 * say they have not signed in yet. A Retrofit service is built or reused at construction. The
 * arguments fill signInStatus, signInDays and the plus-rate map. loadData fires the sign-in and
 * info requests, and their callbacks change those fields or the state and then request a model
 * rebuild. The withModels block reads state, days and map on each build to choose the models, and
 * it also sets the title text and sign_top visibility.
 */
package com.iqiyi.cola.goldlottery

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.airbnb.epoxy.Carousel
import com.airbnb.epoxy.EpoxyRecyclerView
import com.google.gson.GsonBuilder
import com.iqiyi.cola.R
import io.reactivex.rxkotlin.addTo
import com.iqiyi.cola.goldlottery.model.SignInPlusHolder
import com.iqiyi.cola.goldlottery.view.SignInItemViewModel
import com.iqiyi.cola.goldlottery.view.signInBottomView
import com.iqiyi.cola.goldlottery.view.signInErrorView
import com.iqiyi.cola.goldlottery.view.signInLoadingView
import com.iqiyi.cola.goldlottery.view.signInTopView
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.login.event.SignInEvent
import com.iqiyi.cola.user.utils.withModels
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.ApiException
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.sign_layout.*
import okhttp3.Interceptor
import org.greenrobot.eventbus.EventBus
import retrofit2.Retrofit

class SignInFragment : Fragment() {

    /**
     * The current value picks which models the next build emits; SIGNED and SUCCESS share one
     * branch and differ only in the header views.
     */
    enum class SignInState {
        LOADING, ERROR, SUCCESS, SIGNED
    }

    private val service: GoldLotteryApi
    private var rootView: View? = null
    /**
     * A value of 0 means not yet signed in today, so loadData calls signIn; any other value goes
     * straight to SIGNED.
     */
    private var signInStatus: Int = 0
    private var signInDays: Int = 0
    /**
     * Maps a sign-in day number to its plus-rate text; it is filled from the arguments first and
     * then replaced by getSignInInfo.
     */
    private var signInPlusMap: Map<Int, String> = mutableMapOf()

    /**
     * Holds both request subscriptions so they can be dropped when the view or fragment goes away.
     */
    private val disposables = CompositeDisposable()

    private var state: SignInState = SignInState.LOADING

    companion object {
        /**
         * Null counts become 0, and a null holder is stored as is and later read back as an empty
         * map.
         */
        fun newInstance(signInStatus: Int?, signInDays: Int?, plusMap: SignInPlusHolder?): SignInFragment {
            val fragment = SignInFragment()
            val args = Bundle()
            args.putInt("signInStatus", signInStatus ?: 0)
            args.putInt("signInDays", signInDays ?: 0)
            args.putSerializable("signInPlusMapIntent", plusMap)
            fragment.arguments = args

            return fragment
        }
    }

    init {
        // Reuse the cached client for the base URL, or build and cache a new one
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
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
        Logger.instance.debug("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        service = clientPair.second.create(GoldLotteryApi::class.java)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // On a second onCreateView, such as a return from the back stack, the inflated view is
        // reused; onViewCreated still runs again and repeats setup and both requests.
        if (rootView != null) return rootView
        val rootView = inflater.inflate(R.layout.sign_layout, container, false) as ConstraintLayout

        this.rootView = rootView

        return this.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Arguments are read here rather than at construction, so each call to onViewCreated reads
        // them again.
        signInStatus = arguments?.getInt("signInStatus") ?: 0
        signInDays = arguments?.getInt("signInDays", 0) ?: 0
        signInPlusMap = (arguments?.getSerializable("signInPlusMapIntent") as SignInPlusHolder?)?.signInPlusMap?: mutableMapOf()
        // The order matters: the controller from withModels must exist before loadData calls
        // requestModelBuild from its callbacks.
        setupEpoxyLayout(sign_content)
        buildSignInModels(sign_content)
        loadData()
    }

    private fun loadData() {
        if (signInStatus == 0) {
            service.signIn().toResult().subscribeBy(onError = {
                // E02008: already signed in today
                if ((it as? ApiException)?.code == "E02008") {
                    setState(SignInState.SIGNED)
                } else {
                    setState(SignInState.ERROR)
                }
                it.printStackTrace()
            }, onSuccess = { lotterySignInInfo ->
                signInDays = lotterySignInInfo.signInDays
                setState(SignInState.SUCCESS)
                EventBus.getDefault().post(SignInEvent(signInStatus))
            }).addTo(disposables)

        }else{
            setState(SignInState.SIGNED)
        }
        // Runs whatever the sign-in status, and its errors are ignored. Items [(1, 1.2), (2, 1.5)]
        // give {1: "1.2", 2: "1.5"}, and when two items share a day the later one wins.
        service.getSignInInfo().toResult().subscribeBy(onError = {}, onSuccess = { lotterySignInInfo ->
            val list = lotterySignInInfo.signInPlusList
            val map = mutableMapOf<Int, String>()
            for (item in list ?: emptyList()) {
                map[item.signInDay] = (item.plusRate.toString())
            }
            signInPlusMap = map
            sign_content.requestModelBuild()
        }).addTo(disposables)
    }

    private fun setState(newState: SignInState) {
        state = newState
        // Any exception from the rebuild request is printed and swallowed, so a state change never
        // throws out of a request callback.
        try{
            sign_content.requestModelBuild()
        }catch (e:Exception){e.printStackTrace()}

    }

    private fun setupEpoxyLayout(epoxyRecyclerView: EpoxyRecyclerView) {
        com.airbnb.epoxy.EpoxyVisibilityTracker().attach(epoxyRecyclerView)
    }


    private fun buildSignInModels(signInEpoxyRecyclerView: EpoxyRecyclerView) {
        signInEpoxyRecyclerView.withModels {
            // With status 1, every build forces SIGNED before the state is read, so LOADING, ERROR
            // and SUCCESS are never shown in that case.
            if (signInStatus == 1) {
                setState(SignInState.SIGNED)
            }
            when (state) {
                SignInState.LOADING -> {

                    sign_top.visibility = View.INVISIBLE
                    tv_sign_title.text = "签到中"
                    signInLoadingView {
                        setIdText("signInLoadingView")
                    }
                }

                SignInState.ERROR -> {
                    sign_top.visibility = View.INVISIBLE
                    tv_sign_title.text = "签到失败"
                    signInErrorView {
                        setIdText("signInErrorView")
                        // A retry shows the loading model first, then reruns both requests.
                        setClickListener {
                            setState(SignInState.LOADING)
                            loadData()
                        }
                    }
                }
                SignInState.SIGNED, SignInState.SUCCESS -> {
                    if (state == SignInState.SIGNED) {
                        sign_top.visibility = View.INVISIBLE
                        tv_sign_title.text = "今日已签到"
                    } else {
                        sign_top.visibility = View.VISIBLE
                        tv_sign_title.text = "签到成功"
                    }

                    signInTopView {
                        setId("signInTopTip1")
                        setTip01("您已连续签到")
                        setTip02(signInDays.toString())
                        setTip03("天")
                        setPaddingDp(55f)
                    }
                    signInTopView {
                        setId("signInTopTip2")
                        setTip01("游戏胜利后金币翻")
                        // If the map has more entries than signInDays, the rate for that day is
                        // used; otherwise it uses the entry keyed by the map size. With 7 entries,
                        // day 3 reads key 3 and day 9 reads key 7. Day 0 reads key 0, which gives
                        // blank text when that key is absent.
                        setTip02(
                                if ( signInPlusMap.size > signInDays )  {
                                    signInPlusMap[signInDays] ?: ""
                                } else {
                                    signInPlusMap[signInPlusMap.size] ?: ""
                                }
                        )
                        setTip03("倍")
                    }

                    signInCarousel {
                        setModelId("TypeView0")
                        setPadding(Carousel.Padding.dp(20, 0, 17, 17, 0))
                        setModels(
                                signInPlusMap.filter { it.key<5 }.map {
                                    SignInItemViewModel()
                                            .id(it.key.toString() + "天")
                                            .setDay(it.key.toString() + "天")
                                            .setAddition("x" + it.value)
                                            .setSignedFlag(it.key <= signInDays)

                                }
                        )
                    }

                    signInCarousel {
                        setModelId("TypeView1")
                        setPadding(Carousel.Padding.dp(12, 0, 51, 51, 0))
                        setModels(
                                signInPlusMap.filter { it.key>4 }.map {
                                    SignInItemViewModel()
                                            .id(it.key.toString() + "天")
                                            .setDay(it.key.toString() + "天")
                                            .setAddition("x" + it.value)
                                            .setSignedFlag(it.key <= signInDays)
                                }
                        )
                    }

                }
            }

            // This model is added in every state, and tapping it finishes the hosting activity.
            signInBottomView {
                setIdText("signInBottomView")
                setClickListener {
                    activity?.finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes the current subscriptions but keeps the composite usable, so a recreated
        // view can add new ones.
        disposables.clear()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }


}
