/*
 * Holds a single read-only integer value.
 */
package com.iqiyi.cola.profile

class Counter(val value: Int)
