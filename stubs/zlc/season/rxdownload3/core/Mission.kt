// Stand-in for zlc.season.rxdownload3 (RxDownload 1.2.x, served by no Maven registry): a download task.
package zlc.season.rxdownload3.core

open class Mission(var url: String, var saveName: String, var savePath: String) {
    constructor(url: String) : this(url, url.substringAfterLast('/').substringBefore('?'), "")

    override fun equals(other: Any?) = other is Mission && other.url == url
    override fun hashCode() = url.hashCode()
}
