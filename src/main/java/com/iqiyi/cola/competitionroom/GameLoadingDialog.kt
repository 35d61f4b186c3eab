/*
 * Shows a full-screen loading dialog while every game listed in the CptReadyAction argument is
 * downloaded through GameAssetManager, then reports the outcome to a GameLoadingDialogListener.
 * onViewCreated starts one download per distinct game id, registering a
 * GameLoadingDownloadListener and a Progress entry for each. Download callbacks are posted onto
 * the dialog's handler. There they update progressMap and the percentage text, and call onSuccess
 * and dismiss once every entry is downloaded, or switch to the warning layout and call onFailure
 * on an error. Cancelling or dismissing clears pending handler work and unregisters the asset
 * callbacks.
 */
package com.iqiyi.cola.competitionroom

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.competitionroom.model.CptReadyAction
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.RoleInfo
import com.iqiyi.cola.log.Logger
import com.iqiyi.dialog.BaseDialogFragment
import kotlinx.android.synthetic.main.layout_game_loading.*

class GameLoadingDialog : BaseDialogFragment() {

    // Required argument: onCreate throws if none was stored under CPTINFO_ARG, as createInstance
    // does.
    private lateinit var mCptInfo: CptReadyAction

    // May be null; every call uses a safe call, so outcomes are dropped when it is unset.
    var listener: GameLoadingDialogListener? = null

    // Created on the thread that constructs the dialog; download callbacks are posted here so they
    // touch progressMap and the views on that thread rather than the calling one.
    private val handler = Handler()
    // One entry per distinct game id; updateProgress sums the entries and onComplete checks that
    // all are downloaded.
    private val progressMap = mutableMapOf<Int, Progress>()

