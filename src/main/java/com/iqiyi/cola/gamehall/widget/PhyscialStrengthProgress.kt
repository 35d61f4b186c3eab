/*
 * Builds a compound view from an inflated layout that holds an add image, a progress bar and a
 * progress text, and lets callers drive those children. The constructor reads two boolean
 * attributes into flags. initView then uses them to set the starting visibility. Later calls show
 * or hide the bar and text together, rotate the image, write a current/total count with a matching
 * bar percentage, or switch between logged-in and logged-out styling. Every child lookup goes
 * through findCachedView, which fills the id-to-view map that all methods share.
 */
package com.iqiyi.cola.gamehall.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.iqiyi.cola.R
import com.iqiyi.cola.ResIds

class PhyscialStrengthProgress : RelativeLayout {
    private var progressbarVisible: Boolean = true
    private var addImageVisible: Boolean = false
    /**
     * Created lazily by findCachedView; it maps layout ids to child views so repeated lookups skip
     * findViewById.
     */
    private var viewCache: HashMap<Int, View?>? = null
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Attribute index 0 controls the add image (hidden by default) and index 1 controls the
        // progress bar and text (shown by default); both flags must be set before initView runs,
        // since it reads them.
        val a = context?.obtainStyledAttributes(attrs, ResIds.Styleable.PhyscialStrengthProgress, defStyleAttr, 0)
        addImageVisible = a?.getBoolean(0, false) ?: false
        progressbarVisible = a?.getBoolean(1,true) ?: true
        a?.recycle()
        initView()
    }


    private fun initView() {
        // Inflating with this as root attaches the layout's children directly, so their ids can be
        // found from this view.
        LayoutInflater.from(context).inflate(R.layout.physical_strength_progress, this)
        val addImage = findCachedView(ResIds.Id.add_image) as ImageView
        addImage.visibility = if (addImageVisible) View.VISIBLE else View.GONE

        val progressBar = findCachedView(ResIds.Id.progressbar) as ProgressBar
        progressBar.visibility = if (progressbarVisible) View.VISIBLE else View.GONE

        val progressText = findCachedView(ResIds.Id.progress_text) as TextView
        // The text uses the bar's flag, so the two always appear or vanish together.
        progressText.visibility = if (progressbarVisible) View.VISIBLE else View.GONE

    }

    fun setShowProgressbar(visible : Boolean){
        val progressBar = findCachedView(ResIds.Id.progressbar) as ProgressBar
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE

        val progressText = findCachedView(ResIds.Id.progress_text) as TextView
        progressText.visibility = if (visible) View.VISIBLE else View.GONE
        this.invalidate()
    }

    fun setListShow(isShow: Boolean) {
        // Does nothing while the image is not visible.
        if ((findCachedView(ResIds.Id.add_image) as ImageView).visibility == View.VISIBLE) {
            // Showing rotates from 0 to 180 degrees and hiding from 180 to 360, about the image's
            // center; fillAfter keeps the end angle, so the image stays turned between calls.
            val rotateAnimation = RotateAnimation(
                if (isShow) 0f else 180f,
                if (isShow) 180f else 360f,
                (findCachedView(ResIds.Id.add_image) as ImageView).width / 2.toFloat(),
                (findCachedView(ResIds.Id.add_image) as ImageView).height / 2.toFloat()
            )
            rotateAnimation.duration = 300
            rotateAnimation.fillAfter = true
            (findCachedView(ResIds.Id.add_image) as ImageView).startAnimation(rotateAnimation)
        }
    }

    fun updateProgress(current: Int, total: Int) {
        // The font is loaded from assets on each call.
        val typeFace = Typeface.createFromAsset(context.assets, "font/DIN-Black.otf")
        (findCachedView(ResIds.Id.progress_text) as TextView).typeface = typeFace
        (findCachedView(ResIds.Id.progress_text) as TextView).text = "$current/$total"
        // Percentage of total as a float, truncated by toInt; for example, 3 of 8 gives 37.5,
        // which is set as 37.
        val progress = 100 * current.toFloat() / total
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  // animated setProgress exists from API 24
            (findCachedView(ResIds.Id.progressbar) as ProgressBar?)?.setProgress(progress.toInt(), true)
        } else {
            (findCachedView(ResIds.Id.progressbar) as ProgressBar?)?.progress = progress.toInt()
        }
    }

    fun setLoginStatus(isLogin: Boolean) {
        // Logged in gives white 11dp text and a visible image. Logged out resets the bar to 0 and
        // switches to grey 10dp text showing a prompt string. It also makes the image INVISIBLE,
        // so it still takes layout space.
        if (isLogin) {
            (findCachedView(ResIds.Id.progress_text) as TextView).setTextColor(Color.parseColor("#ffffff"))
            (findCachedView(ResIds.Id.progress_text) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                11.0f
            )
            (findCachedView(ResIds.Id.add_image) as ImageView).visibility = View.VISIBLE
        } else {
            (findCachedView(ResIds.Id.progressbar) as ProgressBar?)?.progress = 0
            (findCachedView(ResIds.Id.progress_text) as TextView).setTextColor(Color.parseColor("#6E7079"))
            (findCachedView(ResIds.Id.progress_text) as TextView).setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                10.0f
            )
            (findCachedView(ResIds.Id.add_image) as ImageView).visibility = View.INVISIBLE
            (findCachedView(ResIds.Id.progress_text) as TextView).text =
                context.getString(R.string.login_query_physicsal)
        }
    }

    /**
     * Returns the cached child for id and looks it up on first use; a null result is stored, but
     * since a null entry reads as a miss, it is queried again on the next call.
     */
    fun findCachedView(id: Int) : View? {
        if(viewCache == null)
            viewCache = HashMap()

        var view = viewCache?.get(id)
        if(view == null) {
            view = findViewById(id)
            viewCache?.put(id,view)
        }

        return view
    }
}
