/*
 * A plain bean with private fields and matching getters and setters; nothing is checked, so an
 * unset uqid stays null and matches no query.
 */
package com.renvaza.bean;

/**
 * The answer to a SIP query, paired to it by uqid.
 */
public class SipQueryMsgResp {
    private String peerId;
    private String uqid;
    private String response;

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

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
