/*
 * Builds a room record from its JSON form, reading "_id" and "name"; a missing field is rethrown
 * as ConferenceException with the JSON error text.
 */
package com.intel.webrtc.conference;

import com.intel.webrtc.base.ConferenceException;

import org.json.JSONException;
import org.json.JSONObject;

public final class RoomInfo {
  private String id;
  private String name;

  public RoomInfo(JSONObject room) throws ConferenceException {
    try {
      this.id = room.getString("_id");
      this.name = room.getString("name");
    } catch (JSONException e) {
      throw new ConferenceException(e.getLocalizedMessage());
    }
  }

  public String getId() {
    return id;
  }

}
