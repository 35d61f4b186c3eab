package com.iqiyi.cola.main.event

/**
 * Posted after MainActivity switched to the income tab; showGoldDialog comes from the "keyDialog" extra.
 */
data class ShowGoldDialogEvent(val showGoldDialog: Boolean)
