package com.renvaza.bean;

/**
 * A query sent to a peer over SIP messages: its id (uqid) pairs it with the answer.
 */
public class SipQueryMsgReq {
    private String peerId;
    private String uqid;
    private String request;

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public String getUqid() {
        return uqid;
    }

    public void setUqid(String uqid) {
        this.uqid = uqid;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }
}
