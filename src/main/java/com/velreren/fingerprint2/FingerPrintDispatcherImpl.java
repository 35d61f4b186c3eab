/*
 * Sends each dispatched Runnable to the shared TaskExecutor, labelled with the "FingerPrint" task
 * name.
 */
package com.velreren.fingerprint2;

import org.velreren.basecore.thread.TaskExecutor;

class FingerPrintDispatcherImpl implements FingerPrintDispatcherDelegate {

    @Override
    public void dispatch(Runnable runnable) {
        TaskExecutor.execute(runnable, "FingerPrint");
    }

}
