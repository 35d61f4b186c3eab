package com.iqiyi.cola.pulltorefresh

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View

/**
 * Pull-to-refresh around one list. Pulling down calls onRefresh (when refreshing is allowed);
 * scrolling the list to its end calls onLoadMore once, until finishLoadMore (when loading more is
 * allowed).
 */
class PullToRefreshLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {

    private var refreshListener: RefreshListener? = null
    private var canLoadMore = false
    private var loadingMore = false

    private val loadMoreWatcher = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy > 0 && canLoadMore && !loadingMore && !recyclerView.canScrollVertically(1)) {
                loadingMore = true
                refreshListener?.onLoadMore()
            }
        }
    }

    init {
        setOnRefreshListener { refreshListener?.onRefresh() }
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        // The super constructor adds its spinner before this class is set up; only the list gets
        // the watcher.
        if (child is RecyclerView) {
            child.addOnScrollListener(loadMoreWatcher)
        }
    }

    fun setRefreshListener(listener: RefreshListener) {
        refreshListener = listener
    }

    fun setCanRefresh(canRefresh: Boolean) {
        isEnabled = canRefresh
    }

    fun setCanLoadMore(canLoadMore: Boolean) {
        this.canLoadMore = canLoadMore
    }

    fun finishRefresh() {
        isRefreshing = false
    }

    fun finishLoadMore() {
        loadingMore = false
    }
}
