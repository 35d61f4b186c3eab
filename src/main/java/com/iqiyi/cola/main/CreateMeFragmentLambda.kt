/*
 * Factory function object returning a new VipFragment on each invocation.
 */
package com.iqiyi.cola.main

object CreateMeFragmentLambda : () -> VipFragment {
    override fun invoke(): VipFragment = VipFragment()
}
