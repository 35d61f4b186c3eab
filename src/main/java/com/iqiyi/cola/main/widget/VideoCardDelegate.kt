/*
 * Shows a home-page video card: a frame sized from the screen width, a description, and an
 * optional button that starts the card's game. The delegate's attach and detach callbacks post
 * PlayVideoEvent on EventBus for cards in a playing state, and recycling clears the holder's item
 * so later callbacks post nothing. The holder's bind sets item first, and the lifecycle callbacks
 * then read it. A button tap passes two one-second gates, a login check and a stamina check before
 * it launches the game by deep link, and it reports a pingback once the lookup starts.
 */
package com.iqiyi.cola.main.widget

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.support.v7.app.AppCompatActivity
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseRecyclerAdapter
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.main.GameListFragment
import com.iqiyi.cola.main.MainTabTitleView
import com.iqiyi.cola.main.PhysicalInsufficientDialog
import com.iqiyi.cola.main.event.PlayVideoEvent
import com.iqiyi.cola.main.data.GameCard
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util.ScreenUtils
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import me.drakeet.multitype.ItemViewBinder
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

/**
 * 首页视频卡子条目单元
 */
class VideoCardDelegate : ItemViewBinder<GameCard, VideoCardDelegate.VideoCardViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): VideoCardViewHolder {
        return VideoCardViewHolder(inflater.inflate(R.layout.card_video_item, parent, false))
    }

    override fun onBindViewHolder(holder: VideoCardViewHolder, item: GameCard) {
        holder.bind(item)
    }

    /**
     * Posts when the card is PLAYING or PAUSED, with an extra argument 1; a null item, either
     * after recycling or before bind, posts nothing.
     */
    override fun onViewDetachedFromWindow(holder: VideoCardViewHolder) {
        super.onViewDetachedFromWindow(holder)
        Logger.instance.debug("VideoCard", "DetachedFromWindow vh $holder")
        with(holder.item) {
            if (this != null && (state == GameCard.PlayState.PLAYING || state == GameCard.PlayState.PAUSED)) {
                EventBus.getDefault().post(PlayVideoEvent(holder.itemView, this, 1))
            }
        }
    }

    /**
     * Unlike detach, only PLAYING posts here, and without the extra argument, so a PAUSED card
     * that reattaches sends no event.
     */
    override fun onViewAttachedToWindow(holder: VideoCardViewHolder) {
        super.onViewAttachedToWindow(holder)
        Logger.instance.debug("VideoCard", "AttachedToWindow vh $holder")
        with(holder.item) {
            if (this != null && state == GameCard.PlayState.PLAYING) {
                EventBus.getDefault().post(PlayVideoEvent(holder.itemView, this))
            }
        }
    }

    /**
     * Clearing item here stops the attach and detach callbacks from posting events for a card this
     * holder no longer shows.
     */
    override fun onViewRecycled(holder: VideoCardViewHolder) {
        super.onViewRecycled(holder)
        holder.item = null
        Logger.instance.debug("VideoCard", "Recycled vh $holder")
    }

    /**
     * Not an inner class, so it holds no reference to the delegate; item is public because the
     * delegate's callbacks read and reset it.
     */
    class VideoCardViewHolder(itemView: View) : BaseRecyclerAdapter.BaseViewHolder<GameCard>(itemView) {
        var item: GameCard? = null

        override fun bind(data: GameCard) {
            item = data
            //设置视频帧布局LayoutParams
            val screenWidth = ScreenUtils.getScreenWidth(itemView.context)
            val hMargin = DensityUtils.dp2px(itemView.context, 30f)
            // Worked example: if a 1080 px screen has a 30 dp margin that converts to 90 px, the
            // width is 990. An available card then gets 990 * 9 / 16 = 556.875, truncated to 556;
            // any other card gets 990 * 4 / 3 = 1320.
            val targetWidth = screenWidth - hMargin
            val targetHeight = (if (data.isAvailable()) {
                targetWidth.toFloat() * 9 / 16
            } else {
                targetWidth * 4f / 3f
            }).toInt()
            // Width and height are written into the frame's existing LayoutParams object rather
            // than a new one.
            itemView.findViewById<FrameLayout>(R.id.video_frame)!!.layoutParams.width = targetWidth
            itemView.findViewById<FrameLayout>(R.id.video_frame)!!.layoutParams.height = targetHeight

            bindView(itemView, data)

            //设置描述
            val cardDesc = data.detail.description
            itemView.findViewById<TextView>(R.id.video_desc_text)!!.text = cardDesc

            //启动游戏逻辑
            if (data.detail.gameId == 0)
                // A gameId of 0 hides the button; any other value, including a negative one, shows
                // it and wires the click stream.
                itemView.findViewById<TextView>(R.id.video_action_btn)!!.visibility = View.GONE
            else {
                itemView.findViewById<TextView>(R.id.video_action_btn)!!.visibility = View.VISIBLE
                // throttleFirst drops further taps on this button within one second of the first.
                RxView.clicks(itemView.findViewById<TextView>(R.id.video_action_btn))
                        .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribeBy {
                            // A second gate, shared through GameListFragment. The timestamp is
                            // updated before the login check, so even a tap that only starts login
                            // blocks other taps that check this timestamp for the next second.
                            if (System.currentTimeMillis() - GameListFragment.getLastUpdateTime() > 1000) {
                                GameListFragment.setLastUpdateTime(System.currentTimeMillis())
                                //检查登陆状态
                                if (!PassportFacade.isLoggedIn()) {
                                    // Without login, the tap ends here after
                                    // PassportFacade.initWithContext, and no lookup or pingback
                                    // happens.
                                    PassportFacade.initWithContext(itemView.context)
                                    return@subscribeBy
                                }
                                try {
                                    // The DAO lookup runs on the io scheduler. The result is
                                    // handled on the main thread because it may show a dialog or
                                    // start an activity. Lookup errors reach the error handler,
                                    // which logs them.
                                    Single.just(data.detail.gameId)
                                            .observeOn(Schedulers.io())
                                            .map { GameMetaDatabase.getInstance(itemView.context).gameDetailDao.findById(it)!! }
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({ gameDetail ->
                                                //判断是否体力值不足以启动游戏
                                                val requireSp = gameDetail.requiredSp
                                                // A missing physicalItem or staminaPoints counts as
                                                // 100 stamina. For example, requiredSp 120 then
                                                // shows the dialog, while requiredSp 80 launches the
                                                // game.
                                                val item = MainTabTitleView.physicalItem
                                                var currentSp = item?.staminaPoints
                                                if (currentSp == null) {
                                                    currentSp = 100
                                                }
                                                if (requireSp > currentSp) {
                                                    //展示体力值不足弹窗
                                                    val activity = itemView.context as AppCompatActivity
                                                    activity.supportFragmentManager.let {
                                                        PhysicalInsufficientDialog.show(it)
                                                    }
                                                } else {
                                                    //启动游戏
                                                    val intent = Intent()
                                                    // land is 1 when the game's landscape flag is 0, otherwise 0.
                                                    val uri = Uri.parse("cola://com.iqiyi.cola/game?gameId=${data.detail.gameId}&land=${if (gameDetail.landscape == 0) 1 else 0}")
                                                    // The intent carries only the data URI; no action is
                                                    // set.
                                                    intent.data = uri
                                                    itemView.context.startActivity(intent)
                                                }
                                            }, {
                                                // 出错时记录日志
                                                Logger.instance.errorWithThrowable("VideoCard", "error occur while start game", it)
                                            })
                                    //视频卡片点击展示
                                    reportShow(data)
                                } catch (e: Exception) {
                                    // Only exceptions thrown while the chain is built and
                                    // subscribed land here.
                                    Logger.instance.errorWithThrowable("VideoCard", "error occur while start game", e)
                                }
                            }
                        }


            }
        }

        /**
         * Called right after subscribe returns, so it is sent as soon as the lookup starts, before
         * the game launches or the dialog shows and whichever of them happens.
         */
        private fun reportShow(data: GameCard) {
            PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "20", map =
                    mapOf(Pair("rpage", "colaindex"),
                            Pair("block", "colaindex_show"),
                            Pair("t", "20"),
                            Pair("position", "0"),
                            Pair("rseat", "${data.position}"),
                            Pair("r", "${data.detail.gameId}"))
            ))
        }

    }

    companion object VideoCardCompanion
}
