package com.iqiyi.cola.goldlottery.model

/**
 * 占位符
 */
class EmptyModel
