/*
 * Gson adapter that reads a Boolean leniently from JSON booleans, numbers, strings or null, and
 * writes it as a plain JSON boolean or null.
 */
package com.iqiyi.net

import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

internal class BooleanAdapter : TypeAdapter<Boolean>() {
    companion object {
        /**
         * Example: "yes" gives true, "TRUE" gives true, "False" gives false, "0" gives false and "
         * " gives false.
         */
        fun isTrueValue(name: String): Boolean {
            // Blank strings, "0" and "false" are false; every other string is true.
            return !name.isBlank() && !name.equals("false", true) && (name.equals("true", true) || name != "0")
        }
    }

    override fun write(out: JsonWriter, value: Boolean?) {
        if (value == null) {
            out.nullValue()
        } else {
            out.value(value)
        }
    }
    override fun read(`in`: JsonReader): Boolean? {
        return when (val asToken = `in`.peek()) {
            JsonToken.BOOLEAN -> `in`.nextBoolean()
            JsonToken.NULL -> {
                // A JSON null is consumed and read as false, never as a null Boolean.
                `in`.nextNull()
                false
            }
            JsonToken.NUMBER -> {
                // Only positive integers give true: 0 and -1 give false, and a non-integer such as
                // 1.5 makes nextInt throw.
                `in`.nextInt() > 0
            }
            JsonToken.STRING -> {
                val str = `in`.nextString()
                return isTrueValue(str)
            }
            else -> throw JsonParseException("Expected BOOLEAN or NUMBER but was $asToken")
        }
    }
}
