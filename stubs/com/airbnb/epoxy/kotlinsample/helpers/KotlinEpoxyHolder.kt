// Stand-in for KotlinEpoxyHolder from the Epoxy Kotlin sample (com.airbnb.epoxy.kotlinsample.helpers), not shipped in the epoxy artifact.
package com.airbnb.epoxy.kotlinsample.helpers

import android.view.View
import com.airbnb.epoxy.EpoxyHolder
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * An EpoxyHolder whose views are found lazily by id: `val title: TextView by bind(R.id.title)`.
 */
abstract class KotlinEpoxyHolder : EpoxyHolder() {
    private lateinit var view: View

    override fun bindView(itemView: View) {
        view = itemView
    }

    protected fun <V : View> bind(id: Int): ReadOnlyProperty<KotlinEpoxyHolder, V> =
            Lazy { holder: KotlinEpoxyHolder, prop ->
                @Suppress("UNCHECKED_CAST")
                holder.view.findViewById<View>(id) as V?
                        ?: throw IllegalStateException("View ID $id for '${prop.name}' not found.")
            }

    /**
     * Caches the view on first read, once the holder has been bound to its item view.
     */
    private class Lazy<V>(
            private val initializer: (KotlinEpoxyHolder, KProperty<*>) -> V
    ) : ReadOnlyProperty<KotlinEpoxyHolder, V> {
        private object EMPTY

        private var value: Any? = EMPTY

        override fun getValue(thisRef: KotlinEpoxyHolder, property: KProperty<*>): V {
            if (value == EMPTY) {
                value = initializer(thisRef, property)
            }
            @Suppress("UNCHECKED_CAST")
            return value as V
        }
    }
}
