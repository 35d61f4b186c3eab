/*
 * Adds isBadge to IMMessage, true when its msgType equals the user-medal label.
 */
package com.iqiyi.cola.user.model

import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.chatsdk.MsgType

val IMMessage.isBadge
    get() = this.msgType == MsgType.MSG_TYPE_USER_MEDAL.label
