/*
 * Draws one frame of a mirrored level meter. On each tick it picks a random level and gives bars 1
 * up to level + 1 in two eight-bar rows the b3e5ff drawable; the rest get the eeeeee drawable that
 * pauseAnimations also uses for idle bars. It keeps no state between ticks, so each frame ignores
 * the one before it. When a level is chosen, all sixteen bars are repainted. The dialog builds a
 * new instance on each start of playback from the d1..d8 views of its left and right wave
 * containers, and feeds it a tick every 200 ms on the main thread.
 */
package com.iqiyi.cola.main

import android.view.View
import com.iqiyi.cola.R
import io.reactivex.functions.Consumer
import kotlin.random.Random

/**
 * Holds the sixteen bar views in order, from bar 1 (always lit when a level is drawn) to bar 8
 * (lit only at the top level). The views belong to the dialog's layout, which is why the dialog
 * disposes the ticker before the view is destroyed.
 */
internal class WaveFrameUpdater(
    val leftWave1: View,
    val leftWave2: View,
    val leftWave3: View,
    val leftWave4: View,
    val leftWave5: View,
    val leftWave6: View,
    val leftWave7: View,
    val leftWave8: View,
    val rightWave1: View,
    val rightWave2: View,
    val rightWave3: View,
    val rightWave4: View,
    val rightWave5: View,
    val rightWave6: View,
    val rightWave7: View,
    val rightWave8: View
) : Consumer<Long> {
    /**
     * The tick count t is not used; only the random level decides the frame. It has to run on the
     * main thread because it changes view backgrounds, which is why the dialog uses observeOn with
     * the main thread.
     */
    override fun accept(t: Long) {
        // Random.nextInt() can return any Int, and Kotlin's % keeps the sign of the dividend, so
        // the remainder runs from -7 to 7. Only 0 to 7 match a branch. A negative remainder, for
        // example nextInt() = -19 giving -19 % 8 = -3, matches nothing, and that tick leaves all
        // bars as they were. As a result, close to half of all ticks show no change.
        when (Random.nextInt() % 8) {
            // Level 0, for example nextInt() = 16: only bar 1 on each side is lit, the lowest
            // reading that still shows something.
            0 -> {
                leftWave1.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                // Bars above the level are set back to idle explicitly, because an earlier, higher
                // frame may have lit them and nothing else clears them.
                leftWave2.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                leftWave3.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                leftWave4.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                leftWave5.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                leftWave6.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                leftWave7.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                leftWave8.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)

                // The right row repeats the left row's level exactly, here and in every other
                // branch, so the meter is symmetric.
                rightWave1.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave2.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                rightWave3.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                rightWave4.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                rightWave5.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                rightWave6.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                rightWave7.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                rightWave8.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
            }
            // Level 1, for example nextInt() = 17: bars 1 and 2 lit, bars 3 to 8 idle on both
            // sides.
            1 -> {
                leftWave1.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave2.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave3.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                leftWave4.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                leftWave5.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                leftWave6.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                leftWave7.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                leftWave8.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)

                // Same two lit bars on the right as on the left.
                rightWave1.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave2.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave3.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                rightWave4.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                rightWave5.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                rightWave6.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                rightWave7.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                rightWave8.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)

            }
            // Level 2, for example nextInt() = 10: bars 1 to 3 lit, 4 to 8 idle.
            2 -> {
                leftWave1.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave2.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave3.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave4.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                leftWave5.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                leftWave6.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                leftWave7.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                leftWave8.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)

                rightWave1.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave2.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave3.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave4.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                rightWave5.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                rightWave6.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                rightWave7.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                rightWave8.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
            }
            // Level 3: the lower half, bars 1 to 4, is lit and the upper half is idle.
            3 -> {
                leftWave1.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave2.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave3.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave4.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave5.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                leftWave6.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                leftWave7.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                leftWave8.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)

                rightWave1.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave2.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave3.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave4.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave5.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                rightWave6.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                rightWave7.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                rightWave8.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
            }
            // Level 4: bars 1 to 5 lit, 6 to 8 idle; from here on most of each row is lit.
            4 -> {
                leftWave1.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave2.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave3.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave4.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave5.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave6.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                leftWave7.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                leftWave8.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)

                rightWave1.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave2.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave3.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave4.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave5.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave6.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                rightWave7.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                rightWave8.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
            }
            // Level 5: bars 1 to 6 lit, only 7 and 8 idle.
            5 -> {
                leftWave1.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave2.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave3.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave4.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave5.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave6.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave7.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                leftWave8.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)

                rightWave1.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave2.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave3.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave4.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave5.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave6.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave7.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
                rightWave8.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)

            }
            // Level 6: every bar except bar 8 lit on each side.
            6 -> {
                leftWave1.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave2.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave3.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave4.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave5.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave6.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave7.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave8.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)

                rightWave1.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave2.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave3.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave4.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave5.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave6.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave7.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave8.setBackgroundResource(R.drawable.background_eeeeee_radius_1_5dp)
            }
            // Level 7, for example nextInt() = 7 or 15: all eight bars lit on both sides. No
            // branch leaves every bar idle; that look comes from the reset in the dialog's
            // pauseAnimations.
            7 -> {
                leftWave1.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave2.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave3.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave4.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave5.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave6.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave7.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                leftWave8.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)

                rightWave1.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave2.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave3.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave4.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave5.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave6.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave7.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)
                rightWave8.setBackgroundResource(R.drawable.background_b3e5ff_radius_1_5dp)

            }

        }
    }
}
