/*
 * Renders one row of the competition end ranking: title, nickname, strength, avatar, gender icon,
 * champion marker and the friend-request controls. The caller sets the fields before bind, and the
 * lateinit strings must all be set by then. On each bind, clicks on three buttons are subscribed
 * into a shared CompositeDisposable, which unbind clears. The views are then filled in from the
 * fields. Last, the friend controls and background are chosen by self and by status, which is
 * matched against FriendState ordinals. In the "other invited me" state, a staged animation can
 * run before the final visibilities, which are set at once.
 */
package com.iqiyi.cola.competitionroom.view

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.github.florent37.kotlin.pleaseanimate.please
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.util2.BezInterpolator
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
abstract class CompetitionRankModel : EpoxyModelWithHolder<CompetitionRankHolder>() {
    lateinit var title: String//排名
    lateinit var avatar: String//头像
    var male = true
    lateinit var nickname: String//昵称
    lateinit var force: String//实力
    var champion: Boolean = false//全场第一
    var self = false//是否是自己
    var animate = false//是否是被动加好友
    /**
     * Compared with FriendState ordinals, so 0 to 3 follow the enum order. Any other value matches
     * no branch and leaves the friend controls as an earlier bind set them.
     */
    var status = 0 //好友状态 0=非好友且未添加 1=非好友已添加，2=已对方添加 3=已添加为好友
    var addFriendLoading = false //添加好友loading
    var agreeLoading = false//同意添加好友loading
    var onItemClick: (() -> Unit)? = null
    var onDisagreeClick: (() -> Unit)? = null
    var onAddFriendClick: (() -> Unit)? = null

    /**
     * The order of the constants is what gives status its meaning, so reordering them changes
     * which layout each status value shows.
     */
    enum class FriendState {
        NOT_FRIEND_AND_NO_INVITE, /**非好友，未添加**/
        NOT_FRIEND_AND_MY_INVITE, /**非好友，单方添加（我添加）**/
        NOT_FRIEND_AND_OTHER_INVITE,/**非好友，已对方添加（对方添加）**/
        IS_FRIEND/**是好友**/
    }

    /**
     * Filled on each bind and cleared on unbind. clear() disposes the subscriptions but keeps the
     * container usable for the next bind.
     */
    private val disposables = CompositeDisposable()

    /**
     * Clearing here stops clicks on a recycled holder from reaching this model's callbacks.
     */
    override fun unbind(holder: CompetitionRankHolder) {
        super.unbind(holder)
        disposables.clear()
    }

