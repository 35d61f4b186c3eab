/*
 * Creates the one PassportInitBase on first use and runs its start step. Both entry points are
 * synchronized, so concurrent callers create and initialize one instance at a time.
 */
package com.iqiyi.passportsdk;

public final class PassportBootstrap {
    public static volatile boolean initialized;

    public static synchronized void bootstrap() {
        if (PassportInitHolder.instance == null) {
            PassportInitBase instance = null;
            // the concrete initializer is created by reflection
            try {
                // Any reflection failure is swallowed here and shows up only as the null check
                // below.
                instance = (PassportInitBase) Class.forName("com.iqiyi.passportsdk.g").newInstance();
            } catch (Exception ignored) {
            }
            if (instance == null) {
                throw new RuntimeException("can't find com.iqiyi.passportsdk.PassportInit [Thread is] " + Thread.currentThread());
            }
            PassportInitHolder.instance = instance;
            // A first bootstrap skips preInit; any later bootstrap goes through doInit(true).
            doInit(false);
            return;
        }
        doInit(true);
    }

    public static synchronized void doInit(boolean preInit) {
        // Once initialized is true, doInit does nothing, preInit included.
        if (!initialized) {
            if (preInit) {
                preInit();
            }
            PassportInitHolder.instance.initialize();
        }
    }

    private static void preInit() {
    }
}
