/*
 * Factory function object returning a new ChatTabFragment on each invocation.
 */
package com.iqiyi.cola.main

import com.iqiyi.cola.friends.ChatTabFragment

object CreateFriendsFragmentLambda : () -> ChatTabFragment {
    override fun invoke(): ChatTabFragment = ChatTabFragment()
}
