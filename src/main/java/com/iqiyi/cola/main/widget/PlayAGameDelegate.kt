/*
 * Binds a list item holding several games into a card that lays them out three per row in a flex
 * container. Each bind clears and rebuilds all cells, sizing them from the shorter screen side. It
 * then fills each cell's name, icon, stamina cost and optional tag image, and wires a throttled
 * click. A click must pass a per-cell one-second throttle and a timestamp shared through
 * GameListFragment, then sends a pingback. After that it either checks stamina and starts the game
 * or, for a logged-out user, hands over to PassportFacade. The stamina check and database lookup
 * run on an IO thread, post their UI work back with DensityUtil.runOnUiThread, and drop errors
 * through IgnoreErrorConsumer.
 */
package com.iqiyi.cola.main.widget

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.flexbox.FlexboxLayout
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseActivity
import com.iqiyi.cola.base.BaseRecyclerAdapter
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.main.GameListFragment
import com.iqiyi.cola.main.MainTabTitleView
import com.iqiyi.cola.main.PhysicalInsufficientDialog
import com.iqiyi.cola.main.data.PlayAGameData
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util.ScreenUtils
import com.iqiyi.cola.util.ToastUtils
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import me.drakeet.multitype.ItemViewBinder
import java.util.concurrent.TimeUnit

class PlayAGameDelegate : ItemViewBinder<PlayAGameData, PlayAGameDelegate.PlayAGameViewHolder>() {
    override fun onBindViewHolder(holder: PlayAGameViewHolder, item: PlayAGameData) {
        holder.bind(item)
    }

