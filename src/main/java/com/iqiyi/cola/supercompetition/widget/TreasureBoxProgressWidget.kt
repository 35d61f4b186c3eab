/*
 * Places clickable treasure-box icons over a BoxProgressBar and passes the bar's progress changes
 * on to its own listener. addBox waits until the widget has a measured size, then addBoxInternal
 * creates one image view per position and places it horizontally from the bar's divider rectangles
 * or its background's right edge. boxesByIndex and boxViews, both keyed by position, record what
 * has been added. Calling addBox again for a position reuses the existing view and only updates
 * its image, stored info and click handler.
 */
package com.iqiyi.cola.supercompetition.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.util.Log
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.supercompetition.model.ProgressTreasureInfo
import java.util.TreeMap

class TreasureBoxProgressWidget : ConstraintLayout {
    /**
     * Latest box info per position, which is also what decides whether a view for that position
     * already exists.
     */
    private val boxesByIndex = SparseArray<ProgressTreasureInfo>(8)
    /**
     * Box image view per position; views are added to this layout and never removed.
     */
    private val boxViews = TreeMap<Int, ImageView>()
    private var viewCache: HashMap<Int, View?>? = null
    private var progressChangeListener: ((progress: Int, total: Int) -> Unit)? = null


    var onProgressChangedListener: ((progress: Int, total: Int) -> Unit)?
        set(value) {
            progressChangeListener = value
        }
        get() = progressChangeListener


    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_box_progressbar_widget, this)

        // The lambda reads onProgressChangedListener each time it fires, so a listener assigned
        // after construction still receives the bar's changes.
        findCachedView<BoxProgressBar>(ViewIds.id.progressBar).onProgressChangedListener = { progress, total -> this.onProgressChangedListener?.invoke(progress, total) }

    }

    fun addBox(box: ProgressTreasureInfo, listener: ((clickedInfo: ProgressTreasureInfo) -> Unit)?) {
        // Placement needs the progress bar's measured rectangles, so before the first layout the
        // add is deferred to a global-layout callback that removes itself and therefore runs
        // exactly once.
        if (measuredHeight > 0 && measuredWidth > 0) {
            // ready
            addBoxInternal(box.treasurePosition, listener, box)

        } else {

            // need add after view did layout
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)

                    addBoxInternal(box.treasurePosition, listener, box)
                }
            })

        }


    }

    private fun addBoxInternal(position: Int, listener: ((clickedInfo: ProgressTreasureInfo) -> Unit)?, box: ProgressTreasureInfo) {
        Log.d("BoxProgressWidget", "addBoxInternal: $position")
        // A view is created only the first time a position is seen; later calls for the same
        // position skip straight to updating its image and listener.
        if (boxesByIndex[position] == null) {

            val boxView = AppCompatImageView(context)
            val boxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35f, context.resources.displayMetrics).toInt()
            val boxHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34f, context.resources.displayMetrics).toInt()
            val params = LayoutParams(boxWidth, boxHeight)
            // constrain to the parent
            params.startToStart = 0
            params.topToTop = 0
            params.bottomToBottom = 0

            findCachedView<BoxProgressBar>(ViewIds.id.progressBar).let {
                if (position < it.max) {
                    // Positions are 1-based here: position 1 uses divider rectangle 0. The box is
                    // centered on that rectangle; with left 100, right 120 and a box width of
                    // 90px, the margin is 110 - 45 = 65.
                    val rectF = it.getDividerRects()[position - 1]

                    val start = rectF.left + (rectF.right - rectF.left) / 2 - boxWidth / 2

                    params.marginStart = start.toInt()
                } else if (position >= it.max) {
                    // A position at or beyond the bar's max centers the box on the right edge of
                    // the bar's background rectangle.
                    params.marginStart = (it.backgroundRect.right - boxWidth / 2).toInt()

                }
            }

            addView(boxView, params)

            boxViews.put(position, boxView)
        }

        boxesByIndex.put(position, box)

        // Status 0, 1 and 2 each pick a box image; any other status keeps the image the view
        // already had.
        when (box.treasureStatus) {
            0 -> {
                boxViews[position]?.setImageResource(R.drawable.tzs_bx_g_h2x)
            }
            1 -> {
                boxViews[position]?.setImageResource(R.drawable.tzs_bx_g2x)
            }
            2 -> {
                boxViews[position]?.setImageResource(R.drawable.tzs_bx_k2x)
            }
        }
        // The listener is replaced on every call, so a click always reports the most recently
        // added info for that position.
        boxViews[position]?.setOnClickListener(BoxClickListener(listener, box))

    }

    fun <T : View?> findCachedView(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        return viewCache!!.getOrPut(id, { findViewById<View>(id) }) as T
    }

    companion object
}
