package com.iqiyi.cola.main.event

/**
 * The home page is ready; from then on MainActivity may open routed screens.
 */
class HomeReadyEvent
