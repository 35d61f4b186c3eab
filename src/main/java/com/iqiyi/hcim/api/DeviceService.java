/*
 * Contract for registering a user's push device info and for deleting a device registration by
 * token.
 */
package com.iqiyi.hcim.api;

import com.iqiyi.hcim.entity.ApiResponse;
import com.iqiyi.hcim.entity.PushInfo;

public interface DeviceService {
    ApiResponse updateDevice(String authToken, String user, PushInfo pushInfo);

    ApiResponse deleteDevice(String authToken, String user, String domain);
}
