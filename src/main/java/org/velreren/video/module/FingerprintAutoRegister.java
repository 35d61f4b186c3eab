/*
 * Registers the single fingerprint module instance, obtained through getInstance, with two module
 * managers and records its process and class name in the central module table.
 */
package org.velreren.video.module;

import android.content.Context;

import com.velreren.fingerprint.FingerPrintModule;

import java.util.Arrays;

import org.velreren.video.module.v2.ModuleManager;
import org.velreren.video.module.v2.internal.ModuleCenter;

public class FingerprintAutoRegister {
    public static void registerFingerprintModule(Context context, String processName) {
        // Wrapping the one name in a list and calling contains compares it with the running
        // process name, and only a match triggers the v2 registration.
        if (Arrays.asList(processName).contains(ModuleManager.getCurrentProcessName())) {
            ModuleManager.registerModule("fingerprint", FingerPrintModule.getInstance());
        }
        // The process map, the instance map and the other manager are filled in every process,
        // whether or not the name matched.
        ModuleCenter.getInstance().initModuleProcessMap("fingerprint", Arrays.asList(processName));
        ModuleCenter.getInstance().initModuleInstanceMap("fingerprint", "com.velreren.fingerprint.FingerPrintModule", FingerPrintModule.getInstance());
        org.velreren.video.module.icommunication.ModuleManager.getInstance().registerModule("fingerprint", FingerPrintModule.getInstance());
    }
}
