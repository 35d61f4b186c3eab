/*
 * Models a receipt as a RECEIPT-typed message. Its body is never stored but is computed on each
 * getBody call as JSON from the receipt's own message id, store id, receipt time and group id.
 * Setting a body has no effect.
 */
package com.iqiyi.hcim.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptMessage extends BaseMessage {

    private String messageId2;
    private long storeId2;
    private long deliverTime;
    private long ackTime;
    private long receiptStatus;
    private String gid;

    @Override
    public BaseMessage setBody(String body) {
        return ignoreBody(body);
    }

    public ReceiptMessage(long receiptTime, String messageId, long storeId) {
        // The cast picks the String constructor; a bare null would be ambiguous between
        // BaseMessage(String) and BaseMessage(Parcel).
        super((String) null);
        type = MessageType.RECEIPT;
        this.receiptTime = receiptTime;
        messageId2 = messageId;
        storeId2 = storeId;
    }

    // The body is always built from the receipt fields
    @Override
    public String getBody() {
        return toJson();
    }

    public String getMessageId2() {
        return messageId2;
    }

    public long getStoreId2() {
        return storeId2;
    }

    public ReceiptMessage setDeliverTime(long deliverTime) {
        this.deliverTime = deliverTime;
        return this;
    }

    public ReceiptMessage setAckTime(long ackTime) {
        this.ackTime = ackTime;
        return this;
    }

    public String getGid() {
        return gid;
    }

    public ReceiptMessage setGid(String gid) {
        this.gid = gid;
        return this;
    }

    public ReceiptMessage setReceiptStatus(long receiptStatus) {
        this.receiptStatus = receiptStatus;
        return this;
    }

    /**
     * Builds the receipt JSON, placing receiptTime under "messageStatus". For example, id "m1",
     * store id 7 and receipt time 2 give {"messageId":"m1","storeId":7,"messageStatus":2}, with
     * gid left out while it is null, because put removes a key given a null value.
     */
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("messageId", messageId2);
            object.put("storeId", storeId2);
            object.put("messageStatus", receiptTime);
            object.put("gid", gid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public ReceiptMessage ignoreBody(String body) {
        return this;
    }
}
