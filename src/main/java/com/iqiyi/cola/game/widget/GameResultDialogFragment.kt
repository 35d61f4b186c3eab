/*
 * Shows a full-screen, four-slot result screen after a game and lets the player start another
 * round. onCreate reads the fragment arguments and builds a GameResultPresenter. onCreateView
 * binds the views and passes colaIds to the presenter, and the presenter reports back through
 * onGamesLoaded, getValue and setValue. A ten-second countdown started in onActivityCreated sets
 * timeUp, which later decides which team extras go to PreGameActivity. The stamina-and-detail
 * request and the countdown share one CompositeDisposable, which onDestroyView clears before
 * handing off the presenter.
 */
package com.iqiyi.cola.game.widget

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.GsonBuilder
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.game.BackToGameDialog
import com.iqiyi.cola.game.GameResultCallbacks
import com.iqiyi.cola.game.GameResultPresenter
import com.iqiyi.cola.game.PreGameActivity
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.game.model.FourGameResult
import com.iqiyi.cola.gamehall.GameHallApi
import com.iqiyi.cola.main.PhysicalInsufficientDialog
import com.iqiyi.cola.log.Logger
import com.iqiyi.dialog.BaseDialogFragment
import com.iqiyi.net.ApiConfig
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.net.ApiClient
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.toResult
import com.iqiyi.converter.gson.GsonConverterFactory

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers

import retrofit2.Retrofit

import okhttp3.Interceptor

import java.util.concurrent.TimeUnit

/**
 * Implements GameListCallback so the presenter can push results into the slots and report messages
 * back, which setValue shows as toasts.
 */
class GameResultDialogFragment : BaseDialogFragment(), GameResultCallbacks.GameListCallback {

    /**
     * Created in onCreate and set to null in onDestroyView after execute() runs, so it only exists
     * between those two callbacks.
     */
    private var presenter: GameResultCallbacks.StringListCallback? = null
    private var gameId:Long = 0;
    private var roomId:String? = null
    private var gameName:String? = null
    private var teamRoomId: Long = 0
    private var colaIds:ArrayList<String>? = null
    private var userOneLayout: GameResultGroupItemLayout? = null
    private var userTwoLayout: GameResultGroupItemLayout? = null
    private var userThreeLayout: GameResultGroupItemLayout? = null
    private var userFourLayout: GameResultGroupItemLayout? = null
    private var headerImage: ImageView? = null
    private var loadingBar: ProgressBar? = null
    private var timeCountView: TextView? = null
    private var backButton: ImageView? = null
    private var againButton: ImageView? = null
    private var numTimeLayout: RelativeLayout? = null

    /**
     * Stays false until the countdown completes. It then makes loadGameDetail send teamAction 1
     * and teamRoomId -1 instead of 2 and the stored teamRoomId.
     */
    private var timeUp = false

    /**
     * Set by the host through setResultCallback; while it is null, results and dismissal are not
     * reported to anyone.
     */
    private var resultCallback: GameResultCallback? = null

    private val taskApi: GameHallApi

