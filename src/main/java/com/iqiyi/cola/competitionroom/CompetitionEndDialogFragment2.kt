/*
 * Shows the end-of-competition ranking as a full-screen dialog that cannot be cancelled, and hands
 * the choice of next round or exit to the host. Factory.newInstance stores the arguments, onCreate
 * reads them back, and onViewCreated fetches the GameResult2 that the list, title, next-button
 * label and countdown are all drawn from. Friend actions and EventBus friend messages change the
 * rank entries held in result in place, then request an Epoxy rebuild, so the list is always
 * redrawn from that one shared object. The host reacts through OnActionListener, and every Rx
 * subscription goes into one CompositeDisposable that is cleared in onDestroy.
 */
package com.iqiyi.cola.competitionroom

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.airbnb.epoxy.EpoxyRecyclerView
import com.airbnb.epoxy.EpoxyVisibilityTracker
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.competitionroom.model.FriendAgreeMsg
import com.iqiyi.cola.competitionroom.model.GameResult2
import com.iqiyi.cola.competitionroom.view.CompetitionEndResultItemView
import com.iqiyi.cola.competitionroom.view.CompetitionRankModel
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.game.event.ReceiveFromMainEvent
import com.iqiyi.cola.gamehall.widget.SpinLoadingView
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.models.User
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.user.utils.withModels
import com.iqiyi.dialog.BaseDialogFragment
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.ApiException
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.ErrorCode
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import okhttp3.Interceptor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

class CompetitionEndDialogFragment2 : BaseDialogFragment() {
  private lateinit var recyclerView: EpoxyRecyclerView
  /**
   * Set only by a successful loadResult and read by buildItems, renderResult and the EventBus
   * handler; it stays null if the request fails.
   */
  private var result: GameResult2? = null
  private var cptRoomId: String? = null
  /**
   * Milliseconds added to System.currentTimeMillis before comparing with lastEndTime; it comes
   * from the offsetTime argument and defaults to 0.
   */
  private var offsetTime = 0L
  /**
   * When false, renderResult hides the next button and sends a coin-shortage pingback instead of
   * starting the countdown.
   */
  private var isNext = false
  private var sceneId: String? = null
  /**
   * Millisecond timestamp as a decimal string on the same scale as System.currentTimeMillis; it is
   * parsed with toLong, and null counts as 0.
   */
  private var lastEndTime: String? = null
  /**
   * Every call through this listener is null-safe, so with no listener set the buttons only change
   * their own look.
   */
  var listener: OnActionListener? = null
  /**
   * Filled asynchronously in renderResult; until it arrives, isSelf compares each row against
   * null.
   */
  private var user: User? = null

  private var chatService: ChatService? = ChatService.getInstance()

  /**
   * Holds the result request, the user query, the countdown and the friend requests so onDestroy
   * can stop them together.
   */
  private val disposables = CompositeDisposable()

  private val api: CompetitionRoomApi

  init {
    // One OkHttpClient/Retrofit pair is cached per base URL
    val interceptors = arrayOf<Interceptor>()
    val baseUrl = ApiConfig.baseUrl
    var clientPair = ApiClient.clients[baseUrl]
    // On a cache miss this builds a client with no extra interceptors and a Gson converter that
    // parses Boolean with BooleanAdapter, then stores the pair so later instances reuse it.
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
    Logger.debug("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
    // The Retrofit instance is shared, but each fragment still creates its own API proxy from it.
    api = clientPair.second.create(CompetitionRoomApi::class.java)
  }

  private val gson = Gson()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // With a null parent, the root's layout attributes are dropped; the size comes from
    // onConfigWindow instead.
    val view = inflater.inflate(R.layout.competition_end_rank_fragment, null)
    recyclerView = view.findViewById(R.id.recyclerView)
    recyclerView.animation = null
    return view
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Loaded only after the view exists, because the success path uses recyclerView and
    // view!!.
    loadResult(cptRoomId, sceneId)
  }

  /**
   * Paired with the unregister in onDetach, so onGameSyncMsgReceiver receives events on the main
   * thread for as long as the fragment is attached.
   */
  override fun onAttach(activity: Activity) {
    super.onAttach(activity)
    EventBus.getDefault().register(this)
  }

  override fun onDetach() {
    super.onDetach()
    EventBus.getDefault().unregister(this)
  }

