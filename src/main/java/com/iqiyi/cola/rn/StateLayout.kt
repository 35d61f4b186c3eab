/*
 * Switches one RelativeLayout between a loading animation and a message panel with an icon and
 * text, after inflating except_layout into itself on construction. showLoading hides the panel and
 * plays a GIF. showEmpty and showError hide the animation and differ only in the icon they load.
 * Tapping the panel posts an EmptyHolder event on the default EventBus, and whatever subscribes to
 * it decides the response.
 */
package com.iqiyi.cola.rn

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.rn.model.EmptyHolder
import kotlinx.android.synthetic.main.except_layout.view.*
import org.greenrobot.eventbus.EventBus

class StateLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {
    init {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.except_layout, this)
        // The synthetic accessors resolve here because inflate has just attached the layout to
        // this view.
        exception.setOnClickListener(ExceptionClickListener)
    }

    fun showLoading() {
        exception.visibility = View.GONE
        loadingIv.visibility = View.VISIBLE
        // asGif makes Glide decode the drawable as an animated GIF rather than a still image.
        Glide.with(loadingIv).asGif().load(R.drawable.anim_loading).into(loadingIv)
    }

    fun showEmpty(content: String) {
        loadingIv.visibility = View.GONE
        exception.visibility = View.VISIBLE
        GlideApp.with(exception_icon).load(R.drawable.empty_state_notice).into(exception_icon)
        exception_describe.text = content
    }

    fun showError(content: String) {
        loadingIv.visibility = View.GONE
        exception.visibility = View.VISIBLE
        GlideApp.with(exception_icon).load(R.drawable.empty_state_load_failure).into(exception_icon)
        exception_describe.text = content
    }

    /**
     * A single stateless object shared by every StateLayout. Each tap posts a new EmptyHolder.
     */
    private object ExceptionClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            EventBus.getDefault().post(EmptyHolder())
        }
    }
}