    /**
     * Runs during construction, so taskApi is ready before any lifecycle callback. A missing map
     * entry is built once and stored for later instances.
     */
    init {
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // One OkHttpClient/Retrofit pair is cached per base url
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
        Logger.debug("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        taskApi = clientPair.second.create(GameHallApi::class.java)
    }

    private val disposables = CompositeDisposable()


    companion object {
        // The Bundle keys here must match the ones onCreate reads back; a missing key would read
        // as 0 or null.
        fun newInstance(gameId:Long, roomId: String, teamRoomId: Long, colaIds: ArrayList<String>, gameName: String): GameResultDialogFragment {

            val fragment = GameResultDialogFragment()
            val arg = Bundle()
            arg.putLong("gameId", gameId)
            arg.putString("roomId", roomId)
            arg.putString("gameName", gameName)
            arg.putLong("teamRoomId", teamRoomId)
            arg.putStringArrayList("colaIds", colaIds)
            fragment.arguments = arg
            return fragment
        }
    }

    /**
     * Returns the live presenter, or a fresh unstored one once it has been released.
     */
    override fun getValue(): GameResultCallbacks.StringListCallback {
        return getPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        timeUp = false
        setStyle(STYLE_NO_TITLE, R.style.Group_Result_Dialog_White_NoTitle)
        arguments?.let {
            gameId = it.getLong("gameId")
            roomId = it.getString("roomId")
            gameName = it.getString("gameName")
            teamRoomId = it.getLong("teamRoomId")
            colaIds= it.getStringArrayList("colaIds")
        }

        // Needs an attached context; onCreate runs after attach, which satisfies the !! here.
        presenter = GameResultPresenter(this, gameId.toInt(), roomId?:"", context!!)

    }


    /**
     * Decides whether the player can replay. It fetches stamina, loads the cached game detail,
     * then either opens PreGameActivity or shows the insufficient-stamina dialog.
     */
    private fun loadGameDetail() {

        loadingBar?.visibility = View.VISIBLE

        // The getStaminaPoints() call is made here, when the chain is built, and the io scheduler
        // only applies to the later steps.
        disposables.add(Single.just(taskApi.getStaminaPoints())
                .subscribeOn(Schedulers.io())
                .flatMap {
                    // Runs on the io thread. If the database has no row for gameId, the !! throws
                    // and the error branch shows a toast and finishes the activity.
                    val gameDetail = GameMetaDatabase.getInstance(context!!).gameDetailDao.findById(gameId.toInt())
                    Singles.zip(it.toResult(false), Single.just(gameDetail!!))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // Equal values pass: for example, 5 stamina points against a
                            // requiredSp of 5 launches the pre-game screen, while 4 shows the
                            // dialog.
                            if (it.first.staminaPoints >= it.second.requiredSp) {
                                context?.let {ctx ->
                                    val intent = Intent(context, PreGameActivity::class.java)
                                    intent.putExtra("teamAction", if (timeUp) 1 else 2)
                                    intent.putExtra("gameDetail", it.second)
                                    intent.putExtra("gameId", gameId.toInt())
                                    intent.putExtra("teamRoomId", if (timeUp) -1L else teamRoomId)
                                    ctx.startActivity(intent)
                                }
                                // Finishes the host activity even if the context was already gone
                                // and no intent was started.
                                activity?.finish()

                            } else {
                                // The spinner is hidden only on this branch, because the other
                                // branches leave the screen.
                                loadingBar?.visibility = View.GONE
                                PhysicalInsufficientDialog.show(childFragmentManager, true)
                            }
                        },
                        {
                            Toast.makeText(context, it.message, Toast.LENGTH_LONG).show()
                            activity?.finish()
                        }
                ))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.game_result_group_layout, container)
        userOneLayout = view?.findViewById(R.id.user_one)
        userTwoLayout = view?.findViewById(R.id.user_two)
        userThreeLayout = view?.findViewById(R.id.user_three)
        userFourLayout = view?.findViewById(R.id.user_four)
        loadingBar = view?.findViewById(R.id.loading)
        headerImage = view?.findViewById(R.id.header)
        backButton = view?.findViewById(R.id.back)
        againButton = view?.findViewById(R.id.again)
        numTimeLayout = view?.findViewById(R.id.num_time)
        timeCountView = view?.findViewById(R.id.time_count)

        // The countdown area and the again button both start the same replay check.
        numTimeLayout?.setOnClickListener { view-> loadGameDetail() }
        againButton?.setOnClickListener { view-> loadGameDetail() }

        backButton?.setOnClickListener{
            BackToGameDialog.newInstance(this@GameResultDialogFragment.gameName).show(childFragmentManager, "ConfirmBackDialogFragment")
        }

        // This comes after the slot layouts are bound, so results that reach onGamesLoaded
        // afterwards have views to fill.
        colaIds?.let {
            presenter?.onResult(it)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog exists by this point, so the listener can be attached here rather than in
        // onCreate.
        dialog.setOnKeyListener(BackKeyListener)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Emits 0 through 10 one second apart, starting at once, so the label reads 10, 9, … 0. It
        // completes after the eleventh tick, about ten seconds in.
        val time = Flowable.intervalRange(0, 11, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
            timeCountView?.text = "${10 - it} "
        }.doOnComplete {
            timeUp = true
            timeCountView?.visibility = View.GONE
            // The fragment may already be detached or without views when the timer ends, so Glide
            // is only called when both are present.
            if (context != null && againButton != null) {
                GlideApp.with(context!!)
                        .load(R.drawable.pipei_btn_back1)
                        .placeholder(R.drawable.pipei_btn_back1)
                        .into(againButton!!)
            }
        }.subscribe()

        // Tracked so onDestroyView can stop the ticks before the views go away.
        disposables.add(time)
    }