  /**
   * Null ids are sent as empty strings. On failure the exit button is still wired, so the user can
   * leave a dialog that cannot be cancelled, and the error message is toasted. On success result
   * is stored first, because buildItems and renderResult both read that field.
   */
  private fun loadResult(cptRoomId: String?, sceneId: String?) {
    api.getGameResult(cptRoomId
        ?: "", sceneId ?: "").toResult().subscribeBy(onError = {
      view?.findViewById<Button>(ViewIds.Id.bt_exit)?.setOnClickListener { listener?.onExitClick() }
      Toast.makeText(activity, it.message, Toast.LENGTH_LONG).show()
    }, onSuccess = {
      result = it
      attachEpoxyController(recyclerView)
      buildItems(recyclerView)
      renderResult()
    }).addTo(disposables)
  }

  /**
   * Only the two friend commands are handled; other cmd values fall through the when. The sender
   * id is turned into a string and matched against colaId, and only the first matching rank entry
   * is changed before the rebuild.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onGameSyncMsgReceiver(event: ReceiveFromMainEvent) {
    Logger.debug("CompetitionEndRankDialogFragment", "onGameSyncMsgReceiver: $event")
    event.msg.let {
      when (it.cmd) {
        "CompFriendApply" -> {
          val friendAgreeMsg = GameController.gson.fromJson<FriendAgreeMsg>(it.content, FriendAgreeMsg::class.java)
          val rankItem = result?.userRankInfoList?.firstOrNull { it.userInfo?.colaId == friendAgreeMsg.sender.toString() }
          // Marks the row as an incoming invitation and turns on its highlight; the agree and
          // accept handlers clear showEffect again.
          rankItem?.friendStatus = CompetitionRankModel.FriendState.NOT_FRIEND_AND_OTHER_INVITE.ordinal
          rankItem?.userInfo?.showEffect = true
          recyclerView.requestModelBuild()
          Toast.makeText(activity?.application!!, rankItem?.userInfo?.nickName + "申请添加您为好友", Toast.LENGTH_LONG).show()
        }

        "CompFriendPass" -> {
          val friendAgreeMsg = GameController.gson.fromJson<FriendAgreeMsg>(it.content, FriendAgreeMsg::class.java)
          val rankItem = result?.userRankInfoList?.firstOrNull { it.userInfo?.colaId == friendAgreeMsg.sender.toString() }
          // A passed request sets the friendship directly and leaves showEffect as it was.
          rankItem?.friendStatus = CompetitionRankModel.FriendState.IS_FRIEND.ordinal
          recyclerView.requestModelBuild()
          Toast.makeText(activity?.application!!, rankItem?.userInfo?.nickName + "与您已互为好友", Toast.LENGTH_LONG).show()
        }
      }
    }
  }

  /**
   * Needs both view and result, so it runs only from the success path of loadResult.
   */
  private fun renderResult() {
    view!!.findViewById<TextView>(ViewIds.Id.tv_reward).text = result?.title
    val championResult = result?.userRankInfoList?.firstOrNull { it.rank?.toInt() == 1 }?.userInfo
    view!!.findViewById<TextView>(ViewIds.Id.tv_nickname).visibility = View.INVISIBLE
    // The label shows the next round's coin cost taken from result.nextGoldCount.
    view!!.findViewById<Button>(ViewIds.Id.bt_next).text = "开启下一场(${result?.nextGoldCount}金币)"

    (context!!.applicationContext as QYGameApp)
        .loginSource.queryUserInfo2().subscribe({
      user = it
      recyclerView.requestModelBuild()
      val meResult = result?.userRankInfoList?.firstOrNull { it.userInfo?.colaId == user?.colaId }
      if (!isNext) {
        view!!.findViewById<Button>(ViewIds.Id.bt_next).visibility = View.GONE
        view!!.findViewById<TextView>(ViewIds.Id.tv_tip).text = "金币不足，无法开启下一场"
        PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "20", map = mapOf(
            "rpage" to "fightroom",
            "block" to "fightroom_enter",
            "position" to "0",
            "rseat" to "coinlack"
        )))
      } else {
        view!!.findViewById<Button>(ViewIds.Id.bt_next).visibility = View.VISIBLE
        Logger.debug("!!", "lastEndTime:$lastEndTime,offsetTime:$offsetTime")
        // Example: lastEndTime "100000", clock 80000 and offset 5000 give (100000 - 85000) / 1000
        // = 15. Integer division truncates, so 15999 ms also gives 15. A time already past gives
        // zero or less, and then no countdown runs.
        val timer = ((lastEndTime?.toLong()
            ?: 0) - (System.currentTimeMillis() + offsetTime)) / 1000
        Logger.debug("!!", "timer:$timer")
        if (timer > 0) {

          // With timer 15 this emits 0 to 14, one per second starting at once, so the tip counts
          // down from 15 to 1; onComplete then puts the next button into the same loading state a
          // tap would.
          val observable = Observable.intervalRange(0, timer, 0, 1, TimeUnit.SECONDS)
              .observeOn(AndroidSchedulers.mainThread())

          observable.subscribeBy(
              onComplete = {
                Logger.debug("CompetitionEndDialogFragment", "onComplete")
                val btNext = view!!.findViewById<Button>(ViewIds.Id.bt_next)
                btNext.isEnabled = false
                btNext.text = ""
                view!!.findViewById<SpinLoadingView>(ViewIds.Id.nextLoadingView).visibility = View.VISIBLE
                listener?.onCountdownEnd()
              },
              onNext = {
                Logger.debug("CompetitionEndDialogFragment", "倒计时: $it")
                view!!.findViewById<TextView>(ViewIds.Id.tv_tip).text = "${timer - it}后自动退出竞赛"
              }).addTo(disposables)
        }
      }
    }, { it.printStackTrace() }).addTo(disposables)

    // These listeners are set right after the user query is started, so both buttons work before
    // the user info arrives.
    view!!.findViewById<Button>(ViewIds.Id.bt_exit).setOnClickListener {
      listener?.onExitClick()
    }
    // Disabling the button and clearing its text before calling the listener stops repeat taps
    // while the spinner shows.
    view!!.findViewById<Button>(ViewIds.Id.bt_next).setOnClickListener {
      view!!.findViewById<Button>(ViewIds.Id.bt_next).isEnabled = false
      view!!.findViewById<Button>(ViewIds.Id.bt_next).text = ""
      view!!.findViewById<SpinLoadingView>(ViewIds.Id.nextLoadingView).visibility = View.VISIBLE
      listener?.onNextClick()
    }
  }

  private fun attachEpoxyController(view: EpoxyRecyclerView) {
    // The tracker lets the Epoxy models on this list receive visibility callbacks.
    EpoxyVisibilityTracker().attach(view)
  }

  private fun buildItems(view: EpoxyRecyclerView) {
    // withModels installs a builder that runs again on each requestModelBuild and reads result and
    // user fresh each time. Ids are built from the list index, so a row keeps its identity across
    // rebuilds while the order stays the same.
    view.withModels {
      result?.userRankInfoList?.forEachIndexed { index, rankInfo ->
        CompetitionEndResultItemView()
            .idText("competitionEndResultItemView$index")
            .title(rankInfo.rank)
            .isChampion(rankInfo.rank?.toInt() == 1)  //冠军
            .avatar(rankInfo.userInfo?.icon)    //头像
            .male(rankInfo.userInfo?.sex == 1)   //是否是男孩
            .friendStatus(rankInfo.friendStatus)
            .nickname(rankInfo.userInfo?.nickName) //昵称
            .force(rankInfo.userInfo?.forceValue?.toString() ?: "")//战力
            .isSelf(user?.colaId == rankInfo.userInfo?.colaId)
            .agreedLoading(rankInfo.userInfo?.agreedLoading == true)
            .addFriendLoading(rankInfo.userInfo?.addFriendLoading == true)
            .showEffect(rankInfo.userInfo?.showEffect == true)
            .onAddFriendClick {
              // The loading flag is set before the request so the row shows progress, and both the
              // success and the error callbacks clear it. A null room id is sent as 0.
              result?.userRankInfoList?.get(index)?.userInfo?.agreedLoading = true
              view.requestModelBuild()
              chatService?.acceptFriend(rankInfo.userInfo?.colaId ?: "", cptRoomId?.toLong()
                  ?: 0)?.subscribe({
                result?.userRankInfoList?.get(index)?.friendStatus = CompetitionRankModel.FriendState.IS_FRIEND.ordinal
                result?.userRankInfoList?.get(index)?.userInfo?.showEffect = false
                Toast.makeText(activity, "已添加为好友", Toast.LENGTH_LONG).show()
                result?.userRankInfoList?.get(index)?.userInfo?.agreedLoading = false
                view.requestModelBuild()
              }, {
                result?.userRankInfoList?.get(index)?.userInfo?.agreedLoading = false
                view.requestModelBuild()
                // An ApiException toasts only for the timeout and no-network codes; other codes
                // show nothing, and errors of any other type toast their message.
                if (it is ApiException) {
                  if (it.code == ErrorCode.timeout.code) {
                    Toast.makeText(activity, getString(R.string.net_time_out), Toast.LENGTH_LONG).show()
                  }
                  if (it.code == ErrorCode.noNetwork.code) {
                    Toast.makeText(activity, getString(R.string.no_net), Toast.LENGTH_LONG).show()
                  }
                } else {
                  Toast.makeText(activity, it.message, Toast.LENGTH_LONG).show()
                }
              })?.addTo(disposables)
            }
            //同意
            .onAgreeClick {
              // Changes only local state; no request is sent, and the row is redrawn as a friend
              // without its highlight.
              result?.userRankInfoList?.get(index)?.friendStatus = CompetitionRankModel.FriendState.IS_FRIEND.ordinal
              result?.userRankInfoList?.get(index)?.userInfo?.showEffect = false
              view.requestModelBuild()
            }
            .onRejectClick {
              // Sends addFriend with 5 and the room id. On success the row is marked IS_FRIEND,
              // and its loading flag is cleared on both outcomes.
              result?.userRankInfoList?.get(index)?.userInfo?.addFriendLoading = true
              view.requestModelBuild()
              chatService?.addFriend(rankInfo.userInfo?.colaId ?: "", 5, cptRoomId?.toLong()
                  ?: 0)
                  ?.subscribe({
                    result?.userRankInfoList?.get(index)?.friendStatus = CompetitionRankModel.FriendState.IS_FRIEND.ordinal
                    Toast.makeText(activity, "已发送好友申请", Toast.LENGTH_LONG).show()
                    result?.userRankInfoList?.get(index)?.userInfo?.addFriendLoading = false
                    view.requestModelBuild()
                  }, {
                    result?.userRankInfoList?.get(index)?.userInfo?.addFriendLoading = false
                    view.requestModelBuild()
                    if (it is ApiException) {
                      if (it.code == ErrorCode.timeout.code) {
                        Toast.makeText(activity, getString(R.string.net_time_out), Toast.LENGTH_LONG).show()
                      }
                      if (it.code == ErrorCode.noNetwork.code) {
                        Toast.makeText(activity, getString(R.string.no_net), Toast.LENGTH_LONG).show()
                      }
                    } else {
                      Toast.makeText(activity, it.message, Toast.LENGTH_LONG).show()
                    }
                  })?.addTo(disposables)
            }
            .addTo(this)
      }
    }
  }

  /**
   * Consuming the back key and blocking cancel and outside touches means the dialog is left
   * through its buttons and the listener.
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    dialog.setCanceledOnTouchOutside(false)
    dialog.setCancelable(false)
    dialog.setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }
    return dialog
  }

  /**
   * Centres the window and makes it fill the screen in both directions.
   */
  override fun onConfigWindow(params: WindowManager.LayoutParams?) {
    super.onConfigWindow(params)
    params?.gravity = Gravity.CENTER
    params?.width = ViewGroup.LayoutParams.MATCH_PARENT
    params?.height = ViewGroup.LayoutParams.MATCH_PARENT
  }

  /**
   * Reads the arguments stored by newInstance; a missing offsetTime or isNext falls back to 0 or
   * false.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NO_TITLE, R.style.Dialog_NoTitle_Close_Disable)
    cptRoomId = arguments?.getString("cptRoomId")
    sceneId = arguments?.getString("sceneId")
    lastEndTime = arguments?.getString("lastEndTime")
    offsetTime = arguments?.getLong("offsetTime") ?: 0L
    isNext = arguments?.getBoolean("isNext") ?: false
  }

  /**
   * Clearing disposes the requests and the countdown that are still running, so their callbacks no
   * longer touch the view.
   */
  override fun onDestroy() {
    super.onDestroy()
    disposables.clear()
  }

  companion object Factory {
    /**
     * Packs all five values into the fragment arguments, so onCreate reads them back when the
     * fragment is created.
     */
    fun newInstance(cptRoomId: String, sceneId: String, lastEndTime: String, offset: Long, isNext: Boolean): CompetitionEndDialogFragment2 {
      val endDialog = CompetitionEndDialogFragment2()
      endDialog.arguments = Bundle().apply {
        putString("cptRoomId", cptRoomId)
        putString("sceneId", sceneId)
        putString("lastEndTime", lastEndTime)
        putLong("offsetTime", offset)
        putBoolean("isNext", isNext)
      }
      return endDialog
    }
  }

  /**
   * onNextClick fires on a tap and onCountdownEnd when the countdown completes, both after the
   * next button has switched to its spinner; onExitClick fires from the exit button.
   */
  interface OnActionListener {
    fun onNextClick()
    fun onExitClick()
    fun onCountdownEnd()
  }
}
