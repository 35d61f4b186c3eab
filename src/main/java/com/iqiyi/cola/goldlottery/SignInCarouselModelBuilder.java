/*
 * Chainable setters for padding, child models and model ID; SignInCarouselModel implements each
 * one by delegating to its own setters.
 */
package com.iqiyi.cola.goldlottery;

import com.airbnb.epoxy.EpoxyModel;

import java.util.List;

public interface SignInCarouselModelBuilder {

    SignInCarouselModelBuilder setPadding(com.airbnb.epoxy.Carousel.Padding padding);

    SignInCarouselModelBuilder setModels(List<? extends EpoxyModel<?>> models);

    SignInCarouselModelBuilder setModelId(CharSequence id);
}
