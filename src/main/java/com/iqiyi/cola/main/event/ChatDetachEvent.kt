/*
 * Data class holding one nullable User.
 */
package com.iqiyi.cola.main.event

import com.iqiyi.cola.models.User

data class ChatDetachEvent(val user: User?)
