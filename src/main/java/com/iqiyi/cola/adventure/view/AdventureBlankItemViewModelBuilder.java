package com.iqiyi.cola.adventure.view;

/**
 * Builder view of the blank row model, exposing only a string id.
 */
public interface AdventureBlankItemViewModelBuilder {
  AdventureBlankItemViewModelBuilder id(CharSequence id);
}
