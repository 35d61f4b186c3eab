/*
 * Describes a module by name, version, status and JSON summary, while fetchInfo delivers its
 * string result through a callback.
 */
package org.velreren.video.module.api;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

public interface ModuleBridge {
    void fetchInfo(Callback<String> callback);

    String getName();

    String getVersion();

    String getStatus();

    JSONObject getAllInfo();
}
