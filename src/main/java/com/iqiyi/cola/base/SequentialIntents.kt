/*
 * Extension that lets any Context start a chain of intents: it starts the first one and stores the
 * rest in the extra that BaseActivity reads to continue the chain.
 */
package com.iqiyi.cola.base

import android.content.Context
import android.content.Intent
import java.util.ArrayList

fun Context.startActivitySequentially(intents : List<Intent>) {
    if (intents.isEmpty()) {
        throw IllegalArgumentException("intents can not be empty")
    }

    if (intents.size == 1) {
        startActivity(intents[0])
    } else {
        val remain = intents.subList(1, intents.size)
        val first = intents[0]
        first.putExtra(BaseActivity.EXTRA_SEQUENTIAL_INTENTS, ArrayList(remain))
        startActivity(first)
    }
}
