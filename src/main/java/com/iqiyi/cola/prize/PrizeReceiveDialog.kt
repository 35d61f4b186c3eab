/*
 * Lets the user claim a rank prize and shows the outcome in the same dialog. The constructor
 * builds PrizeApi from a Retrofit instance cached per base URL. The view opens on a looping idle
 * animation with an enlarged touch area on the receive button. A receive tap plays the win
 * animation and submits the ticket's transCode. On success the layout switches to the received
 * state, and an ApiException shows a toast. Every subscription goes into disposables, which is
 * cleared when the view is destroyed.
 */
package com.iqiyi.cola.prize

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.GsonBuilder
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds.Id
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.ApiException
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.ErrorCode
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import retrofit2.Retrofit

class PrizeReceiveDialog : VipTicketDialogFragment() {

  companion object {
    fun newInstance(vipTicket: ArrayList<VipTicket>): PrizeReceiveDialog? {
      if (vipTicket.isEmpty()) {
        return null
      }
      return PrizeReceiveDialog().apply {
        arguments = Bundle().apply { putParcelableArrayList("VIP_TICKET", ArrayList(vipTicket)) }
      }
    }
  }

  /**
   * Assigned once in init, before any view exists, so every click handler can use it.
   */
  private val prizeApi: PrizeApi

