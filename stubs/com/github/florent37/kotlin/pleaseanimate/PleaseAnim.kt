// Stand-in for com.github.florent37:kotlinpleaseanimate (not served by Maven Central): only the calls the chat rows and the adventure wizard make, run with ViewPropertyAnimator.
package com.github.florent37.kotlin.pleaseanimate

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Interpolator

/** Starts a chain of animation steps; the first step lasts duration ms. */
fun please(duration: Long = 300L, interpolator: Interpolator? = null, block: PleaseAnim.() -> Unit): PleaseAnim =
        PleaseAnim(duration, interpolator, null).apply(block)

class PleaseAnim internal constructor(
        private val duration: Long,
        private val interpolator: Interpolator?,
        private val previous: PleaseAnim?) {

    /** What one view should become at the end of this step. */
    class Expectations {
        internal var scaleX: Float? = null
        internal var scaleY: Float? = null
        internal var alpha: Float? = null

        fun scale(x: Float, y: Float) {
            scaleX = x
            scaleY = y
        }

        fun alpha(value: Float) {
            alpha = value
        }

        /** Horizontal place at the end of the step, worked out from the view when the step runs. */
        internal var translationX: ((View) -> Float)? = null

        /** Moves the view so its left edge sits marginDp right of the other view's right edge. */
        fun toRightOf(other: View, marginDp: Float? = null) {
            translationX = { view -> other.x + other.width + px(view, marginDp) - view.left }
        }

        /** Moves the view so its right edge sits marginDp left of the other view's left edge. */
        fun toLeftOf(other: View, marginDp: Float? = null) {
            translationX = { view -> other.x - px(view, marginDp) - view.width - view.left }
        }

        /** Moves the view so its right edge sits marginDp inside its parent's right edge. */
        fun rightOfItsParent(marginDp: Float? = null) {
            translationX = { view ->
                val parentWidth = (view.parent as? View)?.width ?: view.right
                parentWidth - px(view, marginDp) - view.width - view.left
            }
        }

        private fun px(view: View, dp: Float?): Float = (dp ?: 0f) * view.resources.displayMetrics.density
    }

    class ViewExpectation internal constructor(internal val view: View) {
        internal val expectations = Expectations()

        infix fun toBe(block: Expectations.() -> Unit) {
            expectations.block()
        }
    }

    private val targets = mutableListOf<ViewExpectation>()
    private var next: PleaseAnim? = null
    private var cancelled = false
    private val handler = Handler(Looper.getMainLooper())

    fun animate(view: View): ViewExpectation = ViewExpectation(view).also { targets.add(it) }

    /** Adds a step that runs once this one has ended. */
    fun thenCouldYou(duration: Long = 300L, interpolator: Interpolator? = null, block: PleaseAnim.() -> Unit = {}): PleaseAnim {
        val step = PleaseAnim(duration, interpolator, this).apply(block)
        next = step
        return step
    }

    /** Runs the chain from its first step. */
    fun start(): PleaseAnim {
        first().runStep()
        return this
    }

    /** Stops every step of the chain where it is. */
    fun cancel() {
        var step: PleaseAnim? = first()
        while (step != null) {
            step.cancelled = true
            step.handler.removeCallbacksAndMessages(null)
            step.targets.forEach { it.view.animate().cancel() }
            step = step.next
        }
    }

    private fun first(): PleaseAnim = previous?.first() ?: this

    private fun runStep() {
        if (cancelled) return
        targets.forEach { target ->
            val animator = target.view.animate().setDuration(duration)
            interpolator?.let { animator.interpolator = it }
            target.expectations.scaleX?.let { animator.scaleX(it) }
            target.expectations.scaleY?.let { animator.scaleY(it) }
            target.expectations.alpha?.let { animator.alpha(it) }
            target.expectations.translationX?.let { animator.translationX(it(target.view)) }
            animator.start()
        }
        val following = next ?: return
        handler.postDelayed({ following.runStep() }, duration)
    }
}
