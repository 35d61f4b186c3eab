/*
 * Shows one player card in a match screen: nickname, age with a sex icon, city, and avatar, all
 * taken from a User. The constructor reads mIsSelf from styled attributes, inflates the layout and
 * starts the loading image. bindUser builds four sex icons with fixed bounds, fills the text
 * fields, and then loads the avatar through Glide, passing the resulting drawable to an optional
 * callback. Views are cached by id through findViewCached.
 */
package com.iqiyi.cola.game.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.IdRes
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.ViewIds.Id.iv_game_match_loading
import com.iqiyi.cola.ViewIds.Id.layout_info
import com.iqiyi.cola.ViewIds.Id.layout_info_up
import com.iqiyi.cola.ViewIds.Id.userAddress
import com.iqiyi.cola.ViewIds.Id.userAge
import com.iqiyi.cola.ViewIds.Id.userAvatar
import com.iqiyi.cola.ViewIds.Id.userNickName
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.models.User

import de.hdodenhof.circleimageview.CircleImageView

import java.util.HashMap

class TGGamePlayerView : ConstraintLayout {

    private val viewCache = HashMap<Int, View?>()
    /**
     * Set from index 0 of the TGGamePlayerView styleable and defaults to false when the attribute
     * is absent.
     */
    var mIsSelf = false

    constructor(context: Context) : this(context, null)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // The TypedArray is recycled only after every value has been read from it; reading after
        // recycle() is not allowed.
        context.obtainStyledAttributes(attrs, ViewIds.Styleable.TGGamePlayerView, defStyleAttr, 0).run {
            mIsSelf = getBoolean(0, false)
            recycle()
        }
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.tg_view_user_match, this, true)
        GlideApp.with(this)
                .load(R.drawable.ic_game_match_loading)
                .into(findViewCached<ImageView>(iv_game_match_loading))
    }

    fun bindUser(user: User, onDrawableLoaded: ((Drawable?) -> Unit)? = null) {

        // sex_1 and sex_0 are the age-label icons for sex values 1 and 0, and sex_2 and sex_3 are
        // the address-label icons for 1 and 0; every bound is 36 raw pixels, which is not scaled
        // for screen density.
        var sex_1: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_game_match_male)
        var sex_0: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_game_match_female)

        sex_1?.setBounds(0, 0, 36, 36)// 这一步必须要做,否则不会显示.
        sex_0?.setBounds(0, 0, 36, 36)// 这一步必须要做,否则不会显示.

        var sex_2: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_game_match_male_addr)
        var sex_3: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_game_match_female_addr)

        sex_2?.setBounds(0, 0, 36, 36)// 这一步必须要做,否则不会显示.
        sex_3?.setBounds(0, 0, 36, 36)// 这一步必须要做,否则不会显示.

        // An empty nickname keeps the placeholder background on layout_info_up; otherwise the text
        // is set and that background is cleared.
        if (!TextUtils.isEmpty(user.nickName)) {
            findViewCached<TextView>(userNickName).text = user.nickName
            findViewCached<View>(layout_info_up).setBackgroundResource(0)
        }

        // Age gets the 岁 suffix, so an age of 20 shows as "20岁"; sex 0 and any value other than 1
        // use sex_0, and only 1 uses sex_1.
        findViewCached<TextView>(userAge).text = String.format("%s岁", user.age)
        // setCompoundDrawables draws with the bounds set above, not the drawable's own size, so
        // those setBounds calls decide the icon size.
        findViewCached<TextView>(userAge).setCompoundDrawables(when (user.sex) {
            0 -> sex_0
            1 -> sex_1
            else -> sex_0
        }, null, null, null)
        findViewCached<View>(layout_info).setBackgroundColor(0)
        // With no city the address label becomes GONE and takes no space; otherwise it is shown
        // with sex 1 mapped to sex_2 and every other value to sex_3.
        if (!TextUtils.isEmpty(user.city)) {
            findViewCached<TextView>(userAddress).visibility = View.VISIBLE
            findViewCached<TextView>(userAddress).text = user.city
            findViewCached<TextView>(userAddress).setCompoundDrawables(when (user.sex) {
                0 -> sex_3
                1 -> sex_2
                else -> sex_3
            }, null, null, null)
            findViewCached<View>(layout_info).setBackgroundColor(0)
        } else {
            findViewCached<TextView>(userAddress).visibility = View.GONE
        }

        // error() supplies the portrait when the avatar URL is null or fails to load.
        GlideApp.with(findViewCached<CircleImageView>(userAvatar))
                .load(user.userIcon?:"")
                .error(R.drawable.ic_home_portrait)
                .into(object : DrawableImageViewTarget(findViewCached<CircleImageView>(userAvatar)) {
                    // After a successful load the callback is called only when the drawable is
                    // non-null.
                    override fun setResource(resource: Drawable?) {
                        super.setResource(resource)
                        if (resource != null) {
                            onDrawableLoaded?.invoke(resource)
                        }
                        Logger.log("TGGamePlayerView", "setResource: " + resource)
                    }

                    // On failure the callback still runs, with the error drawable, which can be
                    // null.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        onDrawableLoaded?.invoke(errorDrawable)
                        Logger.log("TGGamePlayerView", "onLoadFailed: " + errorDrawable)
                    }
                })

    }

    /**
     * The unchecked cast means a type that does not match the view fails at the caller with a
     * ClassCastException; ids not found are searched again on each call, because getOrPut treats
     * null as missing.
     */
    fun <T : View> findViewCached(@IdRes id: Int): T {
        return viewCache.getOrPut(id, { findViewById<T>(id) }) as T
    }

    companion object
}