    override fun bind(holder: CompetitionRankHolder) {
        super.bind(holder)
        // throttleFirst lets the first tap through and drops further taps for one second. For
        // example, taps at 0 ms, 400 ms and 1200 ms fire at 0 and 1200. Taps on the agree button
        // invoke onItemClick.
        RxView.clicks(holder.btAgreeView).throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    onItemClick?.invoke()
                }).addTo(disposables)

        RxView.clicks(holder.btDisagreeView).throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    onDisagreeClick?.invoke()
                }).addTo(disposables)

        RxView.clicks(holder.addFriendView).throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    onAddFriendClick?.invoke()
                }).addTo(disposables)

        // The title is hidden for the champion, whose row shows championView instead, and it is
        // hidden when the title is empty.
        holder.titleView.visibility = if (!TextUtils.isEmpty(title) && !champion) View.VISIBLE else View.GONE
        holder.titleView.text = title
        // The font is read from assets again on every bind.
        holder.titleView.typeface = Typeface.createFromAsset(holder.itemView.context?.assets, "fonts/DIN-Bold.otf")

        holder.contentView.visibility = if (TextUtils.isEmpty(nickname)) View.GONE else View.VISIBLE
        holder.contentView.text = nickname
        // The status and self branches below set this visibility again, so an empty force only
        // stays hidden when status is out of range.
        holder.userForceView.visibility = if (TextUtils.isEmpty(force)) View.GONE else View.VISIBLE
        holder.userForceView.text = force
        holder.userForceView.typeface =
                Typeface.createFromAsset(holder.itemView.context?.assets, "fonts/DIN-Bold.otf")

        holder.championView.visibility = if (champion) View.VISIBLE else View.GONE

        holder.progressAddFriendView.visibility = if (addFriendLoading) View.VISIBLE else View.GONE
        holder.progressAgreeView.visibility = if (agreeLoading) View.VISIBLE else View.GONE

        // The row itself takes no taps; only the buttons react.
        holder.itemView.isClickable = false

        // The default icon shows while the avatar loads and stays if loading fails.
        GlideApp.with(holder.itemView.context).load(avatar)
                .placeholder(R.drawable.default_icon)
                .error(R.drawable.default_icon)
                .into(holder.avatarView)

        // The male icon serves as both placeholder and error image for the gender view.
        GlideApp.with(holder.itemView.context)
            .load(if (male) R.drawable.ic_user_gender_male else R.drawable.ic_user_gender_female)
            .placeholder(R.drawable.ic_user_gender_male)
            .error(R.drawable.ic_user_gender_male)
            .into(holder.sexView)


        // Friend controls appear only for other players. Your own row gets no buttons and a
        // distinct background.
        if (!self) {
            when (status) {
                // No relation yet: offer the add-friend button and keep strength visible on a
                // transparent background (alpha 00).
                FriendState.NOT_FRIEND_AND_NO_INVITE.ordinal -> {
                    holder.addFriendView.visibility = View.VISIBLE
                    holder.btAgreeView.visibility = View.GONE
                    holder.btDisagreeView.visibility = View.GONE
                    holder.ivUserForceView.visibility = View.VISIBLE
                    holder.userForceView.visibility = View.VISIBLE
                    holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"))
                }
                FriendState.NOT_FRIEND_AND_OTHER_INVITE.ordinal -> {
                    // The animation runs only when the model is flagged for it and no agree
                    // request is in flight. Without the agreeLoading check, it would replay on
                    // every rebind during loading.
                    if (!agreeLoading && animate) {
                        // Hide the item and the buttons at once, fade the item back in, then swap the text and bring the buttons back
                        please(0L) {
                            animate(holder.itemView) toBe {
                                alpha(0f)
                            }
                            animate(holder.contentView) toBe {
                                alpha(1f)
                            }
                            animate(holder.btAgreeView) toBe {
                                invisible()
                                toRightOf(holder.btDisagreeView, 8f)
                            }
                            animate(holder.btDisagreeView) toBe {
                                invisible()
                                rightOfItsParent()
                            }
                        }
                            .thenCouldYou(300L, BezInterpolator.getInstance().defaultInterpolator) {
                                animate(holder.itemView) toBe {
                                    alpha(1f)
                                }
                                animate(holder.contentView) toBe {
                                    alpha(0f)
                                }
                            }
                            .thenCouldYou(400L, BezInterpolator.getInstance().defaultInterpolator) {
                                animate(holder.contentView) toBe {
                                    alpha(0f)
                                    holder.contentView.text = "相加您为好友"
                                }
                                animate(holder.contentView) toBe {
                                    alpha(1f)
                                }
                                animate(holder.btAgreeView) toBe {
                                    visible()
                                    toRightOf(holder.btDisagreeView, 8f)
                                }
                                animate(holder.btDisagreeView) toBe {
                                    visible()
                                    toRightOf(holder.contentView)
                                }
                            }
                            .thenCouldYou(200L)
                            .start()
                    }

                    // These assignments run on every bind in this state, whether or not the
                    // animation was started, and give the final layout: agree and disagree
                    // buttons, no strength, tinted background.
                    holder.addFriendView.visibility = View.GONE
                    holder.btAgreeView.visibility = View.VISIBLE
                    holder.btDisagreeView.visibility = View.VISIBLE
                    holder.ivUserForceView.visibility = View.GONE
                    holder.userForceView.visibility = View.GONE
                    holder.itemView.setBackgroundColor(Color.parseColor("#ECF1FF"))
                }
                FriendState.NOT_FRIEND_AND_MY_INVITE.ordinal, FriendState.IS_FRIEND.ordinal -> {
                    holder.addFriendView.visibility = View.GONE
                    holder.btAgreeView.visibility = View.GONE
                    holder.btDisagreeView.visibility = View.GONE
                    holder.ivUserForceView.visibility = View.VISIBLE
                    holder.userForceView.visibility = View.VISIBLE
                    holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"))
                }
            }
        } else {
            holder.addFriendView.visibility = View.GONE
            holder.btAgreeView.visibility = View.GONE
            holder.btDisagreeView.visibility = View.GONE
            holder.ivUserForceView.visibility = View.VISIBLE
            holder.userForceView.visibility = View.VISIBLE
            holder.itemView.setBackgroundColor(Color.parseColor("#FFFAE9"))
        }

    }
}
