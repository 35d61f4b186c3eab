/*
 * Enumerates push channels by an integer value, and each constant carries a mutable key, id and
 * secret. toString writes a constant's state as JSON, and fromJson reads that form back. Enum
 * constants are shared singletons, so fromJson writes the parsed fields onto the shared constant,
 * and every holder of that constant sees them. TIGASE_PUSH and PEC override isQiyiChannel to
 * return true regardless of the stored flag.
 */
package com.iqiyi.pushservice;

import org.json.JSONException;
import org.json.JSONObject;

public enum PushType {

    ERROR_PUSH_TYPE(0), MI_PUSH(1), HW_PUSH(2), TIGASE_PUSH(3) {
        @Override
        public boolean isQiyiChannel() {
            return true;
        }
    }, FLYME_PUSH(4),FXC_PUSH(5),OP_PUSH(6),
    PEC(7) {
        @Override
        public boolean isQiyiChannel() {
            return true;
        }
    }, VIVO_PUSH(8);
    private String key;
    private String id;
    private String secret;

    private boolean qiyiChannel = false;

    private int value;

    PushType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public boolean isQiyiChannel() {
        return this.qiyiChannel;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("key", this.key);
            object.put("id", this.id);
            object.put("secret", this.secret);
            // Calls the method rather than reading the field, so the two overriding constants
            // serialise true.
            object.put("isQiyiChannel", this.isQiyiChannel());
            object.put("value", this.value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public static PushType fromJson(JSONObject object) {
        // Returned unchanged when the value cannot be read.
        PushType type = PushType.ERROR_PUSH_TYPE;
        try {
            // Only this getInt can throw JSONException here, because the opt getters below do not
            // throw on a missing key.
            int value = object.getInt("value");
            // Indexing values() by value works because each constant's value equals its
            // declaration position, from 0 to 8.
            type = PushType.values()[value];
            // optBoolean gives false when the key is absent, and TIGASE_PUSH and PEC ignore this
            // flag because their isQiyiChannel overrides return true.
            type.qiyiChannel = object.optBoolean("isQiyiChannel");

            type.key = object.optString("key");
            type.id = object.optString("id");
            type.secret = object.optString("secret");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return type;
    }
}