    // Kept so that cancelDownloads can remove the same callback instance for each id.
    private val assetListeners: MutableMap<Int, GameAssetManager.Callback2> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullscreenDialog_Transparent)
        mCptInfo = arguments?.getParcelable<CptReadyAction>(CPTINFO_ARG)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_game_loading, container, false)
    }

    override fun onConfigWindow(params: WindowManager.LayoutParams?) {
        super.onConfigWindow(params)
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // Starts in the loading layout; the warning layout is shown only from onError.
        switchState(0)

        // Cancelling runs onCancel, which stops the downloads and notifies the listener.
        backBtn.setOnClickListener {
            dialog.cancel()
        }

        neutralBtn.setOnClickListener {
            dialog.cancel()
        }

        GlideApp.with(this)
                .load(R.drawable.anim_loading)
                .into(gameLoadingIv)

        gameLoadingTv.text = getString(R.string.str_game_downloding_pattern, "0")
        context?.let {
            // distinct() keeps one Progress entry and one callback per game, even when the same id
            // repeats.
            for (gameId in mCptInfo.gameIds.distinct()) {
                Logger.instance.debug(TAG, "start downloading : $gameId ")
                progressMap[gameId] = Progress(0L, 0L)
                val downloadListener = GameLoadingDownloadListener(
                        gameId = gameId,
                        context = it,
                        dialog = this)
                assetListeners[gameId] = downloadListener
                GameAssetManager.getInstance(it).downloadGame(gameId, downloadListener)
            }
        }
    }

    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        cancelDownloads()
        // The listener is cleared after onCancel, so no later callback reaches the caller.
        listener?.onCancel()
        listener = null

    }

    override fun onDismiss(dialog: DialogInterface?) {
        cancelDownloads()
        super.onDismiss(dialog)
    }

    private fun cancelDownloads() {
        // A null token clears every pending posted callback, so no queued progress, completion or
        // error runs after the dialog closes.
        handler.removeCallbacksAndMessages(null)
        context?.let { context1 ->
            for ((gameId, listener) in assetListeners) {
                GameAssetManager.getInstance(context1).removeCallback(gameId, listener)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateProgress() {
        try{
            // reduce throws on an empty map, and the catch below logs that instead. Example:
            // totals 100 and 300 with currents 50 and 150 give 200 of 400, and 200 * 100 / 400
            // shows 50.
            val total = progressMap.values.map { it.total }.reduce { acc, size -> acc + size }
            val current = progressMap.values.map { it.current }.reduce { acc, size -> acc + size }
            Logger.instance.debug(TAG, "downloading status: $current / $total")
            // A zero total would divide by zero, so 0 is shown.
            if (total == 0L) {
                gameLoadingTv.text = getString(R.string.str_game_downloding_pattern, "0")
            } else {
                // Long integer division truncates the result, e.g. 1 * 100 / 3 shows 33.
                gameLoadingTv.text = getString(R.string.str_game_downloding_pattern, "${current * 100 / total}")
            }
        }catch (e: Exception){
            Logger.instance.error(TAG, "updateProgress: $e")

        }
    }

    // State 0 shows the loading views and state 1 shows the warning text and neutral button; any
    // other value leaves visibility unchanged.
    fun switchState(state: Int) {
        // Returns early when the synthetic lookup finds no layout view.
        if(backBtn == null)return
        when(state) {
            0 -> {
                backBtn.visibility = View.VISIBLE
                centerView.visibility = View.VISIBLE
                gameLoadingIv.visibility = View.VISIBLE
                gameLoadingTv.visibility = View.VISIBLE
                warnBgView.visibility = View.GONE
                hintTextTv.visibility = View.GONE
                neutralBtn.visibility = View.GONE
            }
            1 -> {
                backBtn.visibility = View.GONE
                centerView.visibility = View.GONE
                gameLoadingIv.visibility = View.GONE
                gameLoadingTv.visibility = View.GONE
                warnBgView.visibility = View.VISIBLE
                hintTextTv.visibility = View.VISIBLE
                neutralBtn.visibility = View.VISIBLE
            }
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private const val TAG = "GameLoadingDialog"
        private const val CPTINFO_ARG = "cpt_info"

        /**
         * Returns null if building the instance or its arguments throws, so callers must check the
         * result.
         */
        fun createInstance(cptInfo: CptReadyAction): GameLoadingDialog? {
            var retObj: GameLoadingDialog? = null
            try {
                retObj = GameLoadingDialog()
                val args = Bundle()
                args.putParcelable(CPTINFO_ARG, cptInfo)
                retObj.arguments = args
            } catch (e: Exception) {
                Logger.instance.debug(TAG, "createInstance Error: $e")
                retObj = null
            }
            return retObj
        }

    }

    // current and total are overwritten by each onProgress call; isDownloaded becomes true in
    // onComplete.
    data class Progress(var current: Long = 0L, var total: Long = 0L, var isDownloaded: Boolean = false)

    interface GameLoadingDialogListener {
        fun onSuccess()
        fun onFailure(throwable: Throwable)
        fun onCancel()
    }

    // One instance per game id; each callback is posted to the dialog's handler, so
    // cancelDownloads can discard those still queued.
    class GameLoadingDownloadListener(private val gameId: Int, private val context: Context, private val dialog: GameLoadingDialog) : GameAssetManager.Callback2 {

        @SuppressLint("SetTextI18n")
        override fun onProgress(ratio: Float, current: Long, total: Long) {
           dialog.handler.post {
               dialog.progressMap[gameId]?.current = current
               dialog.progressMap[gameId]?.total = total
               dialog.updateProgress()
            }
        }

        override fun onComplete(gameDetail: GameDetail, roleInfos: ArrayList<RoleInfo>) {
            dialog.handler.post {
                dialog.progressMap[gameId]?.isDownloaded = true
                Logger.instance.debug(TAG, "downloading status: success ${gameDetail.gameId} ")
                // True only when every game in progressMap has completed, so success fires once,
                // after the last distinct id finishes.
                val status = dialog.progressMap.values.map { it.isDownloaded }.reduce { acc, b -> acc && b }
                if (status) {
                    Logger.instance.debug(TAG, "downloading status all success: ${dialog.progressMap.keys}")
                    dialog.listener?.onSuccess()
                    // Dismissal proceeds even if the host state is already saved; onDismiss then
                    // unregisters the callbacks.
                    dialog.dismissAllowingStateLoss()
                }
            }
        }

        override fun onError(code: Int, throwable: Throwable) {
            dialog.handler.post {
                Logger.instance.debug(TAG, "downloading status: $gameId failed $code $throwable")
                // Other downloads keep running; the neutral button shown by state 1 cancels the
                // dialog, which stops them.
                dialog.switchState(1)
                dialog.listener?.onFailure(throwable)
            }
        }
    }
}
