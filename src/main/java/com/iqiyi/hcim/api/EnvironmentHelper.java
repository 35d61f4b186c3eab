/*
 * Resolves server hosts for the current environment. init stores the context and checks once
 * whether the app's package is on a fixed allow list. For allowed packages, each getter reads the
 * environment name from the context on every call and maps it to a host. For packages not on the
 * list, for environments without a case, and before init is called, every getter returns its
 * production host.
 */
package com.iqiyi.hcim.api;

import android.content.Context;

import com.iqiyi.hcim.utils.ContextUtils;
import com.iqiyi.hcim.utils.Logger;

import java.util.Arrays;

public class EnvironmentHelper {
    private static final String[] allowedPackages = {
            "com.iqiyi.imapp",
            "com.iqiyi.pushdemo",
            "com.stzs.im",
            "com.iqiyi.kepler"
    };

    /**
     * Read by getEnvironment on each call, so init must run before any allowed-package lookup.
     */
    private static Context context;
    private static boolean packageAllowed = false;

    public static void init(Context context) {
        EnvironmentHelper.context = context;
        // An exception here, for example from a null context, leaves packageAllowed at its
        // previous value (false on the first call), so production hosts are used.
        try {
            packageAllowed = isAllowedPackage(context);
        } catch (Exception e) {
            // ignored
        }
    }

    public static Environment2 getEnvironment() {
        String environmentName = ContextUtils.getEnvironmentName(context);
        Logger.debug("EnvironmentHelper get: " + environmentName);
        return Environment2.parse(environmentName);
    }

    public static boolean isAllowedPackage(Context context) {
        // Exact string match against the package name.
        return Arrays.asList(allowedPackages).contains(context.getPackageName());
    }

    public static String getImHost() {
        if (!packageAllowed) {
            return "chat.example";
        }

        // DEVELOPMENT has no case in getImHost, getApiHost or getHistoryHost, so it falls through
        // to the production host.
        switch (getEnvironment()) {
            case PRODUCTION:
                return "chat.example";
            case QUALITY_ASSURANCE:
                return "sandbox.chat.example";
        }

        return "chat.example";
    }

    public static String getApiHost() {
        if (!packageAllowed) {
            return "api.example";
        }

        switch (getEnvironment()) {
            case PRODUCTION:
                return "api.example";
            case QUALITY_ASSURANCE:
                return "sandbox-api.example";
        }

        return "api.example";
    }

    public static String getHistoryHost() {
        if (!packageAllowed) {
            return "history.example";
        }

        switch (getEnvironment()) {
            case PRODUCTION:
                return "history.example";
            case QUALITY_ASSURANCE:
                return "sandbox-history.example";
        }

        return "history.example";
    }

    public static String getOpenAtHost() {
        if (!packageAllowed) {
            return "open-at.example";
        }

        // QUALITY_ASSURANCE and DEVELOPMENT resolve to the same address here.
        switch (getEnvironment()) {
            case PRODUCTION:
                return "open-at.example";
            case QUALITY_ASSURANCE:
                return "10.153.136.175";
            case DEVELOPMENT:
                return "10.153.136.175";
        }

        return "open-at.example";
    }

    public static String getOpenExtHost() {
        if (!packageAllowed) {
            return "open-ext.example";
        }

        switch (getEnvironment()) {
            case PRODUCTION:
                return "open-ext.example";
            case QUALITY_ASSURANCE:
                return "203.0.113.86";
            case DEVELOPMENT:
                return "10.153.126.210:8080";
        }

        return "open-ext.example";
    }

    public static String getOpenHistHost() {
        if (!packageAllowed) {
            return "open-history.example";
        }

        switch (getEnvironment()) {
            case PRODUCTION:
                return "open-history.example";
            case QUALITY_ASSURANCE:
                return "10.153.137.97";
            case DEVELOPMENT:
                return "10.153.137.97";
        }

        return "open-history.example";
    }

    public enum Environment2 {
        PRODUCTION,
        QUALITY_ASSURANCE,
        DEVELOPMENT;

        /**
         * valueOf throws for null and for any name that is not an exact constant name. Both are
         * caught, so a lower-case "production", an empty string or null all map to PRODUCTION.
         */
        public static Environment2 parse(String value) {
            try {
                return Environment2.valueOf(value);
            } catch (Exception e) {
                return PRODUCTION;
            }
        }
    }
}
