/*
 * Binds an editable text item that reports each text change, shows a character counter near the
 * limit and reports whether the soft keyboard seems open. It keeps the TextWatcher and the global
 * layout listener it adds in fields. It removes them before each bind, on a rebind with a new
 * model and on unbind, so a recycled holder does not collect stacked listeners. It fixes the edit
 * box height to four measured lines of text and switches the border and the helper views on the
 * highlighted flag.
 */
package com.iqiyi.cola.adventure.view

import android.graphics.Color
import android.graphics.Rect
import android.text.Editable
import android.text.InputFilter
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.iqiyi.cola.R
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

abstract class AdventureInputModel : EpoxyModelWithHolder<AdventureStepEditHolder>() {

    /**
     * Called on a throttled tap anywhere on the item; it must be set before the first tap.
     */
    lateinit var listener: (() -> Unit)

    var highlighted = false
    /**
     * Receives the whole text after every change; it is optional.
     */
    var textListener: ((String) -> Unit)? = null
    /**
     * Receives true when the keyboard seems shown and false otherwise, on every global layout
     * pass, so the same value can repeat.
     */
    var focusListener: ((Boolean) -> Unit)? = null
    /**
     * A val fixed at 0, which the filter below reads as no custom limit, giving 140.
     */
    val maxLength: Int? = 0

    /**
     * Kept so that removeListeners can detach exactly the instances this model added.
     */
    private var textWatcher: TextWatcher? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun bind(holder: AdventureStepEditHolder) {
        super.bind(holder)
        // Runs before anything is added, so a second bind of the same model on the same holder
        // does not leave two watchers.
        removeListeners(holder)
        val watcher = object : TextWatcher {
            //编辑框的内容发生改变之前的回调方法
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Reads the text as it was before the edit; the counter appears only above 130
                // characters, e.g. 135 shows "135/140".
                if ((s?.length?: 0) > 130) {
                    holder.tipView.text = "${s?.let { s.length.toString() }}/140"
                    holder.tipView.visibility = View.VISIBLE
                } else {
                    holder.tipView.visibility = View.GONE
                }
            }

            //编辑框的内容正在发生改变时的回调方法 >>>用户正在输入
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            //编辑框的内容改变以后的回调方法
            override fun afterTextChanged(s: Editable?) {
                // Runs with the new text, so the counter here reflects the edit and overrides what
                // beforeTextChanged showed.
                textListener?.invoke(s.toString())
                if ((s?.length ?: 0) > 130) {
                    holder.tipView.text = "${s?.let { s.length.toString() }}/140"
                    holder.tipView.visibility = View.VISIBLE
                } else {
                    holder.tipView.visibility = View.GONE
                }
            }
        }
        textWatcher = watcher
        holder.editView.addTextChangedListener(watcher)
        val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            //当键盘弹出隐藏的时候会 调用此方法。
            override fun onGlobalLayout() {
                val r = Rect()
                //获取当前界面可视部分
                holder.editView.getWindowVisibleDisplayFrame(r)
                //获取屏幕的高度
                val screenHeight = holder.editView.rootView.height
                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                val heightDifference = screenHeight - r.bottom

                // The 200px threshold separates a real keyboard from smaller insets at the bottom
                // of the window.
                if (heightDifference > 200) {
                    // 键盘弹出事件
                    focusListener?.invoke(true)
                } else {
                    // 键盘隐藏事件
                    focusListener?.invoke(false)
                }
            }
        }
        layoutListener = globalLayoutListener
        holder.editView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)

        // maxLength 0 or null gives 140 and any other value is used as is; with the fixed 0 the
        // limit is always 140.
        holder.editView.filters = arrayOf(InputFilter.LengthFilter(maxLength?.let { if (it == 0) 140 else it } ?: 140))

        RxView.clicks(holder.itemView).throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribeBy(onNext = {
                listener()
            })
        // One line of "This" at 15 times the density is measured to get the line height; the 200px
        // width only has to fit the single word.
        val textPaint = TextPaint()
        textPaint.isAntiAlias = true // 设置抗锯齿;
        textPaint.textSize = 15 * holder.itemView.resources.displayMetrics.density; // 字体大小;
        textPaint.color = Color.BLACK; // 颜色;
        val width = 200; // StaticLayout的宽度;
        val measureLayout = StaticLayout(
            "This",
            textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,
            false)
        val textHeight = measureLayout.height
        val height = 4 * textHeight; // 四行文字的高度;
        // With a line height of 40px the box is set to 160px, four lines.
        holder.editView.height = height

        // The highlighted state shows the tip view even when the text is short, until the next
        // text change hides it again.
        if (highlighted) {
            holder.groupView.visibility = View.VISIBLE
            holder.tipView.visibility = View.VISIBLE
            holder.itemView.setBackgroundResource(R.drawable.background_ffffff_radius_12dp_border_ffce16_2dp)
        } else {
            holder.groupView.visibility = View.GONE
            holder.tipView.visibility = View.GONE
            holder.itemView.setBackgroundResource(R.drawable.background_ffffff_radius_12dp)
        }
    }

    override fun bind(holder: AdventureStepEditHolder, previouslyBoundModel: EpoxyModel<*>) {
        // A rebuilt model binds the holder without an unbind first, so the listeners the previous
        // model added to it are removed here.
        (previouslyBoundModel as? AdventureInputModel)?.removeListeners(holder)
        super.bind(holder, previouslyBoundModel)
    }

    /**
     * Unbinding detaches both listeners so they cannot fire into a holder that has been reused.
     */
    override fun unbind(holder: AdventureStepEditHolder) {
        super.unbind(holder)
        removeListeners(holder)
    }

    /**
     * The fields are cleared after removal, so a second call finds nothing and does nothing.
     */
    private fun removeListeners(holder: AdventureStepEditHolder) {
        textWatcher?.let { holder.editView.removeTextChangedListener(it) }
        layoutListener?.let { holder.editView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        textWatcher = null
        layoutListener = null
    }

}
