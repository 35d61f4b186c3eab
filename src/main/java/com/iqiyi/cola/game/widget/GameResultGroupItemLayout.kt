/*
 * Renders one player's row on a game result screen and lets the viewer send or accept a friend
 * request from it. The constructor inflates the layout and caches child views through bindViews,
 * which also wires the friend button's click handler. showGameResult fills the row from a
 * FourGameResult and stores that result and its friendStatus in fields. Those fields later decide
 * which request the click handler sends and for which user, so showGameResult should run before
 * the button can be tapped. Responses arrive asynchronously, and they restore button images only
 * while the view is still attached to a window.
 */
package com.iqiyi.cola.game.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.JsonElement
import com.hyphenate.easeui.EaseUI
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.api.model.AcceptFriend
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.game.model.FourGameResult
import com.iqiyi.view.ImageCircleView
import com.qualafen.crashreporter.utils.NetworkUtils
import io.reactivex.functions.Consumer

class GameResultGroupItemLayout : RelativeLayout {
    private var numText: TextView? = null
    private var iconView: ImageCircleView? = null
    private var nameText: TextView? = null
    private var allRankText: TextView? = null
    private var medalNameText: TextView? = null
    private var starNumText: TextView? = null
    private var goldNumText: TextView? = null
    private var goldIcon: ImageView? = null
    private var friendButton: ImageView? = null
    private var loadingBar: ProgressBar? = null
    private var badgeIcon: ImageView? = null
    private var firstIcon: ImageView? = null
    private var starWinIcon: ImageView? = null
    /**
     * Friend action chosen by the click handler: 0 sends a request and 2 accepts one. Any other
     * value makes a tap do nothing beyond the network check. It is copied from friendStatus only
     * for losing rows; winner rows keep the previous value but hide the button.
     */
    private var resultType: Int = 0
    /**
     * Last result passed to showGameResult. The click handler reads the target user's colaId from
     * it and falls back to an empty id while it is still null.
     */
    private var fourGameResult: FourGameResult? = null
    private var backgroundView: View? = null

    /**
     * Delegates with defStyleAttr 0, so both inflation paths run bindViews exactly once.
     */
    constructor(context: Context?, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        bindViews(context)
    }

    /**
     * Inflates game_result_group_item with this layout as its parent, so the child ids below
     * resolve inside this row. Each call adds a fresh copy of the children and rebinds the fields
     * to the first match.
     */
    fun bindViews(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.game_result_group_item, this)

        backgroundView = findViewById(R.id.background)
        firstIcon = findViewById(R.id.first)
        numText = findViewById(R.id.num)
        iconView = findViewById(R.id.icon)
        nameText = findViewById(R.id.name)
        allRankText = findViewById(R.id.all_rank)
        badgeIcon = findViewById(R.id.badge_icon)
        starWinIcon = findViewById(R.id.star_win)
        starNumText = findViewById(R.id.star_num)
        medalNameText = findViewById(R.id.medal_name)
        friendButton = findViewById(R.id.friend)
        goldNumText = findViewById(R.id.gold_num)
        goldIcon = findViewById(R.id.gold_icon)

