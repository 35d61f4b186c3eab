/*
 * Builder contract for the error model: setIdText sets its id and setClickListener its click
 * callback, each returning the builder.
 */
package com.iqiyi.cola.goldlottery.view;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Builder to build SignInErrorViewModel.
 */
public interface SignInErrorViewModelBuilder {

  SignInErrorViewModelBuilder setIdText(CharSequence idString);

  SignInErrorViewModelBuilder setClickListener(Function0<Unit> clickListener);
}
