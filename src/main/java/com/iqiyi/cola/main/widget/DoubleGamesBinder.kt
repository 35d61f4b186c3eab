/*
 * Renders a horizontally paged card of games. The outer binder inflates the card and attaches a
 * PagerSnapHelper to its inner RecyclerView, and the holder splits the item's game list into pages
 * that GameRowBinder draws. Each page is a wrapping column FlexboxLayout that is rebuilt on every
 * bind, with one inflated cell per game showing its icon, name, stamina cost and optional tag. A
 * tap on a cell passes two one-second throttles, one per cell from RxView and one shared through
 * GameListFragment's timestamp, and then sends a pingback. After that it either launches the game
 * from the local metadata database on an IO thread or, when the user is logged out, hands over to
 * PassportFacade.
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
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseActivity
import com.iqiyi.cola.base.BaseRecyclerAdapter
import com.iqiyi.cola.game.api.model.GameDetail
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.main.GameListFragment
import com.iqiyi.cola.main.MainTabTitleView
import com.iqiyi.cola.main.PhysicalInsufficientDialog
import com.iqiyi.cola.main.data.DoubleGamesData
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.util.runSafely
import com.iqiyi.cola.util.show
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import me.drakeet.multitype.Items
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter
import java.util.concurrent.TimeUnit

class DoubleGamesBinder : ItemViewBinder<DoubleGamesData, DoubleGamesBinder.DoubleGamesViewHolder>() {

    override fun onBindViewHolder(holder: DoubleGamesViewHolder, item: DoubleGamesData) {
        bindViewHolder(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DoubleGamesViewHolder {
        return createViewHolder(inflater, parent)
    }


    /**
     * The snap helper is attached here, once per created view, rather than in bind, so rebinding a
     * recycled card never attaches a second helper to the same RecyclerView.
     */
    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): DoubleGamesViewHolder {
        val view = inflater.inflate(R.layout.card_double_games, parent, false)
        val holder = DoubleGamesViewHolder(view)
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(view.findViewById<RecyclerView>(R.id.rv))
        return holder
    }


    protected fun bindViewHolder(holder: DoubleGamesViewHolder, item: DoubleGamesData) {
        holder.bind(item)
    }

    class DoubleGamesViewHolder(itemView: View) : BaseRecyclerAdapter.BaseViewHolder<DoubleGamesData>(itemView) {
        /**
         * Reassigned on every bind, so click handlers created later through the inner binders read
         * the module id and full game list of the item currently bound to this holder.
         */
        private lateinit var doubleGamesData : DoubleGamesData

        override fun bind(doubleGamesData: DoubleGamesData) {
            this.doubleGamesData = doubleGamesData
            itemView.findViewById<RecyclerView>(R.id.rv)!!.apply {
                // A fresh layout manager, adapter and item list are built on each bind, so no page
                // from the previously bound item survives recycling.
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                val adapter = MultiTypeAdapter()
                // The adapter looks binders up by item class, which is why each chunk is turned
                // into an Array<GameDetail> below.
                adapter.register(Array<GameDetail>::class.java, GameRowBinder())
                val gameList = Items()
                // Pages hold at most four games: 10 games give pages of 4, 4 and 2, and an empty
                // list gives no pages at all.
                val subLists = doubleGamesData.gameDetails.chunked(4)
                for (subList in subLists) {
                    gameList.add(subList.toTypedArray())
                }
                adapter.setItems(gameList)
                setAdapter(adapter)
            }

        }

        /**
         * Being an inner class lets every page holder reach the outer holder's doubleGamesData
         * through the implicit outer reference.
         */
        inner class GameRowBinder : ItemViewBinder<Array<GameDetail>, GameRowBinder.GameRowViewHolder>() {

            override fun onBindViewHolder(holder: GameRowViewHolder, item: Array<GameDetail>) {
                bindViewHolder(holder, item)
            }

            override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): GameRowViewHolder {
                return createViewHolder(inflater, parent)
            }


            protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): GameRowViewHolder {
                // The page is built in code. Column direction with wrapping stacks the cells top
                // to bottom and starts a new column when the height runs out, while full parent
                // height and content width make each page exactly as wide as its columns.
                val view = FlexboxLayout(parent.context)
                view.flexDirection = FlexDirection.COLUMN
                view.flexWrap = FlexWrap.WRAP
                view.justifyContent = JustifyContent.SPACE_BETWEEN
                view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                return GameRowViewHolder(view)
            }


            protected fun bindViewHolder(holder: GameRowViewHolder, item: Array<GameDetail>) {
                holder.bind(item)
            }

            inner class GameRowViewHolder(itemView: View) : BaseRecyclerAdapter.BaseViewHolder<Array<GameDetail>>(itemView) {
                /**
                 * Existing cells are removed first because a recycled page holder still holds the
                 * cells it added for its previous page.
                 */
                override fun bind(gameDetails: Array<GameDetail>) {
                    (itemView as FlexboxLayout).removeAllViews()
                    gameDetails.forEach { gameDetail ->
                        val cardView = LayoutInflater.from(itemView.context).inflate(R.layout.card_double_games_cell, itemView as ViewGroup, false)
                        (itemView as FlexboxLayout).addView(cardView)
                        val img = cardView.findViewById<ImageView>(R.id.iconIV)
                        // The home bitmap serves as both placeholder and error image, so a failing
                        // icon load still leaves a picture in place.
                        GlideApp.with(itemView.context).load(gameDetail.gameMiddleIcon.toString())
                                .placeholder(R.drawable.home_bitmap)
                                .error(R.drawable.home_bitmap)
                                .into(img)
                        val text = cardView.findViewById<TextView>(R.id.nameTV)
                        text.text = gameDetail.gameName
                        // Char plus String yields the label, e.g. a requiredSp of 5 shows as "x5".
                        cardView.findViewById<TextView>(R.id.spTV)!!.text = 'x' + gameDetail.requiredSp.toString()
                        val fontFam: Typeface = Typeface.createFromAsset(itemView.context.assets, "fonts/DIN-Medium.otf")
                        cardView.findViewById<TextView>(R.id.spTV)!!.typeface = fontFam

                        val tagIV = cardView.findViewById<ImageView>(R.id.tagIV)
                        // The tag image is loaded only when a tag value is present, and it is
                        // cached on disk with DiskCacheStrategy.ALL.
                        if (!TextUtils.isEmpty(gameDetail.tag)) {
                            GlideApp.with(itemView.context).load(gameDetail.tag).error(R.drawable.tag_often).placeholder(R.drawable.tag_often)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(tagIV)

                        }

                        // Each cell gets its own click subscription; throttleFirst drops further
                        // taps on the same cell within one second, timed on the main-thread
                        // scheduler.
                        RxView.clicks(cardView.findViewById(R.id.placeHolder))
                                .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                .subscribeBy(onNext = {
                                    // Clicks less than a second after the last handled one are ignored
                                    if (System.currentTimeMillis() - GameListFragment.getLastUpdateTime() > 1000) {
                                        // The timestamp is stored before any other work, so a tap
                                        // on any other cell or page during this launch fails the
                                        // check above.
                                        GameListFragment.setLastUpdateTime(System.currentTimeMillis())
                                        // rseat is the game's 1-based position in the full list,
                                        // not in the page: the second game of the second page has
                                        // index 5 and sends rseat 6. indexOf returns the first
                                        // match, so a duplicated game reports its first position.
                                        PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf(
                                                "rpage" to "colaindex",
                                                "block" to "colaindex_${doubleGamesData.gameModuleDeliver}",
                                                "position" to "0",
                                                "rseat" to "${doubleGamesData.gameDetails.indexOf(gameDetail) + 1}",
                                                "" to gameDetail.gameId.toString())))

                                        if (PassportFacade.isLoggedIn()) {
                                            // The emitted value is ignored. The Single only moves
                                            // the database lookup onto the IO scheduler, and any
                                            // error it raises goes to NoOpErrorConsumer, which
                                            // drops it.
                                            Single.just(1)
                                                    .subscribeOn(Schedulers.io())
                                                    .subscribe({
                                                        val gameDetailPo = GameMetaDatabase.getInstance(itemView.context).gameDetailDao.findById(gameDetail.gameId)
                                                        // With no cached stamina item the limit is 100, so a
                                                        // game needing 120 is blocked and one needing 80
                                                        // continues; a cost equal to the stamina is allowed.
                                                        val staminaPoints = MainTabTitleView.physicalItem?.staminaPoints ?: 100
                                                        if (gameDetail.requiredSp > staminaPoints) {
                                                            // This runs on the IO thread, because no observeOn
                                                            // is applied, and it needs the cell's context to be
                                                            // an AppCompatActivity in order to reach its
                                                            // fragment manager.
                                                            this@GameRowViewHolder.runSafely {
                                                                val fragmentManager = (itemView.context as AppCompatActivity).supportFragmentManager
                                                                PhysicalInsufficientDialog.show(fragmentManager)
                                                            }
                                                            // Leaves only the subscribe lambda, so the launch
                                                            // below is skipped.
                                                            return@subscribe
                                                        }

                                                        this@GameRowViewHolder.runSafely {
                                                            // The lambda takes the database entity type from the
                                                            // asset package, not the API model bound to the
                                                            // cell, so the lookup result can be passed in
                                                            // directly.
                                                            val launchGame: (com.iqiyi.cola.game.asset.GameDetail) -> Unit = { gameDetail ->
                                                                this@GameRowViewHolder.runSafely {
                                                                    itemView.context?.run {
                                                                        val intent = Intent()
                                                                        intent.putExtra("gameDetail", gameDetail)
                                                                        // The game is opened through a deep-link URI that
                                                                        // carries the game id and source=1, and the entity
                                                                        // also travels as the "gameDetail" extra.
                                                                        intent.data = Uri.parse("cola://com.iqiyi.cola/game?gameId=${gameDetail.gameId}&source=1")
                                                                        startActivity(intent)
                                                                    }
                                                                }
                                                            }
                                                            // If no row was found for the game id, the !! throws
                                                            // and the catch calls show with the cell's context
                                                            // instead of launching.
                                                            try {
                                                                launchGame(gameDetailPo!!)
                                                            } catch (e: Exception) {
                                                                show(itemView.context, "")
                                                            }
                                                        }
                                                    }, NoOpErrorConsumer)
                                        } else {
                                            // A logged-out tap sends a separate pingback and calls
                                            // PassportFacade.initWithContext with the cell's
                                            // context, without any database lookup or launch.
                                            PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf(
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

    }
}
