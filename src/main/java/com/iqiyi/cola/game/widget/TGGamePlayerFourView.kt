/*
 * Shows one player's slot in a four-player match layout. Construction inflates the layout and
 * starts the loading image, and setTGGamePlayer later fills the nickname, sex icon and avatar from
 * a User. Views are found once by id and kept in viewCache through findViewCached, so the repeated
 * lookups in setTGGamePlayer reuse the same View objects. Both images load through GlideApp into
 * targets that show the drawable as usual and also log success or failure.
 */
package com.iqiyi.cola.game.widget

import android.annotation.TargetApi
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.annotation.IdRes
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds.Id.iv_game_match_loading
import com.iqiyi.cola.ViewIds.Id.userAvatar
import com.iqiyi.cola.ViewIds.Id.userNickName
import com.iqiyi.cola.ViewIds.Id.userSex
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.models.User

import de.hdodenhof.circleimageview.CircleImageView

import java.util.HashMap

class TGGamePlayerFourView : RelativeLayout {

    /**
     * Maps view ids to found Views; because Kotlin's getOrPut treats a null value as missing, an
     * id whose view is not found is searched for again on every call.
     */
    private val viewCache = HashMap<Int, View?>()

    constructor(context: Context) : this(context, null)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        initView()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context?, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView()
    }

    private fun initView() {
        // attachToRoot is true, so the layout's children become children of this view and
        // findViewCached can find them immediately afterward.
        LayoutInflater.from(context).inflate(R.layout.tg_view_user_match_four, this, true)

        GlideApp.with(this)
                .load(R.drawable.ic_game_match_loading)
                .into(findViewCached<ImageView>(iv_game_match_loading))
    }

    /**
     * A null or empty nickname leaves both the label text and its placeholder background as they
     * were; otherwise the text is set and the background is cleared.
     */
    fun setTGGamePlayer(user: User){

        if (!TextUtils.isEmpty(user.nickName)) {
            findViewCached<TextView>(userNickName).text = user.nickName
            findViewCached<TextView>(userNickName).setBackgroundResource(0)
        }

        // The sex icon is made visible on every call, whatever the sex value is.
        findViewCached<ImageView>(userSex).visibility = View.VISIBLE

        // Sex 0 and any value other than 1 keep the woman icon; only 1 selects the man icon.
        var resId: Int = R.drawable.gamematch_4v4woman
        when (user.sex) {
            0 -> resId = R.drawable.gamematch_4v4woman
            1 -> resId = R.drawable.gamematch_4v4man
        }
        GlideApp.with(findViewCached<ImageView>(userSex))
                .load(resId)
                .into(
                        object : DrawableImageViewTarget(findViewCached<ImageView>(userSex)) {
                            override fun setResource(resource: Drawable?) {
                                super.setResource(resource)
                                Logger.log("TGGamePlayerFourView", "setResource: " + resource)
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                super.onLoadFailed(errorDrawable)
                                Logger.log("TGGamePlayerFourView", "onLoadFailed: " + errorDrawable)
                            }
                        })

        // avatar may be null; the error portrait covers a failed load.
        GlideApp.with(findViewCached<CircleImageView>(userAvatar))
                .load(user.userIcon?:"")
                .error(R.drawable.ic_home_portrait)
                .into(object : DrawableImageViewTarget(findViewCached<CircleImageView>(userAvatar)) {
                    override fun setResource(resource: Drawable?) {
                        super.setResource(resource)
                        Logger.log("TGGamePlayerFourView", "setResource: " + resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        Logger.log("TGGamePlayerFourView", "onLoadFailed: " + errorDrawable)
                    }
                })

    }

    /**
     * The cast to T is unchecked, so asking for a type that does not match the real view fails
     * only where the result is used, with a ClassCastException.
     */
    fun <T : View> findViewCached(@IdRes id: Int): T {
        return viewCache.getOrPut(id, { findViewById<T>(id) }) as T
    }

    companion object
}
