/*
 * Declares an empty class with no members or behavior.
 */
package com.iqiyi.net

class Placeholder
