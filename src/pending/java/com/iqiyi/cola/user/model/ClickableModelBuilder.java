package com.iqiyi.cola.user.model;

/**
 * The click and long-click listeners are set separately, and each setter returns the builder for
 * chaining.
 */
public interface ClickableModelBuilder {
    ClickableModelBuilder setOnClick(g.f.a.a_2<g.s> listener);

    ClickableModelBuilder setOnLongClick(g.f.a.a_2<g.s> listener);

    ClickableModelBuilder setId(CharSequence key);
}
