// Stand-in for the native Breakpad crash dumper the RTC SDK can switch on (an unknown native SDK no registry
// serves): it only remembers where dumps would go; this host writes no native dumps.
package com.mm.crash.breakpad;

public class Breakpad {
    private static final Breakpad INSTANCE = new Breakpad();
    private String dumpDir;
    private String dumpPrefix;

    public static Breakpad getInstance() {
        return INSTANCE;
    }

    public void init(String dir, String prefix) {
        this.dumpDir = dir;
        this.dumpPrefix = prefix;
    }
}
