/*
 * Factory function object returning a new FindPeopleFragment on each invocation.
 */
package com.iqiyi.cola.main

object CreateChatFragmentLambda : () -> FindPeopleFragment {
    override fun invoke(): FindPeopleFragment = FindPeopleFragment()
}
