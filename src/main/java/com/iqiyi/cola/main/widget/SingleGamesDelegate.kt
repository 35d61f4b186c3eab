/*
 * Shows a horizontally paged strip of games inside one list card, two games per page, and starts a
 * game when a cell is tapped. SingleGamesHolder.bind splits the game list into arrays and hands
 * them to GameCellDelegate, whose holder inflates one cell per game. A tap is throttled and gated,
 * then recorded as a pingback. For a logged-in user it looks the game up in GameMetaDatabase off
 * the main thread and checks stamina before launching; for a logged-out user it sends a different
 * pingback and calls PassportFacade.initWithContext.
 */
package com.iqiyi.cola.main.widget

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.PagerSnapHelper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseActivity
import com.iqiyi.cola.base.BaseRecyclerAdapter.BaseViewHolder
import com.iqiyi.cola.game.api.model.GameDetail
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.main.GameListFragment
import com.iqiyi.cola.main.MainTabTitleView
import com.iqiyi.cola.main.PhysicalInsufficientDialog
import com.iqiyi.cola.main.data.SingleGamesData
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.cola.util.ToastUtils
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import java.util.concurrent.TimeUnit

class SingleGamesDelegate : ItemViewBinder<SingleGamesData, SingleGamesDelegate.SingleGamesHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SingleGamesHolder {
        val root = inflater.inflate(R.layout.card_single_games, parent, false)
        val holder = SingleGamesHolder(root)
        // The snap helper is attached once per created holder rather than in bind. Rebinding then
        // only replaces the layout manager and adapter of a RecyclerView that already snaps one
        // page at a time.
        PagerSnapHelper().attachToRecyclerView(root.findViewById<RecyclerView>(R.id.rv))
        return holder
    }

    override fun onBindViewHolder(holder: SingleGamesHolder, item: SingleGamesData) {
        holder.bind(item)
    }

    class SingleGamesHolder(itemView: View) : BaseViewHolder<SingleGamesData>(itemView) {

        /**
         * Set at the start of every bind, before the inner adapter exists. The inner cells' click
         * handlers read it at tap time for the block name and rseat, so they see the latest
         * binding.
         */
        private lateinit var singleGamesData: SingleGamesData

        override fun bind(singleGamesData: SingleGamesData) {
            this.singleGamesData = singleGamesData
            val rv = itemView.findViewById<RecyclerView>(R.id.rv)
            rv.layoutManager = LinearLayoutManager(rv.context, LinearLayoutManager.HORIZONTAL, false)
            val adapter = MultiTypeAdapter()
            adapter.register(Array<GameDetail>::class.java, GameCellDelegate())

            val items = Items()

            // Each horizontal page shows two games.
            singleGamesData.gameDetails.chunked(2)
                    .forEach { items.add(it.toTypedArray()) }

            // With five games the pages are [g1,g2], [g3,g4] and [g5], so the last page holds a
            // single cell. An empty game list yields no pages.
            adapter.setItems(items)

            rv.adapter = adapter
        }

        inner class GameCellDelegate : ItemViewBinder<Array<GameDetail>, GameCellDelegate.GameCellHolder>() {

            override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): GameCellHolder {
                val root = LinearLayout(parent.context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                return GameCellHolder(root)
            }

            override fun onBindViewHolder(holder: GameCellHolder, item: Array<GameDetail>) {
                holder.bind(item)
            }

            inner class GameCellHolder(itemView: View) : BaseViewHolder<Array<GameDetail>>(itemView) {

                override fun bind(gameDetails: Array<GameDetail>) {
                    (itemView as LinearLayout).removeAllViews()
                    // The removeAllViews above keeps a recycled row from appending to the previous
                    // page's cells. Each game then gets its own inflated cell, attached to the row
                    // before it is filled.
                    gameDetails.forEach { detail ->
                        val item = LayoutInflater.from(itemView.context).inflate(R.layout.card_single_games_cell, itemView as LinearLayout, false)
                        (itemView as LinearLayout).addView(item)
                        // The placeholder and the error drawable are both home_bitmap, so a cell
                        // shows it while the icon loads and also when the load fails.
                        GlideApp.with(item.context)
                                .load("${detail.gameMiddleIcon}")
                                .placeholder(R.drawable.home_bitmap)
                                .error(R.drawable.home_bitmap)
                                .into(item.findViewById(R.id.iconIV) as ImageView)

                        item.findViewById<TextView>(R.id.nameTV)!!.text = detail.gameName
                        // The stamina cost gets an x prefix: requiredSp 5 displays as x5.
                        item.findViewById<TextView>(R.id.spTV)!!.text = "x${detail.requiredSp}"
                        val spTypeface = Typeface.createFromAsset(
                                item.context.assets,
                                "fonts/DIN-Medium.otf"
                        )
                        item.findViewById<TextView>(R.id.spTV)!!.setTypeface(spTypeface)

                        val tagIV = item.findViewById<ImageView>(R.id.tagIV)

                        // The tag image is requested only when detail.tag is non-empty. tag_often
                        // shows while it loads or if the load fails, and ALL caches it on disk.
                        if (!TextUtils.isEmpty(detail.tag)) {
                            GlideApp.with(item.context)
                                    .load(detail.tag)
                                    .error(R.drawable.tag_often)
                                    .placeholder(R.drawable.tag_often)
                                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                                    .into(tagIV)
                        }


                        // throttleFirst forwards the first click of each one-second window, timed
                        // on the main-thread scheduler.
                        RxView.clicks(item)
                                .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                .subscribeBy(onNext = {
                                    // Ignore clicks that come within a second of the last handled one.
                                    if (System.currentTimeMillis() - GameListFragment.getLastUpdateTime() > 1000) {
                                        // The timestamp lives in GameListFragment, so this
                                        // one-second gate is shared with every other caller of
                                        // those accessors. For example, a tap 800 ms after another
                                        // gated tap is ignored.
                                        GameListFragment.setLastUpdateTime(System.currentTimeMillis())
                                        // rseat is the 1-based index of this game in the card's
                                        // whole list, not within its page, so the third game
                                        // reports "3".
                                        PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(
                                                type = "20",
                                                map = mapOf("rpage" to "colaindex", "block" to "colaindex_${singleGamesData.gameModuleDeliver}", "position" to "0", "rseat" to "${singleGamesData.gameDetails.indexOf(detail) + 1}", "" to "${detail.gameId}")
                                        ))

                                        val isLogin = PassportFacade.isLoggedIn()
                                        if (isLogin) {
                                            // Subscribing on Schedulers.io() runs the database
                                            // lookup below off the main thread. The emitted 1 is
                                            // unused, and an error signalled by the Single goes to
                                            // ErrorIgnorer.
                                            io.reactivex.Single.just(1)
                                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                                    .subscribe({
                                                        // The DAO returns the asset-side GameDetail, which
                                                        // is nullable; the null case is handled at the
                                                        // launch below.
                                                        val gameDetail = GameMetaDatabase.getInstance(item.context).gameDetailDao.findById(detail.gameId)
                                                        // Stamina falls back to 100 when there is no
                                                        // physicalItem or no staminaPoints. Against that
                                                        // fallback, requiredSp 120 shows the
                                                        // insufficient-stamina dialog, while requiredSp 100
                                                        // launches the game.
                                                        val physical = MainTabTitleView.physicalItem?.staminaPoints ?: 100
                                                        if (detail.requiredSp > physical) {
                                                            DensityUtil.runOnUiThread(this) {
                                                                PhysicalInsufficientDialog.show((item.context as AppCompatActivity).supportFragmentManager)
                                                            }
                                                        } else {
                                                            DensityUtil.runOnUiThread(this) {
                                                                // startGame builds an intent with no component, so
                                                                // the system resolves it by its data URI, which
                                                                // carries the game id and source=1. The full game
                                                                // travels as the gameDetail extra.
                                                                val startGame: (com.iqiyi.cola.game.asset.GameDetail) -> Unit = { game ->
                                                                    DensityUtil.runOnUiThread(this) {
                                                                        item.context?.let {
                                                                            val intent = Intent()
                                                                            intent.putExtra("gameDetail", game)
                                                                            intent.data = Uri.parse("cola://com.iqiyi.cola/game?gameId=${game.gameId}&source=1")
                                                                            it.startActivity(intent)
                                                                        }
                                                                    }
                                                                }
                                                                // If the DAO returned null, the !! throws inside the
                                                                // try, and the catch shows a toast instead of
                                                                // launching.
                                                                try {
                                                                    startGame(gameDetail!!)
                                                                } catch (err: Exception) {
                                                                    ToastUtils.showToast(item.context as BaseActivity, "")
                                                                }
                                                            }
                                                        }
                                                    }, ErrorIgnorer.IGNORE_ERROR)

                                        } else {
                                            // A logged-out tap sends a colaunlog pingback without
                                            // game data and calls PassportFacade.initWithContext
                                            // with the cell's context instead of starting a game.
                                            PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(
                                                    type = "20",
                                                    map = mapOf("rpage" to "colaunlog", "block" to "colaunlog_passport", "position" to "0", "rseat" to "indexgame")
                                            ))
                                            PassportFacade.initWithContext(item.context)
                                        }
                                    }
                                })
                    }
                }
            }

        }
    }
}
