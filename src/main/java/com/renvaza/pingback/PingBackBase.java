package com.renvaza.pingback;

import java.util.Map;

/**
 * One pingback: its type ("hysip", "hydata", "hyice"), which picks the pingback service
 * (PingBackUtils), and its parameters.
 */
public class PingBackBase {
    private final String entityType;
    private Map<String, String> params;

    public PingBackBase(String entityType) {
        this.entityType = entityType;
    }

    public String getEntityType() {
        return entityType;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
