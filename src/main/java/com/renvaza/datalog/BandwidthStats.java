package com.renvaza.datalog;

/**
 * Bandwidth estimates of one stats report. One CSV column per field, in this order.
 */
public class BandwidthStats
{
    public String availableSendBandwidth = "";
    public String availableReceiveBandwidth = "";
    public String targetEncodeBitrate = "";
    public String actualEncodeBitrate = "";
    public String transmitBitrate = "";
    public String reTransmitBitrate = "";

    public String toLine() {
        String line = "";
        line += availableSendBandwidth + ",";
        line += availableReceiveBandwidth + ",";
        line += targetEncodeBitrate + ",";
        line += actualEncodeBitrate + ",";
        line += transmitBitrate + ",";
        line += reTransmitBitrate;
        return line;
    }
}
