/*
 * Opens a screen that puts a GoldLotteryAdditionFragment, built from the title that launch()
 * stores as an intent extra, into the content view.
 */
package com.iqiyi.cola.goldlottery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.iqiyi.cola.base.PushDispatchActivity
import com.iqiyi.cola.util.getStringOrNull

class GoldLotterySignAdditionActivity : PushDispatchActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read from the extra that launch() writes under TITLE; an intent started some other way
        // may not carry it.
        val title = intent.getStringOrNull(TITLE)

        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .add(android.R.id.content, GoldLotteryAdditionFragment.newInstance(title))
                    .commit()
        }
    }

    companion object {

        /**
         * The key shared by launch() and onCreate(); both must use this constant for the title to
         * arrive.
         */
        private const val TITLE = "com.iqiyi.cola.goldlottery.GoldLotterySignAdditionActivity.Title"

        fun launch(context: Context, title: String) {
            val intent = Intent(context, GoldLotterySignAdditionActivity::class.java)
            intent.putExtra(TITLE, title)
            context.startActivity(intent)
        }
    }
}
