/*
 * Abstract Epoxy model tied to PlaceholderHolder, with nothing added to the base class.
 */
package com.iqiyi.cola.user.model

import com.airbnb.epoxy.EpoxyModelWithHolder

abstract class PlaceholderModel : EpoxyModelWithHolder<PlaceholderHolder>()
