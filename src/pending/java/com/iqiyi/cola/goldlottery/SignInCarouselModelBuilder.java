package com.iqiyi.cola.goldlottery;

import com.airbnb.epoxy.q;

import java.util.List;

/**
 * Chainable setters: each one returns the builder so calls can be strung together.
 */
public interface SignInCarouselModelBuilder {

    SignInCarouselModelBuilder setPadding(com.airbnb.epoxy.d_2.a_2 padding);

    SignInCarouselModelBuilder setModels(List<? extends q<?>> models);

    SignInCarouselModelBuilder setModelId(CharSequence id);
}
