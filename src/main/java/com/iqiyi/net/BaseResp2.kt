package com.iqiyi.net

/**
 * Second name callers use for the [BaseResp] envelope (code, msg, data; success is "A00000").
 */
typealias BaseResp2<DATA> = BaseResp<DATA>
