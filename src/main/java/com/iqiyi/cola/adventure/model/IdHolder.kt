/*
 * Wraps a single Int id in an immutable holder.
 */
package com.iqiyi.cola.adventure.model

class IdHolder(val value :Int)
