/*
 * Immutable value holding one activity id; equality and hashing compare only that id.
 */
package com.iqiyi.cola.supercompetition.a

data class ActivityUpdateEvent(val activityId: Int) {

}
