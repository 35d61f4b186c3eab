/*
 * Drives a PtrSimpleRecyclerView laid out at 480x800 in a bare Activity through touches, scrolls
 * and autoRefresh, and checks which OnRefreshListener calls arrive and which PtrStatus the layout
 * ends in. Every test starts from showList, whose adapter reads the mutable rows count. The main
 * looper is paused, so settle moves the clock and runs queued tasks by hand until the scroller's
 * animation finishes.
 */
package org.velreren.basecore.widget.ptr

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowSystemClock
import org.velreren.basecore.widget.ptr.layout.PtrAbstractLayout
import org.velreren.basecore.widget.ptr.widget.PtrSimpleRecyclerView
import java.time.Duration

/**
 * The pull-to-refresh job: a PtrSimpleRecyclerView on screen, pulled down by touch, calls its refresh
 * listener; scrolled to the bottom with auto-load on, it calls the load-more listener; stopRefresh brings it
 * back to rest.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class PtrPullTest {

    private lateinit var ptr: PtrSimpleRecyclerView
    private val calls = mutableListOf<String>()
    /**
     * Read by getItemCount on every call, so changing it and notifying the adapter resizes the
     * list.
     */
    private var rows = 3

    @Before
    fun showList() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ptr = PtrSimpleRecyclerView(activity)
        ptr.setLayoutManager(LinearLayoutManager(activity))
        ptr.setAdapter(object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(parent.context).apply { height = 40 }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = "row $position"
            }
            override fun getItemCount() = rows
        })
        ptr.setOnRefreshListener(object : PtrAbstractLayout.OnRefreshListener {
            override fun onRefresh() { calls += "refresh" }
            override fun onLoadMore() { calls += "loadMore" }
        })
        activity.setContentView(ptr, ViewGroup.LayoutParams(480, 800))
        // Measured and laid out by hand so the children have sizes before any touch; idling
        // afterwards runs anything posted during layout.
        ptr.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        ptr.layout(0, 0, 480, 800)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun touch(action: Int, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Every event sits at x = 100 with equal down and event times; only the action and y vary.
        val ev = MotionEvent.obtain(now, now, action, 100f, y, 0)
        ptr.dispatchTouchEvent(ev)
        ev.recycle()
    }

    /** The layout's scroller reposts itself each frame, so time is moved on frame by frame. */
    private fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        // 200 frames of 16 ms move the clock about 3.2 s; up to three queued tasks run per frame,
        // skipping when the queue is empty.
        repeat(200) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16))
            repeat(3) { if (!looper.isIdle) looper.runOneTask() }
        }
    }

    @Test
    fun pullingDownRefreshesAndStopRefreshReturnsToRest() {
        touch(MotionEvent.ACTION_DOWN, 100f)
        var y = 100f
        // Fifteen moves of 25 px carry the finger from y = 100 to y = 475, a 375 px drag.
        repeat(15) { y += 25f; touch(MotionEvent.ACTION_MOVE, y) }
        touch(MotionEvent.ACTION_UP, y)
        settle()

        assertEquals(listOf("refresh"), calls)
        assertEquals(PtrAbstractLayout.PtrStatus.PTR_STATUS_REFRESHING, ptr.status)

        ptr.stopRefresh()
        settle()
        assertEquals(PtrAbstractLayout.PtrStatus.PTR_STATUS_INIT, ptr.status)
        assertEquals(0, ptr.contentView.top)
    }

    @Test
    fun loadAtTheBottomCallsLoadMoreOnce() {
        ptr.setEnableAutoLoad(true)
        rows = 30
        // The adapter is taken from the inner RecyclerView, so the 30-row count is seen before the
        // re-layout below.
        ptr.contentView.adapter!!.notifyDataSetChanged()
        ptr.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        ptr.layout(0, 0, 480, 800)
        // 30 rows of 40 px make 1200 px against 800 px of height, so the 2000 px scroll stops at
        // the bottom; the small scroll up and back down then moves the list again at its end.
        ptr.contentView.scrollBy(0, 2000)
        settle()
        ptr.contentView.scrollBy(0, -100)
        ptr.contentView.scrollBy(0, 100)
        settle()

        assertEquals(listOf("loadMore"), calls)
        assertEquals(PtrAbstractLayout.PtrStatus.PTR_STATUS_LOADING, ptr.status)
    }

    @Test
    fun autoRefreshShowsTheHeaderAndRefreshes() {
        ptr.autoRefresh()
        settle()

        assertEquals(listOf("refresh"), calls)
        assertEquals(PtrAbstractLayout.PtrStatus.PTR_STATUS_REFRESHING, ptr.status)
        // While refreshing, the content sits exactly one header height below the top.
        assertEquals(ptr.refreshHeader.height, ptr.contentView.top)
    }

    @Test
    fun shortPullDoesNotRefresh() {
        touch(MotionEvent.ACTION_DOWN, 100f)
        // This drag reaches only 50 px below the down point, against 375 px in the refreshing
        // test.
        touch(MotionEvent.ACTION_MOVE, 130f)
        touch(MotionEvent.ACTION_MOVE, 150f)
        touch(MotionEvent.ACTION_UP, 150f)
        settle()

        assertEquals(emptyList<String>(), calls)
        assertEquals(PtrAbstractLayout.PtrStatus.PTR_STATUS_INIT, ptr.status)
    }
}
