/*
 * An abstract fragment that shows one user's profile in a RecyclerView. It fades the title bar in
 * as the list scrolls, wires the back, settings and share buttons, and drives a bottom
 * friend-action button. onAttach reads the arguments and builds a UserPresenter. onViewCreated
 * lays out the title bar and asks the presenter for data. The presenter then calls back
 * onLoginResult (buttons and adapter), onUserProfileLoaded or onUserInfoLoaded (users and
 * ViewState), onPageChanged (friend status) and the error callbacks. Reloads are posted through
 * updateUI from onResume and onRetry. Views come from a cache that onDestroyView empties, and
 * click subscriptions live in disposables until onDestroy.
 */
package com.iqiyi.cola.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.base.PageStateFragment
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.chatsdk.source.RoomCategory
import com.iqiyi.cola.gamehall.widget.SpinLoadingView
import com.iqiyi.cola.login.model.AppConfig
import com.iqiyi.cola.main.ChatActivity
import com.iqiyi.cola.models.User
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.share.ShareChoiceDialog
import com.iqiyi.cola.user.model.Badge
import com.iqiyi.cola.user.model.BadgeList
import com.iqiyi.cola.user.model.GameLevelList
import com.iqiyi.cola.user.model.MedalTracesResp
import com.iqiyi.cola.user.model.UpdateTitleItem
import com.iqiyi.cola.user.model.UserLevel
import com.iqiyi.cola.user.widget.SpecialInfoAdapter
import com.iqiyi.cola.user.widget.UserHeaderDelegate
import com.iqiyi.cola.user.widget.UserTitleAdapter
import com.iqiyi.cola.util.BundleUtils
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util.ScreenUtils
import com.iqiyi.cola.util2.NotchUtil
import com.iqiyi.net.ApiException
import com.iqiyi.net.ErrorCode
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import java.util.HashMap
import java.util.concurrent.TimeUnit

abstract class BaseUserProfileFragment() : PageStateFragment(), UserContract.UserView {

  /**
   * Lateinit: set only by onUserProfileLoaded or onUserInfoLoaded. Reading it earlier, for example
   * through openChat, throws UninitializedPropertyAccessException.
   */
  protected lateinit var mCurrentUserInfo: User

  /**
   * The second user passed to onUserProfileLoaded or onUserInfoLoaded. It is lateinit under the
   * same rule as mCurrentUserInfo and is sent to ChatActivity as "currentUserInfo".
   */
  protected lateinit var mSelfInfo: User

  /**
   * Null until the presenter calls onLoginResult.
   */
  protected var appConfig: AppConfig ? = null

  /**
   * Starts as the argument read in onAttach and is replaced by the loaded user's colaId. The
   * refreshes, the settings intent and friend requests all use the latest value, and null is
   * passed to loadUserInfo as is.
   */
  protected var colaId: String? = null

  private var rootView: View? = null

  /**
   * Set in onLoginResult before initAdapter runs, so UserTitleAdapter receives the right flag.
   * onPageChanged also reads it to choose which buttons stay visible.
   */
  private var isSelfProfile = false

  protected var hasContent = false

  /**
   * Rebuilt on every onAttach, so it must exist before onViewCreated calls it.
   */
  override lateinit var presenter: UserContract.UserPresenter

  private var settingButton: ImageView? = null
  private var shareButton: ImageView? = null


  private var buttonContainer: LinearLayout? = null

  /**
   * Null until the first initAdapter call. After that the same adapter is kept for the fragment's
   * life.
   */
  protected var adapter: MultiTypeAdapter? = null

  /**
   * True only when the last updateViewState call received data that differed from the previous
   * snapshot.
   */
  protected var stateChanged = false

  /**
   * The last distinct snapshot, compared by data-class equality in updateViewState.
   */
  private var viewState: ViewState? = null

  /**
   * Pixel height over which the title bar fades in. It is zero until onViewCreated reads
   * R.dimen.dp_80.
   */
  private var titleBarThreshold = 0f

  /**
   * Created lazily by findViewCached and keyed by view id.
   */
  private var viewCache: HashMap<Int, View?>? = null

