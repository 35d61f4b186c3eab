package com.iqiyi.cola.user.model

import com.airbnb.epoxy.a.a.a_2

/**
 * Declares no views of its own.
 */
class PlaceholderHolder : a_2()
