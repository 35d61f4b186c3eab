package com.iqiyi.cola.main.event

/**
 * Asks MainActivity to show the badge on the mine tab.
 */
class MineBadgeEvent
