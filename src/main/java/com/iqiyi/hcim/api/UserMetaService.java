/*
 * Contract for updating a user's mute settings, authenticated by token.
 */
package com.iqiyi.hcim.api;

import com.iqiyi.hcim.entity.ApiResponse;
import com.iqiyi.hcim.entity.MuteSettings;

public interface UserMetaService {
    ApiResponse<MuteSettings> updateUserMeta(String authToken, String user, MuteSettings settings);
}
