/*
 * Shows one waiting seat: a circular portrait with a coloured ring, a loading image, a gender icon
 * and a wait image. The XML mode, read in init and applied through setMode, decides the empty
 * look: mode 1 shows loading with gender and wait hidden, mode 2 hides loading and shows the wait
 * image. Callers colour the seat with setRes and fill it either from a RoomInfoUser through
 * setUserInfo and setSex, or from a TeamMemberInfo through setTeamMember, where null resets the
 * seat to its mode's empty look. The empty flag records whether a user has been filled in.
 */
package com.iqiyi.cola.gamehall.widget

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.gamehall.model.TeamMemberInfo
import com.iqiyi.cola.models.RoomInfoUser
import com.iqiyi.view.ImageCircleView

class WaitingSeatView @JvmOverloads constructor(context: Context?,
                                                attrs: AttributeSet?,
                                                    defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object WaitingSeatCompanion {
        /**
         * Green has a wait resource of 0, so setRes clears the wait image for it rather than
         * setting one.
         */
        val greenSeat: WaitingSeatRes = WaitingSeatRes(R.drawable.jiazai_touxiang_green, R.drawable.jiazai_touxiang_green_outer, 0)
        val yellowSeat: WaitingSeatRes = WaitingSeatRes(R.drawable.jiazai_touxiang_yellow, R.drawable.jiazai_touxiang_yellow_outer, R.drawable.jiazai_waiting_yellow)
        val blueSeat: WaitingSeatRes = WaitingSeatRes(R.drawable.jiazai_touxiang_blue, R.drawable.jiazai_touxiang_blue_outer, R.drawable.jiazai_waiting_blue)
        val redSeat: WaitingSeatRes = WaitingSeatRes(R.drawable.jiazai_touxiang_red, R.drawable.jiazai_touxiang_red_outer, R.drawable.jiazai_waiting_red)
    }

    class WaitingSeatRes(@DrawableRes val portraitRes: Int, @DrawableRes val outerRes: Int, @DrawableRes val waitRes: Int)

    private var mode: Int = 1

    private var teamMember: TeamMemberInfo? = null

    init {
        init(context, attrs, defStyleAttr)
    }

    private var empty: Boolean = true

    fun setEmpty(empty: Boolean) {
        this.empty = empty
    }

    private var viewCache: HashMap<Int, View>? = null

    private fun init(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        LayoutInflater.from(context).inflate(R.layout.layout_waiting_seat_view, this)
        val typedArray = context?.obtainStyledAttributes(attrs, ViewIds.StyleableIds.WaitingSeatView)
        // Falls back to 1 both when the attribute is absent and when context is null.
        mode = typedArray?.getInteger(0, 1) ?: 1
        Log.d("WaitingSeatView", "init: $mode")
        typedArray?.recycle()
        setMode(mode)
    }

    private fun resetSeat() {
        // Repeats setMode's visibility rules, then also clears the portrait and marks the seat
        // empty; modes other than 1 and 2 touch only the portrait and the flag.
        when (mode) {
            1 -> {
                setLoading(true)
                (findCachedView(ViewIds.Id.genderIv) as ImageView).run {
                    visibility = View.GONE
                }
                (findCachedView(ViewIds.Id.waitIv) as ImageView).run {
                    visibility = View.GONE
                }
            }
            2 -> {
                setLoading(false)
                (findCachedView(ViewIds.Id.genderIv) as ImageView).run {
                    visibility = View.GONE
                }
                (findCachedView(ViewIds.Id.waitIv) as ImageView).run {
                    visibility = View.VISIBLE
                }
            }
        }
        (findCachedView(ViewIds.Id.portraitIv) as ImageCircleView).run {
            setImageResource(0)
        }
        empty = true
    }

    fun setLoading(loading: Boolean) {
        // Loads the loading drawable through Glide each time loading is turned on.
        if (loading) {
            (findCachedView(ViewIds.Id.loadingView) as ImageView).run {
                visibility = View.VISIBLE
            }
            GlideApp.with(findCachedView(ViewIds.Id.loadingView) as ImageView)
                    .loadResourceId(R.drawable.touxiangjiazai)
                    .into(findCachedView(ViewIds.Id.loadingView) as ImageView)
        } else {
            (findCachedView(ViewIds.Id.loadingView) as ImageView).run {
                // INVISIBLE rather than GONE keeps the view's space in the layout, and clearing
                // the image drops the drawable.
                visibility = View.INVISIBLE
                setImageResource(0)
                visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Only sets drawables; visibility is left to the mode and fill methods.
     */
    fun setRes(res: WaitingSeatRes) {

        (findCachedView(ViewIds.Id.portraitIv) as ImageCircleView).setBackgroundResource(res.portraitRes)
        (findCachedView(ViewIds.Id.portraitOutV)).setBackgroundResource(res.outerRes)

        (findCachedView(ViewIds.Id.waitIv) as ImageView).run {
            setImageResource(res.waitRes)
        }
    }

    /**
     * Makes the gender icon visible even in mode 1, where setMode hides it.
     */
    fun setSex(user: RoomInfoUser) {
        (findCachedView(ViewIds.Id.genderIv) as ImageView).run {
            visibility = View.VISIBLE
        }
        // A null gender is not 0, so it shows the second icon.
        GlideApp.with(findCachedView(ViewIds.Id.genderIv) as ImageView)
                .loadResourceId(if (user.gender == 0)
                    R.drawable.pipei_icon_nv
                else
                    R.drawable.pipei_icon_nan)
                .into(findCachedView(ViewIds.Id.genderIv) as ImageView)
    }

    /**
     * Glide shows default_icon while the icon loads and if it fails; marking the seat filled also
     * hides the loading view.
     */
    fun setUserInfo(user: RoomInfoUser) {
        GlideApp.with(findCachedView(ViewIds.Id.portraitIv) as ImageCircleView).loadString(user.userIcon)
                .placeholder(R.drawable.default_icon)
                .error(R.drawable.default_icon)
                .into(findCachedView(ViewIds.Id.portraitIv) as ImageCircleView)
        empty = false
        setLoading(false)
    }

    /**
     * A non-null member hides the wait image and loads its icon and gender; null clears the seat
     * through resetSeat.
     */
    fun setTeamMember(member: TeamMemberInfo?) {
        teamMember = member
        teamMember?.let {
            (findCachedView(ViewIds.Id.waitIv) as ImageView).run {
                visibility = View.GONE
            }
            empty = false
            GlideApp.with(findCachedView(ViewIds.Id.portraitIv) as ImageCircleView)
                    .loadString(member?.userIcon)
                    .placeholder(R.drawable.default_icon)
                    .error(R.drawable.default_icon)
                    .into(findCachedView(ViewIds.Id.portraitIv) as ImageCircleView)

            (findCachedView(ViewIds.Id.genderIv) as ImageView).run {
                visibility = View.VISIBLE
            }
            // sex 0 selects pipei_icon_nv and any other value pipei_icon_nan.
            GlideApp.with(findCachedView(ViewIds.Id.genderIv) as ImageView).loadResourceId(
                    if (it.sex == 0) R.drawable.pipei_icon_nv else R.drawable.pipei_icon_nan
            ).into(findCachedView(ViewIds.Id.genderIv) as ImageView)
        } ?: run {
            resetSeat()
        }
    }

    /**
     * The mode field is not updated here, so a later resetSeat still uses the mode read from XML.
     */
    fun setMode(mode: Int) {
        // Values other than 1 and 2 change nothing, leaving visibilities as the layout defines
        // them.
        when (mode) {
            1 -> {
                setLoading(true)
                (findCachedView(ViewIds.Id.genderIv) as ImageView).run {
                    visibility = View.GONE
                }
                (findCachedView(ViewIds.Id.waitIv) as ImageView).run {
                    visibility = View.GONE
                }
            }
            2 -> {
                setLoading(false)
                (findCachedView(ViewIds.Id.genderIv) as ImageView).run {
                    visibility = View.GONE
                }
                (findCachedView(ViewIds.Id.waitIv) as ImageView).run {
                    visibility = View.VISIBLE
                }
            }
        }
    }

    // Looks up a child view by id, caching the result.
    fun findCachedView(id: Int): View {
        if (null == viewCache) {
            viewCache = hashMapOf()
        }

        // findViewById runs again only while an id has no entry; an id missing from the layout
        // ends in a NullPointerException at the !!.
        if (null == viewCache?.get(id)) {
            viewCache?.set(id, findViewById(id))
        }
        return viewCache?.get(id)!!
    }
}
