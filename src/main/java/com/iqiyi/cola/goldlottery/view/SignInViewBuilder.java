/*
 * Declares chainable configuration setters, each returning the builder, for a sign-in view's
 * texts, icon, buttons, items, tips, cancelability and sign state.
 */
package com.iqiyi.cola.goldlottery.view;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface SignInViewBuilder {

        SignInViewBuilder setTitleRes(int titleRes);

        /**
         * The callbacks use Kotlin function types so that Kotlin lambdas can be passed:
         * Function0<Unit> takes no argument, and Function1<? super String, Unit> receives a
         * String.
         */
        SignInViewBuilder setSignState2(Function0<Unit> callback);

        SignInViewBuilder setOnSelected(Function1<? super String, Unit> onSelected);

        SignInViewBuilder setTitle(String title);

        SignInViewBuilder setCancelable(boolean cancelable);

        SignInViewBuilder setButtons(String[] buttons);

        SignInViewBuilder setSignState(LotteryModel.SignState signState);

        SignInViewBuilder setTips(ArrayList<String> tips);

        SignInViewBuilder setIconRes(int iconRes);

        SignInViewBuilder setOnDismiss(Function0<Unit> onDismiss);

        SignInViewBuilder setMessage(CharSequence message);

        SignInViewBuilder setItems(String[] items);
}
