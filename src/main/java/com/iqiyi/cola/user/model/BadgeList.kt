/*
 * Gives a list of Badge its own type, with all ArrayList behavior inherited.
 */
package com.iqiyi.cola.user.model

class BadgeList : ArrayList<Badge>()
