/*
 * Registers the passport module instance from getExtraModule with two module managers and records
 * its process and class name in the central module table.
 */
package org.velreren.video.module;

import android.content.Context;

import com.iqiyi.passportsdk.PassportModule;

import java.util.Arrays;

import org.velreren.video.module.v2.ModuleManager;
import org.velreren.video.module.v2.internal.ModuleCenter;

public class PassportAutoRegister {
    public static void registerPassportModule(Context context, String processName) {
        // The single name is wrapped in a list and compared with the running process name, and
        // only a match triggers the v2 registration.
        if (Arrays.asList(processName).contains(ModuleManager.getCurrentProcessName())) {
            ModuleManager.registerModule("passport", PassportModule.getExtraModule());
        }
        // These three calls run in every process, whatever the match result.
        ModuleCenter.getInstance().initModuleProcessMap("passport", Arrays.asList(processName));
        ModuleCenter.getInstance().initModuleInstanceMap("passport", "com.iqiyi.passportsdk.PassportModule", PassportModule.getExtraModule());
        org.velreren.video.module.icommunication.ModuleManager.getInstance().registerModule("passport", PassportModule.getExtraModule());
    }
}
