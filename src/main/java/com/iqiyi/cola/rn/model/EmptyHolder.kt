/*
 * Declares an empty class with no fields, state or methods.
 */
package com.iqiyi.cola.rn.model

class EmptyHolder
