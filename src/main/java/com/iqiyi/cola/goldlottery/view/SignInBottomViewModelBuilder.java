/*
 * Builder contract for the bottom model: setIdText sets its id and setClickListener stores its
 * click callback.
 */
package com.iqiyi.cola.goldlottery.view;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Builder to build SignInBottomViewModel.
 */
public interface SignInBottomViewModelBuilder {

  SignInBottomViewModelBuilder setIdText(CharSequence idString);

  SignInBottomViewModelBuilder setClickListener(Function0<Unit> clickListener);
}
