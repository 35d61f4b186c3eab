/*
 * Wraps a response in a status code, a payload of type T, a message and a serial number, which
 * Gson fills by their SerializedName keys. equals, hashCode and toString cover all four, and data
 * is compared through its own equals.
 */
package com.iqiyi.cola.gamehall.model

import com.google.gson.annotations.SerializedName

class NBaseResp<T> {
    @SerializedName("code")
    var code: String? = null
    @SerializedName("data")
    var data: T? = null
    @SerializedName("msg")
    var msg: String? = null
    @SerializedName("serialId")
    var serialId: Int = 0

    /**
     * True only when code equals this exact literal. A null code, or any other code, even one that
     * differs only in letter case, gives false whatever data holds.
     */
    val isSuccess: Boolean
        get() = code == "A00000"

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other is NBaseResp<*>) {
            other.apply {
                return this@NBaseResp.code == code &&
                        this@NBaseResp.data == data &&
                        this@NBaseResp.msg == msg &&
                        this@NBaseResp.serialId == serialId
            }
        }
        return false
    }

    override fun hashCode(): Int {
        var result = code?.hashCode() ?: 0
        result = result * 31 + (data?.hashCode() ?: 0)
        result = result * 31 + (msg?.hashCode() ?: 0)
        result = result * 31 + serialId
        return result
    }

    override fun toString(): String {
        return "NBaseResp(code=$code, data=$data, msg=$msg, serialId=$serialId)"
    }
}
