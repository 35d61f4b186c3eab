package com.iqiyi.cola.update.util

// Empty placeholder class.
class UpdateStub {
}
