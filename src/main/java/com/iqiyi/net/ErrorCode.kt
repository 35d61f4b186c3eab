package com.iqiyi.net

class ErrorCode(
    val code: String,
    val message: String
) {

    companion object {

        val retryLater = ErrorCode("COLA0000000", "请稍后再试")
        val tokenEmpty = ErrorCode("COLA0000001", "token为空")
        val profileUnedited = ErrorCode("COLA0000002", "还未编辑资料")
        val parseError = ErrorCode("COLA0000003", "数据解析异常")
        val timeout = ErrorCode("COLA0000004", "网络请求超时，请稍后重试")
        val noNetwork = ErrorCode("COLA0000006", "没有网络连接")
        val other = ErrorCode("COLA0000007", "其他异常")
    }

    /**
     * Two codes are equal only when both code and message match, so the same code with different
     * text is not equal.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is ErrorCode -> code == other.code && message == other.message
            else -> false
        }
    }

    /**
     * Hashes the same two fields as equals, keeping the two consistent.
     */
    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + message.hashCode()
        return result
    }

    override fun toString(): String {
        return "Error(code=$code, message=$message)"
    }
}
