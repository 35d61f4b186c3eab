package com.iqiyi.cola.adventure.view;

/**
 * onTextChanged2 gets the new String and onToggle a Boolean. onAction takes no argument.
 */
public interface AdventureStepTextViewModelBuilder {
  AdventureStepTextViewModelBuilder onAction(g.f.a.a_2<g.s> listener);

  AdventureStepTextViewModelBuilder onTextChanged2(g.f.a.b_2<? super String, g.s> listener);

  AdventureStepTextViewModelBuilder setOpen(boolean open);

  AdventureStepTextViewModelBuilder onToggle(g.f.a.b_2<? super Boolean, g.s> listener);

  AdventureStepTextViewModelBuilder id(CharSequence id);
}
