/*
 * Maps a LogFile to its file's absolute path, or to an empty string when it has no file.
 */
package com.iqiyi.cola.user

import com.iqiyi.cola.log.LogFile
import io.reactivex.functions.Function

object FeedbackLogPathMapper : Function<LogFile, String> {
    override fun apply(it: LogFile): String {
        return it.file?.absolutePath ?: ""
    }
}
