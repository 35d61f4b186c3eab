package com.iqiyi.cola.adventure.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * The click, long-click and double-click listeners take no argument. onTouch2 receives the View
 * and MotionEvent and returns a Boolean.
 */
public interface AdventureOptionViewModelBuilder {
  AdventureOptionViewModelBuilder onClick(g.f.a.a_2<g.s> clickListener);

  AdventureOptionViewModelBuilder setTitle(String title);

  AdventureOptionViewModelBuilder setVisible(boolean visible);

  AdventureOptionViewModelBuilder setTextColor(int textColor);

  AdventureOptionViewModelBuilder onTouch2(g.f.a.m<? super View, ? super MotionEvent, Boolean> onTouchListener);

  AdventureOptionViewModelBuilder setBackground(int background);

  AdventureOptionViewModelBuilder onLongClick(g.f.a.a_2<g.s> longClickListener);

  AdventureOptionViewModelBuilder id(CharSequence id);

  AdventureOptionViewModelBuilder setChecked(boolean checked);

  AdventureOptionViewModelBuilder onDoubleClick(g.f.a.a_2<g.s> doubleClickListener);

  AdventureOptionViewModelBuilder setSelected(boolean selected);

  AdventureOptionViewModelBuilder setDismissible(boolean dismissible);
}
