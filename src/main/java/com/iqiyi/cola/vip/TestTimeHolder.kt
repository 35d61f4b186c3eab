/*
 * Holds a process-wide testTime that VipMainActivity sends with getCenterStage; it stays null
 * until set.
 */
package com.iqiyi.cola.vip

class TestTimeHolder {

    companion object {
        var testTime: Long? = null

        private var testEnabled: Boolean = true
    }
}
