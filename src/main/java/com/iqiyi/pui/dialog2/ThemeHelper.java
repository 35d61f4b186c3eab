/*
 * Walks a view tree so that every view implementing Callback2 gets onDone, keeps one static
 * theme-change counter that allows a single fade-in, and swaps known white or dark solid
 * backgrounds for colors from the SDK settings. The counter is shared by all callers, so
 * increaseThemeChangeCount must run exactly once after a reset before fadeInOnFirstChange has any
 * effect.
 */
package com.iqiyi.pui.dialog2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.PBUtils;

public class ThemeHelper {
  private static int themeChangeCount = 0;

  public static void refreshActivity(Activity activity) {
    View decorView = activity.getWindow().getDecorView();
    applyThemeRecursively(decorView);
  }

  public static void refreshView(View view) {
    applyThemeRecursively(view);
  }

  /**
   * Children are visited before the view itself, so a group's onDone runs after the onDone of each
   * of its descendants.
   */
  private static void applyThemeRecursively(View view) {
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        applyThemeRecursively(group.getChildAt(i));
      }
    }

    if (view instanceof Callback2) {
      ((Callback2) view).onDone();
    }
  }

  // Fades the view in only on the first theme change.
  public static void fadeInOnFirstChange(View view) {
    // The fade runs only when the count is exactly 1: after one increase it fades, while at 0 or 2
    // the view is left as it is.
    if (themeChangeCount != 1) {
      return;
    }
    // Alpha is zeroed at once so the view stays hidden for the 333 ms delay, then fades to full
    // opacity over 300 ms.
    view.setAlpha(0.0f);
    view.postDelayed(new Runnable() {
      @Override
      public void run() {
        view.animate().setDuration(300).alpha(1.0f);
      }
    }, 333);
  }

  public static void resetThemeChangeCount() {
    themeChangeCount = 0;
  }

  public static void increaseThemeChangeCount() {
    themeChangeCount++;
  }

  public static void applyBackgroundColor(ViewGroup group) {
    Drawable background = group.getBackground();
    String mainColor = PassportClient.getSdkSettings().getMainBackgroundColor();
    String darkColor = PassportClient.getSdkSettings().getDarkBackgroundColor();
    // Only solid ColorDrawable backgrounds are matched, and a missing or empty setting leaves the
    // color unchanged.
    if (background instanceof ColorDrawable) {
      int color = ((ColorDrawable) background).getColor();
      if(color == Color.WHITE){//主色
        if (!PBUtils.isNullOrEmpty(mainColor)) {
          group.setBackgroundColor(Color.parseColor(mainColor));
        }
      }else if(color == Color.parseColor("#F2191919") || color == Color.parseColor("#191919")){//黑夜模式
        if(!PBUtils.isNullOrEmpty(darkColor)){
          group.setBackgroundColor(Color.parseColor(darkColor));
        }
      }
    }
  }
}
