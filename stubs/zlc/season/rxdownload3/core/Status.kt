// Stand-in for zlc.season.rxdownload3 (RxDownload 1.2.x, served by no Maven registry): a download's status.
package zlc.season.rxdownload3.core

open class Status(var downloadSize: Long = 0L, var totalSize: Long = 0L) {
    /** "42.50%" style; 0.00% while the size is unknown. */
    fun percent(): String {
        val p = if (totalSize > 0) downloadSize * 100.0 / totalSize else 0.0
        return String.format(java.util.Locale.US, "%.2f%%", p)
    }
}

class Normal(status: Status) : Status(status.downloadSize, status.totalSize)
class Downloading(status: Status) : Status(status.downloadSize, status.totalSize)
class Succeed(status: Status) : Status(status.downloadSize, status.totalSize)
class Failed(status: Status, val throwable: Throwable) : Status(status.downloadSize, status.totalSize)
