/*
 * Empty marker class with no fields; equality is by instance identity.
 */
package com.iqiyi.cola.main.data

class PlaceholderCardE