  /**
   * Holds every click and share subscription, and is cleared in onDestroy.
   */
  private val disposables = CompositeDisposable()

  /**
   * The OTHER default is overwritten in onAttach by a safe cast that can yield null. For that
   * reason, friend requests fall back to OTHER with the elvis operator.
   */
  protected var sourceType : RoomCategory? = RoomCategory.OTHER

  companion object {

    private val TAG = BaseUserProfileFragment::class.java.name

    fun newInstance(
      colaId: String?,
      isOther: Boolean,
      hideBackBtn: Boolean,
      sourceType: RoomCategory?,
      appConfig: AppConfig
    ): BaseUserProfileFragment {
      // keyboardControl equal to 1 picks UserInfoFragment, and any other value, for example 0,
      // picks UserProfileFragment.
      val fragment = if (appConfig.keyboardControl != 1)UserProfileFragment() else UserInfoFragment()
      val bundle = Bundle()
      // These keys must match the ones read back in onAttach and onLoginResult.
      bundle.putString("com.iqiyi.cola.user.UserProfileActivity.ColaId", colaId)
      bundle.putBoolean("com.iqiyi.cola.user.UserProfileActivity.isOther" , isOther)
      bundle.putBoolean("com.iqiyi.cola.user.UserProfileActivity.hideBackBtn", hideBackBtn)
      bundle.putSerializable("sourceType", sourceType)
      fragment.arguments = bundle
      return fragment
    }
  }

  /**
   * Snapshot of the loaded data. onUserInfoLoaded passes null for both lists, so a snapshot it
   * builds never equals one built from a full profile with non-null lists, and switching between
   * the two load paths counts as a change.
   */
  data class ViewState(
    val user: User,
    val userLevel: UserLevel?,
    val badgeList: BadgeList?,
    val gameLevelList: GameLevelList?
  )


  override fun onAttach(context: Context) {
    super.onAttach(context)
    /**
     * The host activity must be attached and its application must be QYGameApp. Otherwise the cast
     * throws.
     */
    val loginSource = (activity?.application as QYGameApp).loginSource
    val chatSource = ChatService.getInstance()
    /**
     * Stays null when the fragment has no arguments.
     */
    colaId = arguments?.let {
      BundleUtils.getString(it, "com.iqiyi.cola.user.UserProfileActivity.ColaId")
    }
    /**
     * The safe cast gives null when the key is missing or holds another type.
     */
    sourceType = arguments?.getSerializable("sourceType") as? RoomCategory
    presenter = UserPresenter(this,loginSource,chatSource )
  }

  /**
   * Inflated only once and reused when the view is recreated. attachToRoot is false, so the caller
   * is left to add the view to parent.
   */
  override fun inflateContentView(
    inflater: LayoutInflater,
    parent: FrameLayout
  ) = rootView ?: inflater.inflate(R.layout.activity_user_profile, parent, false).also {
    rootView = it
  }

  /**
   * After the base retry, schedules a normal reload through updateUI.
   */
  override fun onRetry() {
    super.onRetry()
    updateUI()
  }

  override fun inflateTitleBar(inflater: LayoutInflater, parent: FrameLayout): View {
    // With a non-null root and no attachToRoot argument, LayoutInflater attaches the layout to
    // parent and returns parent itself. The lookups below therefore search the whole parent.
    val titleBar = inflater.inflate(
      R.layout.fragment_base_container_cola_title_bar, parent
    )
    settingButton = titleBar.findViewById(R.id.setting)
    shareButton = titleBar.findViewById(R.id.share)
    leftButton = titleBar.findViewById(R.id.leftBtn)
    buttonContainer = titleBar.findViewById(R.id.button)

    return titleBar
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The content then draws under the status bar, which is why the title bar container gets top
    // padding below.
    setFullScreen(true)
    buttonContainer?.visibility = View.VISIBLE
    // On notched screens the top padding is the safe inset; elsewhere it is the status-bar height.
    if (NotchUtil.hasNotch(activity)) {
      val titleBarContainer: FrameLayout = view.findViewById(R.id.titleBarContainer)
      titleBarContainer.setPadding(0, NotchUtil.getSafeInsetTop(activity!!), 0, 0)
    } else {
      val statusBarHeight: Int = ScreenUtils.getStatusBarHeight(activity)
      val titleBarContainer: FrameLayout = view.findViewById(R.id.titleBarContainer)
      titleBarContainer.setPadding(0, statusBarHeight, 0, 0)
    }
    titleBarThreshold = resources.getDimension(R.dimen.dp_80)
    // The list must be in the layout, or the non-null assertion throws.
    findViewCached(ViewIds.Id.listContent)!!.let {
      it as RecyclerView
      it.addOnScrollListener(scrollListener)
    }

    // The user name is requested even when logged out, but the full user info is loaded only for a
    // logged-in passport.
    presenter.showUserName(colaId)
    if (PassportFacade.isLoggedIn()) {
      presenter.loadUserInfo(colaId, true, false)
    }
  }

