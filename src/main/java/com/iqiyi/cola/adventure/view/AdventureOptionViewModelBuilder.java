/*
 * Chainable setters for an option row model: title, text colour, background, and checked,
 * selected, visible and dismissible flags. It also takes callbacks for click, long click, double
 * click and touch. The touch callback receives the View and MotionEvent and returns a Boolean,
 * while the other three take no arguments.
 */
package com.iqiyi.cola.adventure.view;

import android.view.MotionEvent;
import android.view.View;

public interface AdventureOptionViewModelBuilder {
  AdventureOptionViewModelBuilder onClick(kotlin.jvm.functions.Function0<kotlin.Unit> clickListener);

  AdventureOptionViewModelBuilder setTitle(String title);

  AdventureOptionViewModelBuilder setVisible(boolean visible);

  AdventureOptionViewModelBuilder setTextColor(int textColor);

  AdventureOptionViewModelBuilder onTouch2(kotlin.jvm.functions.Function2<? super View, ? super MotionEvent, Boolean> onTouchListener);

  AdventureOptionViewModelBuilder setBackground(int background);

  AdventureOptionViewModelBuilder onLongClick(kotlin.jvm.functions.Function0<kotlin.Unit> longClickListener);

  AdventureOptionViewModelBuilder id(CharSequence id);

  AdventureOptionViewModelBuilder setChecked(boolean checked);

  AdventureOptionViewModelBuilder onDoubleClick(kotlin.jvm.functions.Function0<kotlin.Unit> doubleClickListener);

  AdventureOptionViewModelBuilder selected(boolean selected);

  AdventureOptionViewModelBuilder setDismissible(boolean dismissible);
}
