/*
 * Chainable setters for the step input model: an action callback, a text callback given the new
 * String, the open flag, a Boolean toggle callback and a string id.
 */
package com.iqiyi.cola.adventure.view;

public interface AdventureStepTextViewModelBuilder {
  AdventureStepTextViewModelBuilder onAction(kotlin.jvm.functions.Function0<kotlin.Unit> listener);

  AdventureStepTextViewModelBuilder onTextChanged2(kotlin.jvm.functions.Function1<? super String, kotlin.Unit> listener);

  AdventureStepTextViewModelBuilder setOpen(boolean open);

  AdventureStepTextViewModelBuilder onToggle(kotlin.jvm.functions.Function1<? super Boolean, kotlin.Unit> listener);

  AdventureStepTextViewModelBuilder id(CharSequence id);
}