  override fun getContext2(): Context? {
    return context
  }

  /**
   * Called by the presenter once it knows whether the profile belongs to the viewer. isSelfProfile
   * and appConfig must be set here before initAdapter is called.
   */
  override fun onLoginResult(isSelf: Boolean, appConfig: AppConfig) {
    isSelfProfile = isSelf
    this.appConfig = appConfig
    // A missing argument counts as true, so the back button stays hidden.
    val hideBackBtn = arguments?.let {
      BundleUtils.getBoolean(it, "com.iqiyi.cola.user.UserProfileActivity.hideBackBtn", true)
    } ?: true
    leftButton?.let {
      it.visibility = if (hideBackBtn) View.GONE else View.VISIBLE
      disposables.add(RxView.clicks(it).subscribeBy(onNext = {
        activity?.finish()
      }))
    }
    // The bottom button and its mask stay hidden until onPageChanged decides their state.
    findViewCached(ViewIds.Id.bottomBtn)!!.let {
      it as Button
      it.visibility = View.GONE
    }
    findViewCached(ViewIds.Id.bottomBtnMask)!!.let {
      it.visibility = View.GONE
    }
    initAdapter()
    if (isSelf) {
      settingButton?.visibility = View.GONE
      shareButton?.visibility = View.GONE
     // Sets the list's bottom padding. On the self profile with keyboardControl equal to 1 it is
     // 85dp, and in every other case 15dp.
     if(appConfig.keyboardControl != 1) findViewCached(ViewIds.Id.listContent)!!.let {
       it as RecyclerView
       it.setPadding(0, 0, 0, DensityUtils.dp2px(this, 15f))
     }  else  findViewCached(ViewIds.Id.listContent)!!.let {
       it as RecyclerView
       it.setPadding(0, 0, 0, DensityUtils.dp2px(this, 85f))
     }
    } else {
      settingButton?.visibility = View.VISIBLE
      shareButton?.visibility = View.VISIBLE
      findViewCached(ViewIds.Id.listContent)!!.let {
        it as RecyclerView
        it.setPadding(0, 0, 0, DensityUtils.dp2px(this, 15f))
      }
      // throttleFirst keeps only the first tap in each one-second window. Request code 1010 is
      // handled in onActivityResult.
      settingButton?.let {
        disposables.add(RxView.clicks(it).throttleFirst(1, TimeUnit.SECONDS).subscribeBy(onNext = {
          PingbackManager2.send(
            PingbackManager2.buildPingback(
              type = "20",
              map = mapOf(
                "rpage" to "colame",
                "block" to "colame_me",
                "position" to "0",
                "rseat" to "set"
              )
            )
          )
          val intent = Intent(context, UserSettingActivity::class.java)
          intent.putExtra("com.iqiyi.cola.user.UserSettingActivity.Title", getString(R.string.str_setting))
          intent.putExtra("com.iqiyi.cola.user.UserSettingActivity.ColaId", colaId)
          startActivityForResult(intent, 1010)
        }))
      }
      // Sharing uses the colaId of the user returned by loginSource.queryUserInfo2(), converted
      // with toLong, rather than the colaId field.
      shareButton?.let { shareButton ->
        disposables.add(RxView.clicks(shareButton).throttleFirst(1, TimeUnit.SECONDS).subscribeBy(onNext = {
          context!!.applicationContext.let {
            // Failures go to handleError, which toasts only for the cases it recognises and
            // otherwise just logs.
            disposables.add((it as QYGameApp).loginSource.queryUserInfo2()
              .subscribe({ user ->
                ShareChoiceDialog.newInstance(false, user.colaId.toLong())
                  .show(fragmentManager, "ShareDialogFragment")
              }, { e ->
                handleError(e)
              }))
          }
        }))
      }

    }
  }

