/*
 * Chainable setters for the grid model: a Padding, the required child model list, and a string id.
 */
package com.iqiyi.cola.adventure;

import com.airbnb.epoxy.Carousel;
import com.airbnb.epoxy.EpoxyModel;

import java.util.List;

public interface GridVertical4ViewNoSnapModelBuilder {
  GridVertical4ViewNoSnapModelBuilder padding(Carousel.Padding padding);

  GridVertical4ViewNoSnapModelBuilder models(List<? extends EpoxyModel<?>> models);

  GridVertical4ViewNoSnapModelBuilder id(CharSequence id);
}
