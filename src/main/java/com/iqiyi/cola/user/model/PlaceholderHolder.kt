/*
 * Holder with no bound views, for rows that need no view lookups.
 */
package com.iqiyi.cola.user.model

import com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder

class PlaceholderHolder : KotlinEpoxyHolder()
