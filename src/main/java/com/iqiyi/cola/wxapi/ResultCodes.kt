/*
 * Exposes integer result codes through getters on the ResultCode companion and keeps the constants
 * themselves private.
 */
package com.iqiyi.cola.wxapi

interface ResultCodes {

    /**
     * The companion is named, so Java can call ResultCodes.ResultCode.getOk().
     */
    companion object ResultCode {
        fun getPending(): Int {
            return PENDING
        }

        fun getOk(): Int {
            return OK
        }

        fun getCommError(): Int {
            return COMM_ERROR
        }

        fun getUserCancel(): Int {
            return USER_CANCEL
        }

        fun getAuthDenied(): Int {
            return AUTH_DENIED
        }

        fun getUnsupported(): Int {
            return UNSUPPORTED
        }

        /**
         * Zero means success, a positive value means still pending, and negative values are kinds
         * of failure.
         */
        private val PENDING = 1
        private val OK = 0
        private val COMM_ERROR = -1
        private val USER_CANCEL = -2
        private val SENT_FAILED = -3
        private val AUTH_DENIED = -4
        private val UNSUPPORTED = -5
    }
}
