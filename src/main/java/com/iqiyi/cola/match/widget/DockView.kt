/*
 * Shows one player's seat card in a match dock. It is a ConstraintLayout that inflates its layout,
 * reads a dock type attribute to pin the name background to the parent's start or end, and is then
 * filled by setUpView. setUpView stores a Skin and has applySkinName load the card background with
 * one rounded top corner. It then loads the name, address and rank images through Glide, moves the
 * rank icon by mode, and writes the user's texts or clears them. Skin bundles drawable and color
 * ids; the companion builds its preset skins from index and mode tables through indexSelector, and
 * DockUser adapts two user models to the fields shown.
 */
package com.iqiyi.cola.match.widget

import android.app.Activity
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.models.RoomInfoUser
import com.iqiyi.cola.models.User
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.android.synthetic.main.layout_vertical_dock.view.*

open class DockView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Set by setUpView and replaced by applySkinName with a copy; it is null until setUpView runs,
    // so applySkinName called earlier loads nothing.
    private var skin: Skin? = null
    // Read from the first styled attribute in initAttributes: 0 pins the name background to the
    // parent start, 1 to the parent end, and any other value leaves the inflated constraints.
    private var dockType = 0

    // Gate for the rank icon move in setUpView: only 0 lets the mode argument move rankIv; any
    // other value keeps its current constraints.
    var mMode = 0

    // Initial value only; init replaces it with the dp_15 dimension in pixels before building the
    // two corner transforms.
    private var cornerRadius = 15

    // Called from initAttributes during construction, so an override runs before the subclass's
    // own property initializers and must not read them.
    protected open fun getLayoutId(): Int {
        return R.layout.layout_vertical_dock
    }

    // Each rounds only one top corner with zero margin; applySkinName uses the left one for mode 0
    // and the right one for mode 1.
    private lateinit var topLeftTransform: RoundedCornersTransformation
    private lateinit var topRightTransform: RoundedCornersTransformation

    init {
        initAttributes(attrs)
        // getDimensionPixelOffset truncates to whole pixels, e.g. 15dp at density 2.75 gives
        // 41.25, so 41.
        cornerRadius = resources.getDimensionPixelOffset(R.dimen.dp_15)
        topLeftTransform = RoundedCornersTransformation(cornerRadius,0,RoundedCornersTransformation.CornerType.TOP_LEFT)
        topRightTransform = RoundedCornersTransformation(cornerRadius,0,RoundedCornersTransformation.CornerType.TOP_RIGHT)

    }

    private fun initAttributes(attrs: AttributeSet?) {
        // Attaching the inflated children to this view is what makes the synthetic views such as
        // nameBgView usable below and in setUpView.
        LayoutInflater.from(context).inflate(getLayoutId(), this)
        // The safe calls skip reading and recycling when no TypedArray comes back, leaving
        // dockType at 0; only index 0 is read, defaulting to 0 when absent.
        context?.obtainStyledAttributes(attrs, ViewIds.StyleableIds.DockView)?.apply {
            dockType = getInt(0, 0)
        }?.recycle()

        //按停靠类型调整名称背景的约束
        when (dockType) {
            // Types 0 and 1 set startToStart and endToEnd to mirrored values; any other type keeps the layout's own
            // constraints.
            0 -> {
                (nameBgView.layoutParams as ConstraintLayout.LayoutParams).apply {
                    // 0 is ConstraintLayout's parent id and -1 means unset, so this anchors the
                    // start edge to the parent and frees the end edge.
                    startToStart = 0
                    endToEnd = -1
                }
            }
            // Mirror case: the end edge is anchored to the parent and the start edge is unset.
            1 -> {
                (nameBgView.layoutParams as ConstraintLayout.LayoutParams).apply {
                    startToStart = -1
                    endToEnd = 0
                }
            }
        }
    }

    // Storing skin before applySkinName matters, because that method copies this.skin; without the
    // assignment it would copy an older skin or nothing, and skinIv would not load. A null user
    // clears every text and the rank icon, and mode picks both the rounded corner and the rank
    // icon side.
    fun setUpView(
        activity: Activity,
        user: DockUser? = null,
        skin: Skin,
        mode: Int = 0
    ) {
        this.skin = skin
        applySkinName(activity, skin.skinBg, mode)
        GlideApp.with(activity)
            .load(skin.nickNameBg)
            .into(nameBgView)
        userWSV.bindSeat(user, skin)
        GlideApp.with(activity)
            .load(skin.addrBg)
            .into(addrBgIv)
        // Rank icon constraints change only while mMode is 0. Modes 0 and 1 set startToStart and endToEnd to the
        // reverse of what dock type 0 sets on the name background.
        if (mMode == 0) {
            // Mode 0 anchors the rank icon's end to the parent end; mode 1 anchors its start to
            // the parent start; other modes leave it. Assigning layoutParams back requests a new
            // layout, so the move also applies to a view that was already laid out.
            when (mode) {
                0 -> {
                    val lp = rankIv.layoutParams as ConstraintLayout.LayoutParams
                    lp.endToEnd = 0
                    lp.startToStart = -1
                    rankIv.layoutParams = lp
                }
                1 -> {
                    val lp = rankIv.layoutParams as ConstraintLayout.LayoutParams
                    lp.endToEnd = -1
                    lp.startToStart = 0
                    rankIv.layoutParams = lp
                }
            }
        }
        // No user: blank the texts and drop the rank image so nothing from a previous call stays
        // visible.
        if (user == null) {
            rankIv.setImageDrawable(null)
            rankTv.text = ""
            ageTv.text = ""
            cityTv.text = ""
            nickNameTv.text = ""
        } else {
            // isEmpty is true for both null and "", so either hides the rank icon and text.
            if (TextUtils.isEmpty(user.fullRankMedalNote)) {
                rankIv.setImageDrawable(null)
                rankTv.text = ""
            } else {
                // Loads rankBg from the skin argument, not from the copy in this.skin; both hold
                // the same ids, because applySkinName changes only skinBg.
                GlideApp.with(activity)
                    .load(skin.rankBg)
                    .into(rankIv)
                rankTv.text = user.fullRankMedalNote
            }
            // Age is formatted as text; fromRoomInfoUser supplies 18 when the room user has no
            // age.
            ageTv.text = context.getString(R.string.template_age_italic, user.age.toString())
            cityTv.text = context.getString(R.string.template_italic, user.city)
            nickNameTv.text = user.nickName
        }
    }

    // Can be called on its own to swap only the card background. A non-empty URL is loaded with
    // the skin's card drawable as placeholder and error image, sets color_4 text and loads the
    // shadow. A null or empty URL loads the card drawable itself, uses the skin's textColor and
    // clears the shadow.
    fun applySkinName(activity: Activity, skinBgUrl: String?, mode: Int) {
        // Writes skinBgUrl into this view's own copy of the Skin, so the shared companion
        // instances keep their values.
        skin = skin?.copy()
        skin?.run {
            this.skinBg = skinBgUrl
            when {
                !TextUtils.isEmpty(this.skinBg) -> {
                    GlideApp.with(activity)
                        .load(this.skinBg)
                        .placeholder(this.skinBgPH)
                        .error(this.skinBgPH)
                        .run {
                            // Mode 0 rounds the top-left corner and mode 1 the top-right; any
                            // other mode returns the request unchanged, so the corners stay
                            // square.
                            when (mode) {
                                0 -> bitmapTransform(topLeftTransform)
                                1 -> bitmapTransform(topRightTransform)
                                else -> this
                            }
                        }
                        .into(skinIv)
                    ageTv.setTextColor(ContextCompat.getColor(context,
                        R.color.color_4
                    ))
                    cityTv.setTextColor(ContextCompat.getColor(context,
                        R.color.color_4
                    ))
                    GlideApp.with(activity)
                        .load(shadowRes)
                        .into(shadowBgView)
                }
                else -> {
                    // Empty or null URL: the same corner rule is applied to the local card
                    // drawable.
                    GlideApp.with(activity)
                        .load(this.skinBgPH)
                        .run {
                            when (mode) {
                                0 -> bitmapTransform(topLeftTransform)
                                1 -> bitmapTransform(topRightTransform)
                                else -> this
                            }
                        }
                        .into(skinIv)
                    ageTv.setTextColor(ContextCompat.getColor(context, this.textColor))
                    cityTv.setTextColor(ContextCompat.getColor(context, this.textColor))
                    // Clearing the shadow removes an image left by an earlier call that had a URL.
                    shadowBgView.setImageDrawable(null)
                }
            }
        }
    }


    // The presets fill this positionally with card, text color, shadow, name background, rank
    // background, line, avatar, avatar outer and loading ids, in that order, so reordering fields
    // would mismatch them without any error. Only skinBg is mutable, and applySkinName writes it
    // only on its own copy.
    data class Skin(
        var skinBg: String?,
        val skinBgPH: Int,
        val textColor: Int,
        val shadowRes: Int,
        val nickNameBg: Int,
        val rankBg: Int,
        val addrBg: Int,
        val portraitBg: Int,
        val portraitOuterBg: Int,
        val loadingRes: Int
    )

    // Flattens the fields setUpView shows; fullRankMedalNote decides whether a rank icon appears.
    data class DockUser(
        val nickName: String? = null,
        val userIcon: String? = null,
        val gender: Int = 0,
        val age: Int = 0,
        val city: String? = null,
        var fullRankMedalNote: String? = null
    ) {
        companion object DockUserFactory {
            /**
             * sex maps to gender, and the rank note is always "", which setUpView treats as no
             * rank.
             */
            fun fromUser(user: User): DockUser {
                return DockUser(
                    user.nickName,
                    user.userIcon,
                    user.sex,
                    user.age,
                    user.city,
                    ""
                )
            }

            /**
             * A null gender becomes 0 and a null age becomes 18; nickname, icon, city and rank
             * note pass through and may be null.
             */
            fun fromRoomInfoUser(user: RoomInfoUser): DockUser {
                return DockUser(
                    user.nickName,
                    user.userIcon,
                    user.gender ?: 0,
                    user.age ?: 18,
                    user.city,
                    user.fullRankMedalNote
                )
            }
        }
    }

    companion object {

        /**
         * Card drawable by index: 0 blue, 1 yellow, 2 red, 3 green. Mode changes only blue and
         * red, e.g. (2, 0) gives red_2 and (2, 1) gives red_4. Unlike indexSelector, an unknown
         * index yields 0 rather than the first entry.
         */
        private fun cardRes(index: Int, mode: Int) =
            when (index) {
                0 -> {
                    if (mode == 0) {
                        R.drawable.pipei_card_blue_2
                    } else {
                        R.drawable.pipei_card_blue_4
                    }
                }
                1 -> {
                    R.drawable.pipei_card_yellow_4
                }
                2 -> {
                    if (mode == 0) {
                        R.drawable.pipei_card_red_2
                    } else {
                        R.drawable.pipei_card_red_4
                    }
                }
                3 -> {
                    R.drawable.pipei_card_green_4
                }
                else -> 0
            }

        //给阴影阶层上色
        private fun shadowRes(index: Int, mode: Int) =
            indexSelector(
                index,
                if (mode == 0) R.drawable.pipei_shadow_blue_2 else R.drawable.pipei_shadow_blue_4,
                if (mode == 0) R.drawable.pipei_shadow_blue_2 else R.drawable.pipei_shadow_yellow_4,
                if (mode == 0) R.drawable.pipei_shadow_red_2 else R.drawable.pipei_shadow_red_4,
                if (mode == 0) R.drawable.pipei_shadow_blue_2 else R.drawable.pipei_shadow_green_4
            )

        /**
         * In mode 0, index 3 takes the red_2 entry, while shadowRes gives blue_2 for the same
         * index.
         */
        private fun nameBgRes(index: Int, mode: Int) =
            indexSelector(
                index,
                if (mode == 0) R.drawable.pipei_name_bg_blue_2 else R.drawable.pipei_name_bg_blue_4,
                if (mode == 0) R.drawable.pipei_name_bg_blue_2 else R.drawable.pipei_name_bg_yellow_4,
                if (mode == 0) R.drawable.pipei_name_bg_red_2 else R.drawable.pipei_name_bg_red_4,
                if (mode == 0) R.drawable.pipei_name_bg_red_2 else R.drawable.pipei_name_bg_green_4
            )

        private fun lineRes(index: Int, mode: Int) =
            indexSelector(
                index,
                if (mode == 0) R.drawable.pipei_line_blue_2 else R.drawable.pipei_line_blue_4,
                if (mode == 0) R.drawable.pipei_line_blue_2 else R.drawable.pipei_line_yellow_4,
                if (mode == 0) R.drawable.pipei_line_red_2 else R.drawable.pipei_line_red_4,
                if (mode == 0) R.drawable.pipei_line_red_2 else R.drawable.pipei_line_green_4
            )

        /**
         * Takes no mode; index 0 and any unknown index yield 0 instead of a drawable id.
         */
        private fun loadingRes(index: Int) =
            indexSelector(
                index,
                0,
                R.drawable.loading_yellow,
                R.drawable.loading_red,
                R.drawable.loading_green
            )

        //加载时候头像的边框
        private fun avatarOuterRes(index: Int) =
            indexSelector(
                index,
                R.drawable.jiazai_touxiang_blue_outer,
                R.drawable.jiazai_touxiang_yellow_outer,
                R.drawable.jiazai_touxiang_red_outer,
                R.drawable.jiazai_touxiang_green_outer
            )

        private fun avatarRes(index: Int) =
            indexSelector(
                index,
                R.drawable.jiazai_touxiang_blue,
                R.drawable.jiazai_touxiang_yellow,
                R.drawable.jiazai_touxiang_red,
                R.drawable.jiazai_touxiang_green
            )

        private fun rankBgRes(index: Int) =
            indexSelector(
                index,
                R.drawable.pipei_rankingbg_blue,
                R.drawable.pipei_rankingbg_yellow,
                R.drawable.pipei_rankingbg_red,
                R.drawable.pipei_rankingbg_green
            )

        /**
         * Index 0 gives color_55 and index 2 gives color_57 in both modes; indexes 1 and 3 switch
         * to color_4 in mode 0.
         */
        private fun textColorRes(index: Int, mode: Int) =
            indexSelector(
                index,
                R.color.color_55,
                if (mode == 0) R.color.color_4 else R.color.color_56,
                R.color.color_57,
                if (mode == 0) R.color.color_4 else R.color.color_58
            )

        //按索引选取资源，其他索引取第一个
        val indexSelector = { index: Int, one: Int, two: Int, three: Int, four: Int ->
            when (index) {
                0 -> one
                1 -> two
                2 -> three
                3 -> four
                else -> one
            }
        }

        /**
         * Companion properties initialize in declaration order, so the presets must stay below
         * indexSelector, or the helpers would call a lambda that is still null. Every preset has
         * an empty skinBg, so applySkinName takes the drawable branch unless a URL is passed.
         * Index 0, mode 0: cardRes gives pipei_card_blue_2 and textColorRes gives color_55.
         */
        val defaultSkin = Skin(
            "",
            cardRes(0, 0),
            textColorRes(0, 0),
            shadowRes(0, 0),
            nameBgRes(0, 0),
            rankBgRes(0),
            lineRes(0, 0),
            avatarRes(0),
            avatarOuterRes(0),
            loadingRes(0)
        )

        /**
         * Index 2, mode 0: red _2 card, shadow, name and line drawables with color_57 text.
         */
        val redSkin = Skin(
            "",
            cardRes(2, 0),
            textColorRes(2, 0),
            shadowRes(2, 0),
            nameBgRes(2, 0),
            rankBgRes(2),
            lineRes(2, 0),
            avatarRes(2),
            avatarOuterRes(2),
            loadingRes(2)
        )

        /**
         * The Alt presets use mode 1, which selects the _4 drawables; blueAltSkin shares its rank,
         * avatar and loading ids with defaultSkin, since those helpers take no mode.
         */
        val blueAltSkin = Skin(
            "",
            cardRes(0, 1),
            textColorRes(0, 1),
            shadowRes(0, 1),
            nameBgRes(0, 1),
            rankBgRes(0),
            lineRes(0, 1),
            avatarRes(0),
            avatarOuterRes(0),
            loadingRes(0)
        )

        /**
         * Index 1, mode 1: cardRes ignores mode for yellow, while the text becomes color_56
         * instead of color_4.
         */
        val yellowAltSkin = Skin(
            "",
            cardRes(1, 1),
            textColorRes(1, 1),
            shadowRes(1, 1),
            nameBgRes(1, 1),
            rankBgRes(1),
            lineRes(1, 1),
            avatarRes(1),
            avatarOuterRes(1),
            loadingRes(1)
        )

        /**
         * Index 2, mode 1: red _4 drawables with the same color_57 text as redSkin.
         */
        val redAltSkin = Skin(
            "",
            cardRes(2, 1),
            textColorRes(2, 1),
            shadowRes(2, 1),
            nameBgRes(2, 1),
            rankBgRes(2),
            lineRes(2, 1),
            avatarRes(2),
            avatarOuterRes(2),
            loadingRes(2)
        )

        /**
         * Index 3, mode 1: green _4 drawables and color_58 text.
         */
        val greenAltSkin = Skin(
            "",
            cardRes(3, 1),
            textColorRes(3, 1),
            shadowRes(3, 1),
            nameBgRes(3, 1),
            rankBgRes(3),
            lineRes(3, 1),
            avatarRes(3),
            avatarOuterRes(3),
            loadingRes(3)
        )
    }
}
