/*
 * The eight fields start as "", so toLine always gives eight columns and seven commas; with only
 * rtt set to "35" the row is ",,,,,,,35".
 */
package com.renvaza.datalog;

/**
 * Sent-video stats of one stats report. One CSV column per field, in this order.
 */
public class VideoSendStats
{
    public String frameWidthSent = "";
    public String frameHeightSent = "";
    public String frameRateSent = "";
    public String packetsSent = "";
    public String packetsLost = "";
    public String naksReceived = "";
    public String plisReceived = "";
    public String rtt = "";

    public String toLine() {
        String line = "";
        line += frameWidthSent + ",";
        line += frameHeightSent + ",";
        line += frameRateSent + ",";
        line += packetsSent + ",";
        line += packetsLost + ",";
        line += naksReceived + ",";
        line += plisReceived + ",";
        line += rtt;
        return line;
    }
}
