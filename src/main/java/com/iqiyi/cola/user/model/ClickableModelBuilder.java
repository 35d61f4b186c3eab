/*
 * Builder contract for a clickable model: click and long-click callbacks plus a string id, each
 * returning the builder.
 */
package com.iqiyi.cola.user.model;

public interface ClickableModelBuilder {
    ClickableModelBuilder setOnClick(kotlin.jvm.functions.Function0<kotlin.Unit> listener);

    ClickableModelBuilder setOnLongClick(kotlin.jvm.functions.Function0<kotlin.Unit> listener);

    ClickableModelBuilder setId(CharSequence key);
}
