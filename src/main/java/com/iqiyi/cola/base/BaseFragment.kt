/*
 * Base fragment that caches findViewById results by id in a lazily created map and empties the map
 * in onDestroyView, so later lookups search the recreated view.
 */
package com.iqiyi.cola.base

import android.view.View
import com.gyf.barlibrary.ImmersionFragment

/**
 * Base fragment.
 */
abstract class BaseFragment : ImmersionFragment() {

    private var viewCache: HashMap<Int, View?>? = null
    open fun findViewCached(id: Int): View? {
        val viewCache = this.viewCache ?: HashMap<Int, View?>().also { this.viewCache = it }
        // getOrPut stores and returns a non-null lookup, but a null result (view not created or id
        // missing) is looked up again on every call.
        return viewCache.getOrPut(id) {
            view?.findViewById(id)
        }
    }

    override fun immersionInit() {

    }

    open fun clearCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
