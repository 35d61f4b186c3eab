/*
 * Single-method consumer that the notifiers use to apply one action to each listener.
 */
package com.iqiyi.hcim.service;

interface Callback2<T> {
    void accept(T t);
}
