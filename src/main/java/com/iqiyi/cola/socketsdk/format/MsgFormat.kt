/*
 * Formats a server reply message as a single "code, msg" line.
 */
package com.iqiyi.cola.socketsdk.format

import com.iqiyi.cola.socketsdk.protobuf.ResMsg

fun ResMsg.Msg.toPrettyString(): String = "code: $code, msg: $msg"
