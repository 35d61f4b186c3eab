/*
 * Describes a one-off event as an event type plus String or File content that hands itself to
 * OneTime.send. Builder collects text or a file according to the type fixed at construction and
 * builds the matching request class.
 */
package com.iqiyi.cola.onetime

import android.util.Log
import java.io.File

interface OneTimeRequest<out T> {
    fun send()

    val eventType: Int
    val content: T

    companion object {
        const val TYPE_STRING = 0
        const val TYPE_FILE = 1
    }

    class TextRequest(override val eventType: Int,
                      override val content: String): OneTimeRequest<String> {
        override fun send() {
            try {
                // Only exceptions thrown synchronously are caught and logged here; upload errors
                // surface later in the onError handler inside OneTime.send.
                OneTime.send(this)
            } catch (e: Exception){
                when (e){
                    is NullPointerException -> {
                        Log.e("OneTime", "Sending request failed, have you called OneTime.init() first?")
                    }
                    else -> {
                        Log.e("OneTime", "$e")
                    }
                }
            }
        }
    }

    class FileRequest(override val eventType: Int,
                      override val content: File): OneTimeRequest<File> {
        override fun send() {
            try {
                OneTime.send(this)
            } catch (e: Exception){
                when (e){
                    is NullPointerException -> {
                        Log.e("OneTime", "Sending request failed, have you called OneTime.init() first?")
                    }
                    else -> {
                        Log.e("OneTime", "Sending request failed, $e")
                    }
                }
            }

        }
    }

    /**
     * The type is checked in init, so the final else in build cannot be reached by a constructed
     * Builder.
     */
    class Builder(private val type: Int = TYPE_STRING){

        init {
            if (type != TYPE_FILE && type != TYPE_STRING)
            throw IllegalArgumentException("type must be TYPE_STRING OR TYPE_FILE")
        }

        private val contentBuilder = StringBuffer()
        private var file: File? = null
        /**
         * Stays -1 when setEventType is never called, and build passes it on unchanged.
         */
        private var eventType: Int = -1

        fun setEventType(eventType: Int): Builder {
            this.eventType = eventType
            return this
        }

        fun file(file: File): Builder {
            this.file = file
            return this
        }

        fun file(filePath: String): Builder {
            this.file = File(filePath)
            return this
        }

        fun appendContent(content: String?): Builder {
            // Each call adds a <br> separator, so appendContent("a") then appendContent("b")
            // yields a<br>b<br>; a null argument appends the text null.
            contentBuilder.append(content).append("<br>")
            return this
        }

        fun build(): OneTimeRequest<*> {
            if (type== TYPE_STRING) {
                return TextRequest(eventType, contentBuilder.toString())
            }else if (type== TYPE_FILE){
                // A file-type builder with no file set fails here with IllegalArgumentException.
                return FileRequest(eventType, file?:throw IllegalArgumentException("You must call file(file: File) or file(filePath: String) before."))
            }else throw UnsupportedOperationException("unsupported OneTimeRequest type $type")
        }
    }
}