    /**
     * Inflated with attachToRoot false because the RecyclerView attaches the item view itself.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PlayAGameViewHolder {
        val view = inflater.inflate(R.layout.card_play_a_game, parent, false)
        return PlayAGameViewHolder(view)
    }

    inner class PlayAGameViewHolder(itemView: View) : BaseRecyclerAdapter.BaseViewHolder<PlayAGameData>(itemView) {

        /**
         * Cells are inflated anew on every bind, so nothing from a previous item's cells survives
         * recycling.
         */
        override fun bind(playAGameData: PlayAGameData) {
            val container = itemView.findViewById<FlexboxLayout>(R.id.container)
            // A recycled holder still contains the previous item's cells; without clearing, cells
            // would pile up on each rebind.
            container.removeAllViews()

            val inflater = LayoutInflater.from(itemView.context)

            var width = ScreenUtils.getScreenWidth(itemView.context)
            var height = ScreenUtils.getScreenHeight(itemView.context)

            // Takes the shorter side so cell size stays the same in either orientation; for
            // example, a 1920x1080 landscape screen still yields width 1080.
            width = if (height <= width) height else width
            val margin = DensityUtils.dp2px(itemView.context, 24f)
            // Three cells per row, each with a 234:280 width to height ratio
            val cellWidth = (width - margin) / 3f

            // Example: width 1080 and a margin of 72 px give cellWidth (1080 - 72) / 3 = 336 and
            // cellHeight 280 * 336 / 234 ≈ 402.05, truncated to 402 px below.
            val cellHeight = 280f * cellWidth / 234f

            for ((i, detail) in playAGameData.gameDetails.withIndex()) {
                val cell = inflater.inflate(R.layout.card_play_a_game_cell, container, false)
                container.addView(cell)
                // The cast holds because the cell was inflated with the FlexboxLayout as parent,
                // which gives it FlexboxLayout.LayoutParams.
                val lp = cell.layoutParams as FlexboxLayout.LayoutParams
                lp.width = cellWidth.toInt()
                lp.height = cellHeight.toInt()
                cell.layoutParams = lp
                val nameTV = cell.findViewById<TextView>(R.id.nameTV)
                nameTV.text = detail.gameName
                val iconIV = cell.findViewById<ImageView>(R.id.iconIV)
                GlideApp.with(iconIV)
                        .load(detail.gameMinIcon)
                        .placeholder(R.drawable.bitmap_small)
                        .error(R.drawable.bitmap_small)
                        .into(iconIV)
                val spTV = cell.findViewById<TextView>(R.id.spTV)
                // Shows the stamina cost with an "x" prefix, so requiredSp 5 displays as "x5".
                spTV.text = "x" + detail.requiredSp.toString()
                val type = Typeface.createFromAsset(itemView.context.assets, "fonts/DIN-Medium.otf")
                val sp = cell.findViewById<TextView>(R.id.spTV)
                sp.typeface = type

                val tagIV = cell.findViewById<ImageView>(R.id.tagIV)
                // The tag image is loaded only when a tag value is present; otherwise the freshly
                // inflated tagIV keeps its layout default.
                if (!TextUtils.isEmpty(detail.tag)) {
                    GlideApp.with(itemView.context)
                            .load(detail.tag)
                            .error(R.drawable.tag_often)
                            .placeholder(R.drawable.tag_often)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(tagIV)
                }

                // throttleFirst keeps only the first click per cell in each one-second window. The
                // check below adds a second guard through a timestamp shared via GameListFragment,
                // so a tap on any other card within 1000 ms is also ignored.
                RxView.clicks(cell)
                        .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribeBy(onNext = {
                            if (System.currentTimeMillis() - GameListFragment.getLastUpdateTime() > 1000L) {
                                GameListFragment.setLastUpdateTime(System.currentTimeMillis())
                                // rseat is the 1-based cell position, so the first cell reports
                                // "1"; the block name carries the item's gameModuleDeliver.
                                PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(
                                        type = "20",
                                        map = mapOf(
                                                "rpage" to "colaindex",
                                                "block" to "colaindex_${playAGameData.gameModuleDeliver}",
                                                "position" to "0",
                                                "rseat" to "" + (i + 1),
                                                "" to detail.gameId.toString())))

                                if (PassportFacade.isLoggedIn()) {
                                    // Single.just(1) only serves to move the database lookup and
                                    // stamina read onto an IO thread; the emitted value is unused.
                                    Single.just(1).subscribeOn(Schedulers.io())
                                            .subscribe(Consumer<Int> {
                                                val assetDetail = GameMetaDatabase.getInstance(itemView.context).gameDetailDao.findById(detail.gameId)
                                                val mainTabTitleView = MainTabTitleView.physicalItem

                                                // When no title view is available, stamina defaults
                                                // to 100, so games costing up to 100 still pass the
                                                // check below.
                                                val stamina = mainTabTitleView?.staminaPoints ?: 100

                                                if (detail.requiredSp > stamina) {
                                                    DensityUtil.runOnUiThread(this@PlayAGameViewHolder) {
                                                        // Requires the item's context to be an
                                                        // AppCompatActivity, since the dialog needs its
                                                        // support fragment manager.
                                                        val activity = itemView.context as AppCompatActivity
                                                        PhysicalInsufficientDialog.show(activity.supportFragmentManager)
                                                    }

                                                } else {
                                                    DensityUtil.runOnUiThread(this@PlayAGameViewHolder) {
                                                        fun startGame(gameDetail: GameDetail) {
                                                            DensityUtil.runOnUiThread(this@PlayAGameViewHolder) {
                                                                val context = itemView.context
                                                                if (context != null) {
                                                                    var intent = Intent()
                                                                    intent.putExtra("gameDetail", gameDetail)
                                                                    // The game screen is reached through this URI
                                                                    // carrying gameId and source=1, with the full
                                                                    // GameDetail passed as an extra.
                                                                    intent.data = Uri.parse("cola://com.iqiyi.cola/game?gameId=${gameDetail.gameId}&source=1")
                                                                    context.startActivity(intent)
                                                                }
                                                            }
                                                        }
                                                        try {
                                                            // assetDetail is null when the local database has no
                                                            // row for this gameId; the resulting exception is
                                                            // caught and a toast shown instead of starting the
                                                            // game, which needs the context to be a
                                                            // BaseActivity.
                                                            startGame(assetDetail!!)
                                                        } catch (e: Exception) {
                                                            ToastUtils.show(itemView.context as BaseActivity, "")
                                                        }
                                                    }
                                                }
                                            }, IgnoreErrorConsumer)
                                } else {
                                    // Logged-out clicks never start the game; they report a
                                    // passport pingback and then call
                                    // PassportFacade.initWithContext.
                                    PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(
                                            type = "20",
                                            map = mapOf(
                                                    "rpage" to "colaunlog",
                                                    "block" to "colaunlog_passport",
                                                    "position" to "0",
                                                    "rseat" to "indexgame")))
                                    PassportFacade.initWithContext(itemView.context)
                                }
                            }

                        })
            }
        }
    }

}
