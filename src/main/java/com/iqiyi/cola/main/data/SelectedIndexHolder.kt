/*
 * Process-wide index that starts at 0; it is volatile, so a write on one thread is seen by reads
 * on others.
 */
package com.iqiyi.cola.main.data

object SelectedIndexHolder {
    @Volatile
    var selectedIndex: Int = 0
}
