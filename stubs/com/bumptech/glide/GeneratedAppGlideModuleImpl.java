// Stands in for the class Glide's annotation processor (com.github.bumptech.glide:compiler) generates for the app's
// @GlideModule com.iqiyi.cola.ColaAppGlideModule; the build runs no annotation processor. Glide finds it by name.
package com.bumptech.glide;

import android.content.Context;

import com.iqiyi.cola.ColaAppGlideModule;

import java.util.Collections;
import java.util.Set;

final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final ColaAppGlideModule appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new ColaAppGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