    /**
     * Fills at most four slots in list order and ignores any entries beyond the fourth. A slot is
     * flagged when its colaId equals the given colaId. Example: if entry 1 matches and has
     * winnerOrLoser 1, slot two is flagged and onResultReady(1, gameId, roomId) is sent; any other
     * winnerOrLoser sends 0. If several entries match, onResultReady fires once for each of them.
     */
    override fun onGamesLoaded(gameResultList:ArrayList<FourGameResult>, colaId: String) {
        if (gameResultList.isEmpty()) return
        var isSuccess = false
        // Always true once the empty check above has passed.
        if (gameResultList.size >= 1) {
            isSuccess = colaId == gameResultList[0].fourGameResultItem.colaId
            userOneLayout?.showGameResult(gameResultList[0], isSuccess)
            if (isSuccess) {
                resultCallback?.onResultReady(if (gameResultList[0].fourGameResultItem.winnerOrLoser == 1) 1 else 0, gameId, roomId)
            }
        }

        if (gameResultList.size >= 2) {
            isSuccess = colaId == gameResultList[1].fourGameResultItem.colaId
            userTwoLayout?.showGameResult(gameResultList[1], isSuccess)
            if (isSuccess) {
                resultCallback?.onResultReady(if (gameResultList[1].fourGameResultItem.winnerOrLoser == 1) 1 else 0, gameId, roomId)
            }
        }

        if (gameResultList.size >= 3) {
            isSuccess = colaId == gameResultList[2].fourGameResultItem.colaId
            userThreeLayout?.showGameResult(gameResultList[2], isSuccess)
            if (isSuccess) {
                resultCallback?.onResultReady(if (gameResultList[2].fourGameResultItem.winnerOrLoser == 1) 1 else 0, gameId, roomId)
            }
        }

        if (gameResultList.size >= 4) {
            isSuccess = colaId == gameResultList[3].fourGameResultItem.colaId
            userFourLayout?.showGameResult(gameResultList[3], isSuccess)
            if (isSuccess) {
                resultCallback?.onResultReady(if (gameResultList[3].fourGameResultItem.winnerOrLoser == 1) 1 else 0, gameId, roomId)
            }
        }
    }

    override fun onDestroyView() {
        // Cleared first so the countdown and any pending request stop writing to views that are
        // being torn down.
        disposables.clear()
        presenter?.let {
            it.execute()
        }
        presenter = null
        super.onDestroyView()
    }

    /**
     * When presenter is null, this builds a new presenter on every call without storing it, and it
     * needs an attached context.
     */
    private fun getPresenter(): GameResultCallbacks.StringListCallback {
        presenter?.let{
            return it
        }
        return GameResultPresenter(this, gameId.toInt(), roomId?:"", context!!)
    }

    override fun setValue(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Makes the dialog window cover the whole screen in both directions.
     */
    override fun onConfigWindow(lp: WindowManager.LayoutParams?) {
        lp?.gravity = Gravity.FILL
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Tells the host that the dialog is gone, whatever caused the dismissal.
        resultCallback?.getValue()
    }

    /**
     * Returns true for the ACTION_DOWN of the back key, so that press is consumed by the listener.
     * Other keys, and the ACTION_UP of back, return false and go on to normal handling.
     */
    private object BackKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {  //监听返回
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    return true
                }
            }
            return false
        }

    }

    /**
     * Should be called before results arrive, because results and dismissal are only reported once
     * a callback is set.
     */
    fun setResultCallback(resultOverDismiss: GameResultCallback) {
        resultCallback = resultOverDismiss
    }

    /**
     * Host-side hooks: onResultReady receives the matched player's outcome, and getValue is called
     * on dismissal.
     */
    interface GameResultCallback {

        /**
         * result is 1 when the matched entry's winnerOrLoser equals 1, and 0 otherwise.
         */
        fun onResultReady(result: Int, gameId: Long, roomId: String?)

        fun getValue()
    }
}
