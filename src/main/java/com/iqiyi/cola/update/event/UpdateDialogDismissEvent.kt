package com.iqiyi.cola.update.event

/**
 * Posted on the EventBus when an update dialog closes, so MainActivity can go on with what the
 * dialog held back.
 */
class UpdateDialogDismissEvent
