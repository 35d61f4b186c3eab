/*
 * An empty AppGlideModule marked with @GlideModule, so Glide's annotation processor generates the
 * app's Glide API with default options.
 */
package com.iqiyi.cola

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class ColaAppGlideModule : AppGlideModule() {

}
