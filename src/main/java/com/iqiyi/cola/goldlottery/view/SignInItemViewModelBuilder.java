package com.iqiyi.cola.goldlottery.view;

/**
 * Builder to build SignInItemViewModel.
 */
public interface SignInItemViewModelBuilder {

  /**
   * This returns the builder so that further calls can chain.
   */
  SignInItemViewModelBuilder setIdText(CharSequence idString);
}
