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

        // Server codes MainActivity.handleError tells apart. E02002 is the code other screens
        // answer with a login prompt; E02005 the one they answer with a "not enough" notice;
        // TOKEN_EXPIRED sits beside E00005 in the codes that log the user out.
        val TOKEN_EXPIRED = ErrorCode("E00006", "token已过期")
        val NO_LOGIN = ErrorCode("E02002", "未登录")
        val F_NOEXIST = ErrorCode("E02004", "用户不存在")
        val NOT_ENOUGH_CAPITAL = ErrorCode("E02005", "余额不足")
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
