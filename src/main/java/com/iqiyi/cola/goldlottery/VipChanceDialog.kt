/*
 * Offers one round of a given game: the game id comes from the fragment arguments, its details are
 * loaded from the local game database on an IO thread, and the result fills the dialog label on
 * the main thread. A rounded animated image is shown, the give-up button only dismisses, and the
 * play button checks the network and the stamina balance before opening the game through a deep
 * link or showing the low-stamina dialog. The back key is swallowed, pingbacks are sent on
 * creation and on each click, and a registered listener hears about every dismissal. The pending
 * database subscription lives in a CompositeDisposable cleared when the view is destroyed.
 */
package com.iqiyi.cola.goldlottery

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.main.MainTabTitleView
import com.iqiyi.cola.main.PhysicalInsufficientDialog
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util2.LoginManager
import com.iqiyi.dialog.BaseDialogFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class VipChanceDialog : BaseDialogFragment() {
    companion object {
        /**
         * Builds the dialog with the game id stored in its arguments, so onCreate can read it
         * back.
         */
        fun newInstance(gameId: Int): VipChanceDialog {
            val dialog = VipChanceDialog()

            val bundle = Bundle()
            dialog.arguments = bundle
            // Writing into the bundle after assigning it still works because the fragment keeps
            // the same Bundle object.
            bundle.putInt("gameId", gameId)

            return dialog
        }
    }

    interface DismissListener {
        fun onDismissed()
    }

    private var gameId = 0

    private var gameDetail: GameDetail? = null

    private var dismissListener: DismissListener? = null

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 1001 is used only when there are no arguments at all; a bundle without the key yields 0
        // from getInt.
        gameId = arguments?.getInt("gameId") ?: 1001

        // Page-view pingback, sent once per onCreate, including after the fragment is recreated.
        PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(
            type = "22",
            map = mapOf("rpage" to "colagoldfree3")
        ))
    }

    override fun onConfigWindow(params: WindowManager.LayoutParams?) {
        params?.gravity = Gravity.CENTER
        params?.width = DensityUtils.dpToPx(this, 260f).toInt()
        // Fixed size: 260dp wide and 165 + 72.5 = 237.5dp tall.
        params?.height = DensityUtils.dpToPx(this, (165 + 72.5).toFloat()).toInt()
        // Installing BackKeyFilter here keeps the back key from closing the dialog.
        dialog?.setOnKeyListener(BackKeyFilter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? {
        return inflater.inflate(R.layout.vip_chance_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lookup runs on Schedulers.io() and the result is delivered on the main thread; if
        // findById returns null, the !! throws and ErrorIgnorer swallows the error, leaving the
        // label with its layout text.
        disposables.add(Observable.just(gameId)
            .subscribeOn(Schedulers.io())
            .map {
                GameMetaDatabase.getInstance(context!!).gameDetailDao.findById(it)!!
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Stored for the play button's stamina check; until this runs, gameDetail is null
                // and the required cost counts as 0.
                gameDetail = it

                (view!!.findViewById<View>(ViewIds.id.play_one_game) as TextView).text =
                String.format(getString(R.string.play_one_game), it.gameName)
            }, ErrorIgnorer))

        // All four radii are 11dp, but RoundedCorners takes a single radius, so only topLeft is
        // used.
        val topLeft = DensityUtils.dpToPx(this, 11f).toFloat()
        val topRight = DensityUtils.dpToPx(this, 11f).toFloat()
        val bottomLeft = DensityUtils.dpToPx(this, 11f).toFloat()
        val bottomRight = DensityUtils.dpToPx(this, 11f).toFloat()
        // Loads the drawable as an animated GIF with rounded corners into the same image view.
        Glide.with(view!!.findViewById<View>(ViewIds.id.gif) as ImageView)
            .asGif()
            .load(R.drawable.tk_gif)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(topLeft.toInt())))
            .into(view!!.findViewById<View>(ViewIds.id.gif) as ImageView)
        (view!!.findViewById<View>(ViewIds.id.give_up) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(
                    type = "20",
                    map = mapOf("rpage" to "colagoldfree3",
                        "block" to "colagoldfree3_giveup",
                        "position" to "0",
                        "rseat" to "addfriend",
                        "t" to "20"
                    )
                ))
                // dismissAllowingStateLoss avoids an exception if the click arrives after the host
                // has saved its state.
                dismissAllowingStateLoss()
            }
        })
        (view!!.findViewById<View>(ViewIds.id.play) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // When offline, only a toast is shown and the dialog stays open.
                if (LoginManager.isNetworkAvailable(context!!)) {
                    PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(
                        type = "20",
                        map = mapOf("rpage" to "colagoldfree3",
                            "block" to "colagoldfree3_play",
                            "position" to "0",
                            "rseat" to "viewPdata",
                            "t" to "20"
                        )
                    ))
                    val physicalItem = MainTabTitleView.physicalItem
                    // A missing stamina item counts as a balance of 0.
                    val physicalBalance = physicalItem?.staminaPoints ?: 0

                    // The game opens only when the stamina balance covers its cost
                    if (physicalBalance < gameDetail?.requiredSp ?: 0) {
                        // For example, a balance of 3 against a requiredSp of 5 opens the
                        // low-stamina dialog, while a balance of 5 opens the game.
                        PhysicalInsufficientDialog.show(childFragmentManager, true)
                    } else {
                        val intent = Intent()
                        // The deep link carries this dialog's gameId; any activity matching the
                        // cola scheme handles it.
                        val uri = Uri.parse("cola://com.iqiyi.cola/game?gameId=$gameId&isOpenChatRoom=0&source=3")
                        intent.action = Intent.ACTION_VIEW
                        intent.data = uri
                        startActivity(intent)
                        // The dialog is dismissed only after the game activity has been started.
                        dismissAllowingStateLoss()
                    }
                } else {
                    Toast.makeText(context!!, getString(R.string.no_net), Toast.LENGTH_LONG).show()
                }
            }
        })

    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Runs for every dismissal, from give up, from play or from code, after the base class has
        // handled the dismissal.
        dismissListener?.onDismissed()
    }

    /**
     * Chainable; passing null clears the listener.
     */
    fun setDismissListener(dismissListener: DismissListener?): VipChanceDialog {
        this.dismissListener = dismissListener
        return this
    }

    override fun onDestroyView() {
        // Clearing disposes of an unfinished lookup, so its callback cannot touch the destroyed
        // view.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Swallows every error from the game-detail lookup, so a failed load changes nothing on
     * screen.
     */
    private object ErrorIgnorer : Consumer<Throwable> {
        override fun accept(throwable: Throwable?) {
            // ignore
        }
    }

    // Consumes the back key so the dialog cannot be closed with it
    object BackKeyFilter: DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            // Returns true only for KEYCODE_BACK, so both down and up events of back are consumed
            // and all other keys go on to normal handling.
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }
}
