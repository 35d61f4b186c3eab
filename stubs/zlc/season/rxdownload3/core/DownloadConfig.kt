// Stand-in for zlc.season.rxdownload3.core.DownloadConfig (RxDownload 1.2.x, served by no Maven registry):
// holds the default save folder and the extensions registered at init. Only the calls the app makes.
package zlc.season.rxdownload3.core

import android.content.Context

object DownloadConfig {
    var context: Context? = null
        private set
    var defaultSavePath: String = ""
        private set
    val extensions = mutableListOf<Class<*>>()

    fun init(builder: Builder) {
        context = builder.context
        defaultSavePath = builder.defaultSavePath
        extensions.clear()
        extensions.addAll(builder.extensions)
    }

    class Builder private constructor(val context: Context) {
        var defaultSavePath: String = ""
            private set
        val extensions = mutableListOf<Class<*>>()

        fun setDefaultPath(path: String): Builder {
            defaultSavePath = path
            return this
        }

        fun addExtension(extension: Class<*>): Builder {
            extensions.add(extension)
            return this
        }

        companion object {
            @JvmStatic
            fun create(context: Context): Builder = Builder(context.applicationContext ?: context)
        }
    }
}
