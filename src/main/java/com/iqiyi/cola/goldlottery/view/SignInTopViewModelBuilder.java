/*
 * Chainable setters for the three tips, the padding and a string id; SignInTopViewModel implements
 * each by forwarding to its own setters.
 */
package com.iqiyi.cola.goldlottery.view;

public interface SignInTopViewModelBuilder {


    SignInTopViewModelBuilder setPaddingDp(float paddingDp);

    SignInTopViewModelBuilder setTip01(String tip01);

    SignInTopViewModelBuilder setId(CharSequence id);

    SignInTopViewModelBuilder setTip02(String tip02);

    SignInTopViewModelBuilder setTip03(String tip03);

}
