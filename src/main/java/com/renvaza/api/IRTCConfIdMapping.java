package com.renvaza.api;

import com.renvaza.bean.SessionIDEntity;

/**
 * Set by the host on RTCConfig: maps a room id (a group room, or a reserved peer room of two users) to the
 * unique session id the call is logged under, and hands it back through the callback.
 */
public interface IRTCConfIdMapping {
    void onRoomIdTransfUniqueId(String roomId, boolean audioOnly, String roomType,
                                RTCActionCallback<SessionIDEntity> callback);

    void onRoomIdTransfUniqueId(String roomId, String uid1, String uid2, boolean audioOnly, String roomType,
                                RTCActionCallback<SessionIDEntity> callback);

    /** Drops the mapping of a session id once its call is over. */
    void onRemoveMappingUniqueId(String sessionId, RTCActionCallback<Void> callback);
}
