/*
 * Contract for the header model: one chained setter whose text becomes the model id.
 */
package com.iqiyi.cola.goldlottery.view;

/**
 * Builder to build LotteryAdditionHeaderModel.
 */
public interface LotteryAdditionHeaderModelBuilder {

  LotteryAdditionHeaderModelBuilder setIdText(CharSequence idString);
}
