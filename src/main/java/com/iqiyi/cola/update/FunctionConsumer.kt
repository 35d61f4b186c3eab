package com.iqiyi.cola.update

import io.reactivex.functions.Consumer

/** [io.reactivex.functions.Consumer]接口的简单实现，主要用于提升代码可读性，如下两种方式：
 *
 * ```kotlin
 *
 * // 原始声明的方式
 * .subscribe(object : Consumer<ArrayList<AppInfo>> {
 *      override fun accept(apps: ArrayList<AppInfo>?) {
 *          callback.invoke(apps)
 *      }
 * })
 *
 * // 新方式
 * .subscribe(FunctionConsumer<ArrayList<AppInfo>> { callback.invoke(it) })
 *
 * ```
 */
class FunctionConsumer<T>(private val callback: (T) -> Unit) : Consumer<T> {
    override fun accept(value: T) {
        callback.invoke(value)
    }
}
