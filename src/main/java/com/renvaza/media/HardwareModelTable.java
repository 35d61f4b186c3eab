/*
 * Maps a few device model strings to a hardware codec setting of 0; getHwEnable returns -1 for any
 * model not in the table, and MediaUtils uses that value as its preference fallback.
 */
package com.renvaza.media;

import java.util.HashMap;
import java.util.Map;

public class HardwareModelTable {
    static private Map<String, Integer> modelHwSupport = new HashMap<String, Integer>();
    static {
        modelHwSupport.put("MHA-AL00", 0);
        modelHwSupport.put("BLN-AL20", 0);
        modelHwSupport.put("OPPO R9tm", 0);
        modelHwSupport.put("OPPO R7", 0);
        modelHwSupport.put("OPPO A57t", 0);
    }

    static public int getHwEnable(String model) {
        Integer hw = modelHwSupport.get(model);
        if (hw == null) {
            return -1;
        } else {
            return hw;
        }
    }
}
