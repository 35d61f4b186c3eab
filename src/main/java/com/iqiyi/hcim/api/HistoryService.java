/*
 * Contract for fetching revoke-message sync data since a date tag.
 */
package com.iqiyi.hcim.api;

import com.iqiyi.hcim.entity.ApiResponse;
import com.iqiyi.hcim.entity.SyncPayload;

public interface HistoryService {
    ApiResponse<SyncPayload> getRevokeMessage(String authToken, String dateTag);
}
