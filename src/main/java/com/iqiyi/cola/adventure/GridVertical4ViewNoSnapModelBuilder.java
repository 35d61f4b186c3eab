package com.iqiyi.cola.adventure;

import com.airbnb.epoxy.q;

import java.util.List;

/**
 * Fluent setters that each return the builder, so calls can be chained.
 */
public interface GridVertical4ViewNoSnapModelBuilder {
  GridVertical4ViewNoSnapModelBuilder padding(com.airbnb.epoxy.d_2.a_2 padding);

  GridVertical4ViewNoSnapModelBuilder models(List<? extends q<?>> models);

  GridVertical4ViewNoSnapModelBuilder id(CharSequence id);
}
