/*
 * Offers a synchronous registration entry point and an asynchronous one that spreads four
 * registration stubs across three worker threads and the calling thread, then blocks on a latch
 * until the workers finish.
 */
package org.velreren.video.module;

import android.content.Context;
import android.support.annotation.Keep;

import java.util.concurrent.CountDownLatch;

import org.velreren.video.module.utils.ThreadUtils;

@Keep
public class GlobalModuleAutoRegister {

    public static void registerModules(Context context, String processName) {
    }


    private static void registerModulesStub0(final Context context, final String processName) {

    }

    private static void registerModulesStub1(final Context context, final String processName) {

    }

    private static void registerModulesStub2(final Context context, final String processName) {

    }

    private static void registerModulesStub3(final Context context, final String processName) {

    }

    // Stubs 1-3 run on worker threads while stub 0 runs on the caller; returns once all have finished.
    public static void registerModulesAsync(final Context context, final String processName) {
        // The count of 3 equals the number of worker tasks, and stub 0 on the calling thread is
        // not counted.
        final CountDownLatch latch = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            // A final copy of the loop index lets the anonymous Runnable capture it.
            final int index = i;
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Indexes 0 to 2 map to stubs 1 to 3, so the thread named
                        // mm-register-thread#0 runs stub 1.
                        switch (index) {
                            case 0:
                                registerModulesStub1(context, processName);
                                break;
                            case 1:
                                registerModulesStub2(context, processName);
                                break;
                            case 2:
                                registerModulesStub3(context, processName);
                                break;
                        }
                    } finally {
                        // Counting down in finally means a stub that throws still releases the
                        // latch, so await is not left waiting on it.
                        latch.countDown();
                    }
                }
            }, "mm-register-thread#" + i);
        }
        registerModulesStub0(context, processName);
        try {
            // On interruption the stack trace is printed and the method returns without waiting
            // for the remaining workers.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