  /**
   * Idempotent: only the first call builds the layout manager and the adapter. The list view must
   * exist, or the assertion throws.
   */
  fun initAdapter() {
    val listView = findViewCached(ViewIds.Id.listContent) as RecyclerView?

    if (adapter == null) {

      listView!!.layoutManager = LinearLayoutManager(activity, LinearLayout.VERTICAL, false)
      val multiTypeAdapter = MultiTypeAdapter()
      multiTypeAdapter.items = Items()
      // Registration happens before the adapter is attached to the list, so every item type is
      // known when the first items are bound.
      registerItemViews(multiTypeAdapter)
      adapter = multiTypeAdapter
      // With no animator, item updates redraw in place without change animations.
      listView.itemAnimator = null
      listView.adapter = adapter
    }

  }

  /**
   * Open for subclasses to add item types. An override that skips super loses these two
   * registrations.
   */
  open fun registerItemViews(adapter: MultiTypeAdapter) {
    adapter.register(UpdateTitleItem::class.java, UserTitleAdapter(isSelfProfile))
    adapter.register(String::class.java, SpecialInfoAdapter())
  }

  private val scrollListener = object : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
      super.onScrolled(recyclerView, dx, dy)
      updateTitleBarAlpha(recyclerView, dx, dy)
    }
  }

  // Fades the title bar in while the list scrolls through the first titleBarThreshold pixels
  open fun updateTitleBarAlpha(recyclerView: RecyclerView?, dx: Int, dy: Int) {
    // The offset is 0 when recyclerView is null.
    val scrollOffset = recyclerView?.computeVerticalScrollOffset() ?: 0
    Log.d(TAG, "onRecyclerViewScrolled: recyclerView?.computeVerticalScrollOffset = $scrollOffset")
    // Example: with a threshold of 240 px and an offset of 120, alpha is 0.5, the title is half
    // transparent, and the background is white with alpha 127. Once the offset passes the
    // threshold, both are fully opaque.
    if (titleBarThreshold - scrollOffset >= 0) {
      val alpha = scrollOffset / titleBarThreshold
      view?.findViewById<TextView>(R.id.tv_title)?.alpha = alpha
      view?.findViewById<FrameLayout>(R.id.titleBarContainer)
        ?.setBackgroundColor(Color.argb((255 * alpha).toInt(), 255, 255, 255))
    } else {
      view?.findViewById<TextView>(R.id.tv_title)?.alpha = 1f
      view?.findViewById<FrameLayout>(R.id.titleBarContainer)
        ?.setBackgroundColor(Color.argb(255, 255, 255, 255))
    }
  }

  /**
   * Maps friendStatus to the bottom button: 0, 2 and unknown values offer adding a friend, 1 shows
   * a disabled waiting label, and 3 opens a chat. Every call subscribes a new click handler to the
   * button.
   */
  override fun onPageChanged(friendStatus: Int) {
    // Hiding the spinner first clears any loading state left by an earlier add-friend tap.
    findViewCached(ViewIds.Id.loadingView)!!.let {
      it as SpinLoadingView
      it.visibility = View.GONE
    }
    when (friendStatus) {
      0 -> {
        findViewCached(ViewIds.Id.bottomBtn)!!.let {
          it as Button
          it.isEnabled = true
          it.isClickable = true
          it.text = getString(R.string.str_add_friend)
          it.visibility = View.VISIBLE
        }
        findViewCached(ViewIds.Id.bottomBtnMask)!!.let {
          it.visibility = View.VISIBLE
        }
        findViewCached(ViewIds.Id.bottomBtn)!!.let {
          it as Button
          // A tap locks the button, shows the spinner and blanks the text until the presenter
          // answers. onActionError restores all three on failure.
          disposables.add(RxView.clicks(it).subscribeBy(onNext = {
            findViewCached(ViewIds.Id.bottomBtn)!!.let {
              it as Button
              it.isClickable = false
            }
            findViewCached(ViewIds.Id.loadingView)!!.let {
              it as SpinLoadingView
              it.visibility = View.VISIBLE
            }
            findViewCached(ViewIds.Id.bottomBtn)!!.let {
              it as Button
              it.text = ""
            }
            colaId?.let { colaId ->
              presenter.addFriend(colaId, sourceType ?: RoomCategory.OTHER)
            }
            PingbackManager2.send(
              PingbackManager2.buildPingback(
                type = "20",
                map = mapOf(
                  "rpage" to "5",
                  "block" to "37",
                  "position" to "1",
                  "rseat" to "1"
                )
              )
            )
          }))
        }
      }
      // A request is already pending, so the button is disabled and not clickable.
      1 -> {
        findViewCached(ViewIds.Id.bottomBtn)!!.let {
          it as Button
          it.text = getString(R.string.str_add_friend_wait)
          it.isEnabled = false
          it.isClickable = false
          it.visibility = View.VISIBLE
        }
        findViewCached(ViewIds.Id.bottomBtnMask)!!.let {
          it.visibility = View.VISIBLE
        }
      }
      2 -> {
        findViewCached(ViewIds.Id.bottomBtn)!!.let {
          it as Button
          it.isEnabled = true
          it.isClickable = true
          it.text = getString(R.string.str_add_friend)
          it.visibility = View.VISIBLE
        }
        findViewCached(ViewIds.Id.bottomBtnMask)!!.let {
          it.visibility = View.VISIBLE
        }
        findViewCached(ViewIds.Id.bottomBtn)!!.let {
          it as Button
          // Unlike status 0, this request passes no source type and sends no pingback.
          disposables.add(RxView.clicks(it).subscribeBy(onNext = {
            findViewCached(ViewIds.Id.bottomBtn)!!.let {
              it as Button
              it.isClickable = false
            }
            findViewCached(ViewIds.Id.loadingView)!!.let {
              it as SpinLoadingView
              it.visibility = View.VISIBLE
            }
            findViewCached(ViewIds.Id.bottomBtn)!!.let {
              it as Button
              it.text = ""
            }
            colaId?.let {
              presenter.addFriend(it)
            }
          }))
        }

      }
      3 -> {
        findViewCached(ViewIds.Id.bottomBtn)!!.let {
          it as Button
          it.text = getString(R.string.str_request_invitation)
          it.isEnabled = true
          it.isClickable = true
          it.visibility = View.VISIBLE
        }
        findViewCached(ViewIds.Id.bottomBtnMask)!!.let {
          it.visibility = View.VISIBLE
        }
        findViewCached(ViewIds.Id.bottomBtn)!!.let {
          it as Button
          // The empty onError swallows any error from the click stream.
          disposables.add(RxView.clicks(it).subscribeBy(onError = {}, onNext = {
            PingbackManager2.send(
              PingbackManager2.buildPingback(
                type = "20",
                map = mapOf(
                  "rpage" to "5",
                  "block" to "37",
                  "position" to "1",
                  "rseat" to "2"
                )
              )
            )
            openChat()
          }))
        }

      }
      else -> {
        findViewCached(ViewIds.Id.bottomBtn)!!.let {
          it as Button
          it.text = getString(R.string.str_add_friend)
          it.isEnabled = true
          it.isClickable = true
          it.visibility = View.VISIBLE
        }
        findViewCached(ViewIds.Id.bottomBtnMask)!!.let {
          it.visibility = View.VISIBLE
        }
        findViewCached(ViewIds.Id.bottomBtn)!!.let {
          it as Button
          // This branch only locks the button; it neither shows the spinner nor blanks the text.
          disposables.add(RxView.clicks(it).subscribeBy(onNext = {
            findViewCached(ViewIds.Id.bottomBtn)!!.let {
              it as Button
              it.isClickable = false
            }
            colaId?.let {
              presenter.addFriend(it, sourceType ?: RoomCategory.OTHER)
            }
          }))
        }

      }
    }
    // This block overrides the visibility set above: the bottom button and mask stay visible only
    // on the self profile and are hidden otherwise, whatever friendStatus was.
    if (isSelfProfile) {
      findViewCached(ViewIds.Id.bottomBtn)!!.let {
        it.visibility = View.VISIBLE
      }
      findViewCached(ViewIds.Id.bottomBtnMask)!!.let {
        it.visibility = View.VISIBLE
      }
      settingButton?.visibility = View.GONE
      shareButton?.visibility = View.GONE
    } else {
      findViewCached(ViewIds.Id.bottomBtn)!!.let {
        it as Button
        it.visibility = View.GONE
      }
      findViewCached(ViewIds.Id.bottomBtnMask)!!.let {
        it.visibility = View.GONE
      }
      settingButton?.visibility = View.VISIBLE
      shareButton?.visibility = View.VISIBLE
      // The pingback sent here differs from the one attached to the same button in onLoginResult.
      // The non-null assertions throw if the title bar had no setting or share view.
      disposables.add(RxView.clicks(settingButton!!).throttleFirst(1, TimeUnit.SECONDS).subscribeBy(onNext = {
        PingbackManager2.send(
          PingbackManager2.buildPingback(
            type = "20",
            map = mapOf(
              "rpage" to "3",
              "block" to "31",
              "position" to "1",
              "rseat" to "1"
            )
          )
        )
        val intent = Intent(context, UserSettingActivity::class.java)
        intent.putExtra("com.iqiyi.cola.user.UserSettingActivity.Title", getString(R.string.str_setting))
        intent.putExtra("com.iqiyi.cola.user.UserSettingActivity.ColaId", colaId)
        startActivityForResult(intent, 1010)
      }))
      disposables.add(RxView.clicks(shareButton!!).throttleFirst(1, TimeUnit.SECONDS).subscribeBy(onNext = {
        context!!.applicationContext.let {
          disposables.add((it as QYGameApp).loginSource.queryUserInfo2()
            .subscribe({ user ->
              ShareChoiceDialog.newInstance(false, user.colaId.toLong())
                .show(fragmentManager, "ShareDialogFragment")
            }, { e ->
              handleError(e)
            }))
        }
      }))

    }

  }

  /**
   * Packs both users, chatType 0 and the source type into ChatActivity's extras. Both lateinit
   * users must already be set.
   */
  protected fun openChat() {
    val bundle: Bundle = Bundle()
    bundle.putParcelable("userInfoOpp", mCurrentUserInfo)
    bundle.putParcelable("currentUserInfo", mSelfInfo)
    bundle.putInt("chatType", 0)
    bundle.putSerializable("sourceType", sourceType)
    val intent = Intent(context, ChatActivity::class.java)
    intent.putExtras(bundle)
    startActivity(intent)
  }

  /**
   * Undoes the loading state of a failed add-friend tap. The label is reset to the add-friend text
   * whatever the status had shown before.
   */
  override fun onActionError(exception: Throwable) {
    findViewCached(ViewIds.Id.loadingView)!!.let {
      it as SpinLoadingView
      it.visibility = View.GONE
    }
    findViewCached(ViewIds.Id.bottomBtn)!!.let {
      it as Button
      it.isClickable = true
    }
    findViewCached(ViewIds.Id.bottomBtn)!!.let {
      it as Button
      it.text = getString(R.string.str_add_friend)
    }
    when (exception) {
      is ApiException -> {
        // The profileUnedited code is shown as the timeout text, noNetwork as the no-network text,
        // and any other code as the server's errMessage.
        if (exception.code == ErrorCode.profileUnedited.code) {
          DensityUtils.toastRes(context, R.string.net_time_out)
        } else if (exception.code == ErrorCode.noNetwork.code) {
          DensityUtils.toastRes(context, R.string.no_net)
        } else {
          DensityUtils.showToast(this, exception.errMessage)
        }
      }
      else -> {
        // Errors that are not ApiException get a fixed toast instead.
        DensityUtils.showToast(this, "好友申请发送失败")
      }
    }
  }

  override fun showMessage(message: String) {
    DensityUtils.showToast(this, message)
  }

  /**
   * Does nothing when the fragment is not added. Both pending refreshes are removed before one is
   * posted with a delay of 500, so calls inside that window collapse into a single load.
   * userUpdate picks the variant that passes true as the last loadUserInfo argument.
   */
  fun updateUI(userUpdate: Boolean = false) {
    if (isAdded) {
      DensityUtil.removeCallbacks(this, refreshRunnable)
      DensityUtil.removeCallbacks(this, refreshAction)
      if (userUpdate) {
        DensityUtil.postDelayed(this, 500, refreshAction)
      } else {
        DensityUtil.postDelayed(this, 500, refreshRunnable)
      }
    }
  }

  /**
   * A plain reload: the last loadUserInfo argument is false.
   */
  private val refreshRunnable: () -> Unit = {
    presenter.loadUserInfo(colaId, true, false)
  }

  /**
   * The same reload, but with true as the last argument.
   */
  private val refreshAction : () -> Unit = {
    presenter.loadUserInfo(colaId, true, true)
  }

  override fun onResume() {
    super.onResume()
    updateUI()
  }

  override fun onPause() {
    super.onPause()
    // Only the plain refresh is cancelled, so a posted refreshAction can still run after the
    // pause.
    DensityUtil.removeCallbacks(this, refreshRunnable)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Reloads only when the settings screen, opened with request 1010, returns RESULT_OK.
    if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
      presenter.loadUserInfo(colaId, userUpdate = false)
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // clear disposes every subscription but leaves the container usable.
    disposables.clear()
    presenter.execute()
  }

  /**
   * hasContent chooses between a full-page error through setState(STATE_ERROR) when nothing is shown yet
   * and a toast that keeps the current page.
   */
  override fun onLoadError(exception: Throwable) {
    if (exception is ApiException) {
      if (exception.code == ErrorCode.profileUnedited.code) {
        if (!hasContent) {
          setErrorMessage(getString(R.string.str_page_loading_error_template))
          errorIcon?.setImageResource(R.drawable.ic_state_empty)
          setState(STATE_ERROR, false)
        } else {
          DensityUtils.toastRes(context, R.string.net_time_out)
        }
      } else if (exception.code == ErrorCode.noNetwork.code) {
        if (!hasContent) {
          setErrorMessage(getString(R.string.no_net_reconnect))
          errorIcon?.setImageResource(R.drawable.emptystate_nonet)
          setState(STATE_ERROR, false)
        } else {
          DensityUtils.toastRes(context, R.string.no_net)
        }
      } else {
        // For other API codes the full-page error is shown only when nothing is on screen, but the
        // server message is toasted in both cases.
        if (!hasContent) {
          setState(STATE_ERROR, false)
        }
        DensityUtils.showToast(this, exception.errMessage)
      }
    } else {
      // Errors that are not ApiException are handled like a lost network.
      if (!hasContent) {
        setErrorMessage(getString(R.string.no_net_reconnect))
        errorIcon?.setImageResource(R.drawable.emptystate_nonet)
        setState(STATE_ERROR, false)
      } else {
        DensityUtils.toastRes(context, R.string.no_net)
      }
    }
  }

  /**
   * Wraps the four values in a ViewState and records in stateChanged whether it differs from the
   * last one stored.
   */
  private fun updateViewState(
    user: User,
    userLevel: UserLevel?,
    badgeList: BadgeList?,
    gameLevelList: GameLevelList?
  ) {
    val viewState = ViewState(
      user,
      userLevel,
      badgeList, gameLevelList
    )
    // Unchanged (a refresh bringing back what is shown): the list is not rebuilt, so a refresh fetched before a
    // flower or praise does not undo the count the row already shows.
    if (this.viewState == viewState) {
      stateChanged = false
      return
    }
    this.viewState = viewState
    stateChanged = true
  }

  /**
   * Stores both users and replaces colaId with the loaded user's id. Only user, myUserInfo,
   * userLevel, badgeList and gameLevelList are used here.
   */
  override fun onUserProfileLoaded(
    user: User,
    userHeaderInfo: UserHeaderDelegate.UserHeaderInfo,
    badgeList: BadgeList,
    gameLevelList: GameLevelList,
    myUserInfo: User,
    medalTracesResp: MedalTracesResp,
    hasData: Boolean,
    userLevel: UserLevel
  ) {
    colaId = user.colaId
    this.mCurrentUserInfo = user
    this.mSelfInfo = myUserInfo
    updateViewState(user, userLevel, badgeList, gameLevelList)
  }

  /**
   * An info-only load: the badge and game-level lists are recorded as null.
   */
  override fun onUserInfoLoaded(user: User, selfUser: User, userLevel: UserLevel) {
    this.mCurrentUserInfo = user
    this.colaId = user.colaId
    this.mSelfInfo = selfUser
    updateViewState(user, userLevel, null, null)
  }

  /**
   * Every error is logged. A toast follows only for AcquireBadgeException or an ApiException whose
   * code handleApiError recognises.
   */
  protected fun handleError(throwable: Throwable) {
    Log.e(TAG, "Error: $throwable")
    when (throwable) {
      is AcquireBadgeException -> DensityUtils.toastRes(context, R.string.acquire_badge_failed)
      is ApiException -> {
        handleApiError(throwable)
      }
    }
  }

  /**
   * The three recognised codes all toast the server's errMessage, and any other code stays silent.
   */
  private fun handleApiError(e: ApiException) {
    when (e.code) {
      ErrorCode.profileUnedited.code -> {
        DensityUtils.showToast(this, e.errMessage)
      }
      ErrorCode.noNetwork.code -> {
        DensityUtils.showToast(this, e.errMessage)
      }
      "E02003" -> {
        DensityUtils.showToast(this, e.errMessage)
      }
    }
  }

  /**
   * This and the callbacks below it are no-op defaults for UserView, so subclasses override only
   * the ones they need.
   */
  override fun onRelationLoaded(userLevel: UserLevel) {

  }

  override fun onBadgeLoaded(badgeList: BadgeList, acquiredBadge: Badge, traces: MedalTracesResp) {

  }

  override fun onItemLoaded(
    timeLine: MedalTracesResp.TimeLine,
    pos: Int
  ) {

  }

  override fun onItemLoadFailed(
    timeLine: MedalTracesResp.TimeLine,
    pos: Int,
    throwable: Throwable
  ) {

  }

  override fun onListLoaded(medalTracesResp: MedalTracesResp) {

  }

  override fun onError(exception: Throwable) {

  }

  override fun onLoadFinished() {

  }

  override fun onItemRemoved(
    timeLine: MedalTracesResp.TimeLine,
    pos: Int
  ) {

  }

  override fun onItemRemoveFailed(
    timeLine: MedalTracesResp.TimeLine,
    pos: Int,
    throwable: Throwable
  ) {

  }

  /**
   * Returns null without caching when the fragment has no view yet. A null lookup result is stored
   * but reads back as null, so the next call searches again.
   */
  override fun findViewCached(id: Int): View? {
    if (viewCache == null) {
      viewCache = HashMap()
    }
    var view = viewCache?.get(id)
    if (view == null) {
      val fragmentView = this.view ?: return null
      view = fragmentView.findViewById(id)
      viewCache?.put(id, view)
    }
    return view
  }

  /**
   * Stays false until onLoginResult sets isSelfProfile.
   */
  protected fun useStatusBarPadding() = isSelfProfile

  override fun clearCache() {
    viewCache?.clear()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    //必须清空viewCache，否则会引用到重建前的view
    clearCache()
  }

  /**
   * Page errors share handleError's logging and toasts.
   */
  override fun onPageError(throwable: Throwable) {
    handleError(throwable)
  }
}
