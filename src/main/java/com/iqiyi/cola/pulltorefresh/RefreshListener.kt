package com.iqiyi.cola.pulltorefresh

/**
 * Callbacks of PullToRefreshLayout: a pull down asks for the first page again, reaching the end of
 * the list asks for the next one.
 */
interface RefreshListener {
    fun onRefresh()

    fun onLoadMore()
}
