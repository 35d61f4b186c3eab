// Stands in for the class Glide's annotation processor generates with GeneratedAppGlideModuleImpl: every
// RequestManager Glide.with(...) hands out is the app's com.iqiyi.cola.GlideRequests.
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.iqiyi.cola.GlideRequests;

final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode,
                                Context context) {
        return new GlideRequests(glide, lifecycle, treeNode, context);
    }
}
