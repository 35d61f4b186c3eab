/*
 * User record whose id, nickname and icon can't be reassigned from outside the class.
 */
package com.iqiyi.cola.profile

class UserProfile(val colaId: String, userNickName: String, userIcon: String) {

    var userNickName: String = userNickName
        private set
    var userIcon: String = userIcon
        private set
}
