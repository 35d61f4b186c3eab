/*
 * Shows the gold lottery screen by placing GoldLotteryFragment.create() in the content view, after
 * sending a type-22 page pingback on every onCreate, recreations included. launch() opens it
 * sliding up and finish() leaves sliding down.
 */
package com.iqiyi.cola.goldlottery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.iqiyi.cola.R
import com.iqiyi.cola.base.PushDispatchActivity
import com.iqiyi.cola.pingback.PingbackManager2

class GoldLotteryActivity : PushDispatchActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val params = mapOf("rpage" to "colagolddraw")
        PingbackManager2.send(PingbackManager2.buildPingback(type = "22", map = params))

        // A recreated activity gets its fragment back from saved state, so adding another here
        // would stack two copies.
        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .add(android.R.id.content, GoldLotteryFragment.create())
                    .commit()
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_down)
    }

    companion object {

        fun launch(activity: Activity) {
            val intent = Intent(activity, GoldLotteryActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.anim_hold)
        }
    }
}