  init {
    // Reuse the cached client/Retrofit pair for this base URL, creating it on first use
    val interceptors = arrayOf<Interceptor>()
    val baseUrl = ApiConfig.baseUrl
    // A cache miss builds a client with no interceptors and a Retrofit that uses a Gson converter
    // with BooleanAdapter for primitive booleans plus the Rx call adapter. The pair is then stored
    // so later dialogs for the same base URL reuse it.
    var clientPair = ApiClient.clients[baseUrl]
    if (clientPair == null) {
      val client = ApiClient.createClient(*interceptors)
      val retrofit = Retrofit.Builder()
          .baseUrl(baseUrl)
          .client(client)
          .addConverterFactory(
            GsonConverterFactory.create(
              GsonBuilder().registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanAdapter()).create()
            )
          )
          .addCallAdapterFactory(RxCallAdapterFactory.create())
          .build()
      clientPair = Pair(client, retrofit)
      ApiClient.clients[baseUrl] = clientPair
    }
    Logger.info("okhttp_create", "create: " + baseUrl + "  httpClientSize = " + ApiClient.clients.size)
    prizeApi = clientPair.second.create(PrizeApi::class.java)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.dialog_vip_card, container, false)

  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    view!!.findViewById<TextView>(Id.message).text = currentTicket.memo

    // Hit rects are only valid after layout, so the touch area is computed on the first global
    // layout. The listener removes itself right away so it runs only once.
    view!!.findViewById<Button>(Id.receiveBtn).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        view!!.findViewById<Button>(Id.receiveBtn).viewTreeObserver.removeOnGlobalLayoutListener(this)
        val lottieRect = Rect()
        view!!.findViewById<LottieAnimationView>(Id.animationView).getHitRect(lottieRect)

        val buttonRect = Rect()
        view!!.findViewById<Button>(Id.receiveBtn).getHitRect(buttonRect)

        // Both rects are in parent coordinates. The button grows by 50 px on each side, and its
        // top edge moves up by the animation view's top. For example, a button top of 400 and an
        // animation top of 100 give 300.
        buttonRect.left -= 50
        buttonRect.right += 50
        buttonRect.top -= lottieRect.top
        (view!!.findViewById<Button>(Id.receiveBtn).parent as ViewGroup).touchDelegate = TouchDelegate(buttonRect, view!!.findViewById<Button>(Id.receiveBtn))
      }
    })
    // The win animation starts at once, before the request returns. The request's subscription is
    // also added to disposables, so it is cancelled with the view.
    RxView.clicks(view!!.findViewById<Button>(Id.receiveBtn))
        .throttleFirst(2, TimeUnit.SECONDS)
        .subscribeBy(
          onNext = {
            playWinAnimation()
            prizeApi.submitRankPrize(currentTicket.transCode)
                .toResult()
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                  onError = {
                    if (it is ApiException) {
                      // Only ApiException errors produce a toast. profileUnedited and parseError
                      // show their predefined messages, and any other code shows the server's
                      // errMessage.
                      when (it.code) {
                        ErrorCode.profileUnedited.code -> {
                          DensityUtils.showToast(this, ErrorCode.profileUnedited.message)
                        }
                        ErrorCode.parseError.code -> {
                          DensityUtils.showToast(this, ErrorCode.parseError.message)
                        }
                        else -> {
                          DensityUtils.showToast(this, it.errMessage)
                        }
                      }
                    }
                  },
                  onNext = {
                    showReceivedPrize(it)
                  }
                )
                .addTo(disposables)
          }
        )
        .addTo(disposables)


    RxView.clicks(view!!.findViewById<Button>(Id.closeBtn))
        .throttleFirst(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        .subscribeBy {
          dismissAllowingStateLoss()
        }
        .addTo(disposables)

    // Dismisses first, then opens MainActivity with the tab-switch action.
    RxView.clicks(view!!.findViewById<Button>(Id.moreBtn))
        .throttleFirst(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        .subscribeBy {
          dismissAllowingStateLoss()
          Intent(context, MainActivity::class.java).apply {
            action = "change_to_win_vip_tab"
            startActivity(this)
          }
        }
        .addTo(disposables)


    RxView.clicks(view!!.findViewById<ImageView>(Id.topCloseBtn))
        .throttleFirst(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        .subscribeBy {
          dismissAllowingStateLoss()
        }
        .addTo(disposables)

    // The back key and outside taps cannot close the dialog; only closeBtn, moreBtn and
    // topCloseBtn do.
    isCancelable = false

    startIdleAnimation()
  }

  /**
   * Each animation method loads its asset into the same view, replacing the one playing. Idle and
   * received loop forever, while the win animation plays once.
   */
  private fun startIdleAnimation() {
    view!!.findViewById<LottieAnimationView>(Id.animationView).setAnimation("VIP0001.zip")
    view!!.findViewById<LottieAnimationView>(Id.animationView).repeatCount = ValueAnimator.INFINITE
    view!!.findViewById<LottieAnimationView>(Id.animationView).playAnimation()
  }

  private fun playWinAnimation() {
    view!!.findViewById<LottieAnimationView>(Id.animationView).setAnimation("VIP0002.zip")
    view!!.findViewById<LottieAnimationView>(Id.animationView).repeatCount = 0
    view!!.findViewById<LottieAnimationView>(Id.animationView).playAnimation()
  }

  private fun startReceivedAnimation() {
    view!!.findViewById<LottieAnimationView>(Id.animationView).setAnimation("VIP0003.zip")
    view!!.findViewById<LottieAnimationView>(Id.animationView).repeatCount = ValueAnimator.INFINITE
    view!!.findViewById<LottieAnimationView>(Id.animationView).playAnimation()
  }

  /**
   * RxView.clicks works through the view's click listener, so clearing it stops further receive
   * taps. The enlarged touch area is removed as well.
   */
  private fun showReceivedPrize(it: ReceiveVipTicket) {
    view!!.findViewById<Button>(Id.receiveBtn).setOnClickListener(null)
    (view!!.findViewById<Button>(Id.receiveBtn).parent as ViewGroup).touchDelegate = null

    startReceivedAnimation()
    view!!.findViewById<Button>(Id.receiveBtn).visibility = View.GONE
    view!!.findViewById<TextView>(Id.title).visibility = View.GONE

    // The title is now GONE, so the message is re-anchored to the parent's top with a 50 dp
    // margin. This cast assumes the message sits in a ConstraintLayout.
    val params: ConstraintLayout.LayoutParams = view!!.findViewById<TextView>(Id.message).layoutParams as ConstraintLayout.LayoutParams
    params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
    params.topMargin = DensityUtils.dpToPx(this, 50f)
    view!!.findViewById<TextView>(Id.message).layoutParams = params

    view!!.findViewById<TextView>(Id.message).text = it.successInfo
    // The received state swaps the top close icon for the bottom closeBtn and moreBtn.
    view!!.findViewById<Button>(Id.closeBtn).visibility = View.VISIBLE
    view!!.findViewById<Button>(Id.moreBtn).visibility = View.VISIBLE
    view!!.findViewById<ImageView>(Id.topCloseBtn).visibility = View.GONE
  }

  override fun onDestroyView() {
    // Clearing here stops pending requests and click streams from reaching view!! after the view
    // is gone. clear keeps the container usable if the view is created again.
    disposables.clear()
    super.onDestroyView()
  }
}
