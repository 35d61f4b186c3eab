/*
 * A ConstraintLayout that shows one matched user's nickname, gender icon, age and city on a
 * coloured card. The constructor inflates layout_dock_view, collects five child views through
 * findCachedView, and reads an initial position from the DockView styleable. That position mirrors
 * the side margins for position 0 and for any other value. setUserInfo fills in or hides those
 * views, and setRes swaps the card and nickname backgrounds, for example with leftRes or rightRes.
 * Every child lookup goes through a map of ids to views that is created on first use.
 */
package com.iqiyi.cola.match

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.models.RoomInfoUser

class DockView : ConstraintLayout {
    /**
     * Pairs the card background drawable with the nickname strip background, and both are applied
     * together by setRes.
     */
    class DockRes(val backgroundRes: Int, val nickNameBgRes: Int) {

    }

    companion object {
        val leftRes = DockRes(R.drawable.left_pic_green, R.drawable.pic_green_line)
        val rightRes = DockRes(R.drawable.right_pic_yellow, R.drawable.pic_yellow_line)
    }

    private var position: Int = 0

    /**
     * These are the five child views that setUserInfo shows or hides as a group. The array is null
     * only until initViews runs.
     */
    private var views: Array<View>? = null
    private var viewCache: HashMap<Int, View?>? = null

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initViews(context, attrs, defStyleAttr)
    }

    private fun initViews(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        LayoutInflater.from(context).inflate(R.layout.layout_dock_view, this)
        // The !! and the casts throw if the inflated layout lacks any of these ids or holds a
        // different view type there.
        views = arrayOf(findCachedView(ViewIds.Id.nickNameBgView)!!,
                findCachedView(ViewIds.Id.nickNameTv) as TextView,
                findCachedView(ViewIds.Id.genderIv) as ImageView,
                findCachedView(ViewIds.Id.ageTv) as TextView,
                findCachedView(ViewIds.Id.addrTv) as TextView)


        val ta = context?.obtainStyledAttributes(attrs, ViewIds.StyleableIds.DockView)
        // Reads index 0 of the styleable with a default of 0. If context is null, ta is null and
        // the current position, 0, is kept.
        val initPosition = ta?.getInt(0, 0) ?: position
        ta?.recycle()
        setPosition(initPosition)
    }

    fun setUserInfo(userInfo: RoomInfoUser?) {
        // INVISIBLE rather than GONE keeps the empty dock at its full size.
        if (null == userInfo) {
            views?.let {
                for (i in it.indices) {
                    it[i].visibility = View.INVISIBLE
                }
            }
        } else {
            views?.let {
                for (view in it) {
                    view.visibility = View.VISIBLE
                }
            }

            // A gender of 1 picks one icon, and every other value, including unknown ones, picks
            // the other.
            GlideApp
                    .with(findCachedView(ViewIds.Id.genderIv) as ImageView)
                    .loadResourceId(if (userInfo.gender == 1)
                        R.drawable.pipei_icon_nan
                    else
                        R.drawable.pipei_icon_nv)
                    .into(findCachedView(ViewIds.Id.genderIv) as ImageView)

            (findCachedView(ViewIds.Id.nickNameTv) as TextView).text = String.format("%s ", userInfo.nickName)
            (findCachedView(ViewIds.Id.ageTv) as TextView).text = String.format(" %d岁 ", userInfo.age)
            (findCachedView(ViewIds.Id.addrTv) as TextView).text = String.format("%s ", userInfo.city)
        }
    }

    fun setRes(dockRes: DockRes) {
        this.setBackgroundResource(dockRes.backgroundRes)
        findCachedView(ViewIds.Id.nickNameBgView)!!.setBackgroundResource(dockRes.nickNameBgRes)
    }

    private fun setPosition(position: Int) {
        this.position = position

        (findCachedView(ViewIds.Id.genderIv) as ImageView).let {
            val params = it.layoutParams as ConstraintLayout.LayoutParams
            // Position 0 gives the gender icon a 15dp start margin, and any other position gives
            // 40dp. The nickname background below gets the mirrored values.
            params.marginStart = if (position == 0) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f,it.resources.displayMetrics).toInt() else TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f,it.resources.displayMetrics).toInt()
            it.layoutParams = params
        }

        findCachedView(ViewIds.Id.nickNameBgView)!!.let {
            val params = it.layoutParams as ConstraintLayout.LayoutParams
            params.marginEnd = if (position == 0) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f,it.resources.displayMetrics).toInt() else TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f,it.resources.displayMetrics).toInt()
            it.layoutParams = params
        }
    }

    /**
     * 查找View
     */
    fun findCachedView(i: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        // A null result is stored but treated as a miss, so a view that is not found is looked up
        // again on every call.
        var v = viewCache!![i]
        if (v == null) {
            v = findViewById(i)
            viewCache!![i] = v
        }
        return v
    }
}