        loadingBar = findViewById(R.id.loading)
        friendButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The connectivity check runs before any button state changes. Offline taps only
                // show the no_net toast and leave the button enabled.
                if (NetworkUtils.isNetworkAvailable(this@GameResultGroupItemLayout.context)) {
                    // 0: send a friend request, 2: accept a pending request
                    when (resultType) {
                        0 -> {
                            // Disabling the button and swapping in the pressed image before the
                            // request starts blocks repeated taps from sending duplicate requests
                            // while the spinner is visible.
                            friendButton?.isEnabled = false
                            GlideApp.with(context!!)
                                    .load(R.drawable.jieusan_btn_jiahaoyou_back)
                                    .placeholder(R.drawable.jieusan_btn_jiahaoyou_back)
                                    .into(friendButton!!)
                            loadingBar?.visibility = View.VISIBLE
                            // Adds the friend with the current room category from EaseUI. Success
                            // and error are handled by the two consumers below, and no scheduler
                            // is set here, so they run on whatever thread the returned stream
                            // delivers on.
                            ChatService.getInstance().addFriend(fourGameResult?.user?.colaId?: "",
                                    EaseUI.getInstance().getRoomCategory())
                                    .subscribe(object : Consumer<JsonElement> {
                                        override fun accept(response: JsonElement?) {
                                            Toast.makeText(this@GameResultGroupItemLayout.context, "好友申请已发送", Toast.LENGTH_LONG).show()

                                            // The request can finish after the row is detached,
                                            // for example when the result screen closes. The
                                            // button and spinner are only touched while attached,
                                            // but the toast is shown either way.
                                            if (isAttachedToWindow == true) {
                                                loadingBar?.visibility = View.GONE
                                                // After a request is sent, the button stays disabled
                                                // and shows the awaiting-reply image, which matches
                                                // the friendStatus 1 look from showGameResult.
                                                GlideApp.with(context!!)
                                                        .load(R.drawable.jieusan_btn_daihuifu)
                                                        .placeholder(R.drawable.jieusan_btn_daihuifu)
                                                        .into(friendButton!!)
                                            }
                                        }
                                    }, object : Consumer<Throwable> {
                                override fun accept(error: Throwable?) {
                                    Toast.makeText(this@GameResultGroupItemLayout.context, error?.message, Toast.LENGTH_LONG).show()

                                    // On failure, the enabled add-friend image is restored so the
                                    // user can retry with resultType still 0.
                                    if (isAttachedToWindow == true) {
                                        friendButton?.isEnabled = true
                                        GlideApp.with(context!!)
                                                .load(R.drawable.jieusan_btn_jiahaoyou)
                                                .placeholder(R.drawable.jieusan_btn_jiahaoyou)
                                                .into(friendButton!!)
                                        loadingBar?.visibility = View.GONE
                                    }
                                }

                            })

                        }
                        2 -> {
                            // Accept path: like the add path, it disables the button and shows the
                            // pressed accept image while the request is in flight.
                            friendButton?.isEnabled = false
                            GlideApp.with(context!!)
                                    .load(R.drawable.jieusan_btn_jtongyi_back)
                                    .placeholder(R.drawable.jieusan_btn_jtongyi_back)
                                    .into(friendButton!!)
                            loadingBar?.visibility = View.VISIBLE
                            ChatService.getInstance().acceptFriend(fourGameResult?.user?.colaId?: "")
                                    .subscribe(object : Consumer<AcceptFriend> {
                                        override fun accept(response: AcceptFriend?) {
                                            // A successful accept removes the button, so no
                                            // further action is possible from this row.
                                            friendButton?.visibility = View.GONE
                                            loadingBar?.visibility = View.GONE
                                        }
                                    }, object : Consumer<Throwable> {
                                        override fun accept(error: Throwable?) {
                                            Toast.makeText(this@GameResultGroupItemLayout.context, error?.message, Toast.LENGTH_LONG).show()

                                            // On failure, the button is re-enabled with the accept
                                            // image and made visible again so the accept can be
                                            // retried.
                                            if (isAttachedToWindow == true) {
                                                friendButton?.isEnabled = true
                                                GlideApp.with(context!!)
                                                        .load(R.drawable.jieusan_btn_jtongyi)
                                                        .placeholder(R.drawable.jieusan_btn_jtongyi)
                                                        .into(friendButton!!)
                                                loadingBar?.visibility = View.GONE
                                                friendButton?.visibility = View.VISIBLE
                                            }

                                        }
                                    })
                        }
                    }

                } else {
                    Toast.makeText(this@GameResultGroupItemLayout.context,
                            this@GameResultGroupItemLayout.context.getString(R.string.no_net), Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Fills every child view from one result and picks a winner or loser style. For winners it
     * shows gold and hides the friend button. For losers it shows the friend button in a state
     * chosen by friendStatus.
     */
    fun showGameResult(fourGameResult: FourGameResult, isWinner: Boolean) {
        this.fourGameResult = fourGameResult
        // Winner rows get the yellow background and other rows get the blue one. The avatar border
        // below follows the same split.
        backgroundView?.setBackgroundResource(if (isWinner) R.drawable.jiesuan_bg_yellow else R.drawable.jiesuan_bg_blue)

        // The first-place icon is shown only for rank 1. The rank number itself is always written
        // to numText.
        if (fourGameResult?.fourGameResultItem?.rank == 1) {
            firstIcon?.visibility = View.VISIBLE
        } else {
            firstIcon?.visibility = View.GONE
        }
        numText?.text = fourGameResult.fourGameResultItem.rank.toString()

        GlideApp.with(context).load(fourGameResult?.user?.userIcon)
                .into(iconView!!)

        GlideApp.with(context).load(fourGameResult?.fourGameResultItem?.levelInfo?.gameLevelIcon)
                .into(badgeIcon!!)

        iconView?.setBorderColor(if (isWinner == true) Color.parseColor("#fd5d73") else Color.parseColor("#5fdbfd"))
        nameText?.text = fourGameResult?.user?.nickName

        // An absent rank gives a null string, and the check also treats an empty string and the
        // literal text "null" as missing, hiding the label in each case.
        var allRank = fourGameResult?.fourGameResultItem?.globalRank?.toString()
        if (allRank.isNullOrEmpty() == true || allRank == "null") {
            allRankText?.visibility = View.GONE
        } else {
            allRankText?.visibility = View.VISIBLE
            allRankText?.text = allRank.toString()
        }

        medalNameText?.text = fourGameResult?.fourGameResultItem?.levelInfo?.gameLevelName.toString()

        // A missing levelInfo or incrStar counts as 0. For example, 3 shows "+3 " in the gain
        // color with the gold star, -2 shows "-2 " and 0 shows " 0 ", both in the other color with
        // the grey star.
        var starNum = fourGameResult?.fourGameResultItem?.levelInfo?.incrStar?: 0
        if (starNum > 0) {
            starNumText?.setTextColor(Color.parseColor("#ffa200"))
            starNumText?.text = "+${starNum} "

            if (starWinIcon != null) {
                GlideApp.with(starWinIcon!!)
                        .load(R.drawable.sfp_star1)
                        .placeholder(R.drawable.sfp_star1)
                        .into(starWinIcon!!)
            }

        } else if(starNum < 0) {
            starNumText?.setTextColor(Color.parseColor("#0076ec"))
            starNumText?.text = "${starNum} "

            if (starWinIcon != null) {
                GlideApp.with(starWinIcon!!)
                        .load(R.drawable.game_settlement_starg3)
                        .placeholder(R.drawable.game_settlement_starg3)
                        .into(starWinIcon!!)
            }

        } else {
            starNumText?.setTextColor(Color.parseColor("#0076ec"))
            starNumText?.text = " ${starNum} "

            if (starWinIcon != null) {
                GlideApp.with(starWinIcon!!)
                        .load(R.drawable.game_settlement_starg3)
                        .placeholder(R.drawable.game_settlement_starg3)
                        .into(starWinIcon!!)
            }

        }

        // Winners get the coin icon and amount instead of a friend button.
        if (isWinner) {
            friendButton?.visibility = View.GONE
            goldIcon?.visibility = View.VISIBLE
            goldNumText?.visibility = View.VISIBLE


            GlideApp.with(context)
                    .load(R.drawable.home_icon_jinbi)
                    .into(goldIcon!!)

            if (goldNumText != null) {
                // totalCoinPlus is force-unwrapped, so a winner result without goldCoinInfo or
                // totalCoinPlus throws a NullPointerException here. The trailing space separates
                // the number from the coin icon.
                goldNumText?.text = "${fourGameResult?.fourGameResultItem?.goldCoinInfo?.totalCoinPlus!!} "
            }

        } else {
            goldIcon?.visibility = View.GONE
            goldNumText?.visibility = View.GONE

            friendButton?.visibility = View.VISIBLE

            // Stored before the button images are chosen, so a later tap runs the action that
            // matches what is drawn.
            resultType = fourGameResult.friendStatus

            // The friend status is drawn as follows: 0 shows the enabled add button, 1 shows a
            // disabled awaiting-reply button, 2 shows the enabled accept button, and 3 hides the
            // button. Other values leave it visible with whatever image and enabled state it
            // already had.
            when (fourGameResult?.friendStatus) {
                0 -> {
                    friendButton?.isEnabled = true
                    GlideApp.with(context)
                            .load(R.drawable.jieusan_btn_jiahaoyou)
                            .into(friendButton!!)
                }

                1 -> {
                    friendButton?.isEnabled = false
                    GlideApp.with(context)
                            .load(R.drawable.jieusan_btn_daihuifu)
                            .into(friendButton!!)
                }

                2 -> {
                    friendButton?.isEnabled = true
                    GlideApp.with(context)
                            .load(R.drawable.jieusan_btn_jtongyi)
                            .into(friendButton!!)
                }
                3 -> {
                    friendButton?.visibility = View.GONE
                }
            }
        }


    }
}
