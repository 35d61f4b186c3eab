/*
 * Shared formatter giving one decimal place: 3.14 becomes "3.1".
 */
package com.iqiyi.cola.user.widget

import java.text.DecimalFormat

object DecimalFormats {
    val format = DecimalFormat("#0.0")
}
