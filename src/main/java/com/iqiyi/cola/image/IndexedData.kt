/*
 * Pairs a value with its integer index, using data-class equality.
 */
package com.iqiyi.cola.image

data class IndexedData<T>(val index: Int, val data: T)
