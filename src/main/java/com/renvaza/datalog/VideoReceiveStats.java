/*
 * Fields default to "" so an unset stat gives an empty column rather than "null"; with only the
 * width and height set to "640" and "480", toLine gives "640,480,,,,,,,,".
 */
package com.renvaza.datalog;

/**
 * Received-video stats of one stats report. One CSV column per field, in this order.
 */
public class VideoReceiveStats
{
    public String frameWidthReceived = "";
    public String frameHeightReceived = "";
    public String frameRateReceived = "";
    public String frameRateOutput = "";
    public String packetsReceived = "";
    public String packetsLost = "";
    public String naksSent = "";
    public String plisSent = "";
    public String currentDelayMs = "";
    public String jitterBufferMs = "";

    public String toLine() {
        String line = "";
        line += frameWidthReceived + ",";
        line += frameHeightReceived + ",";
        line += frameRateReceived + ",";
        line += frameRateOutput + ",";
        line += packetsReceived + ",";
        line += packetsLost + ",";
        line += naksSent + ",";
        line += plisSent + ",";
        line += currentDelayMs + ",";
        // No comma follows the last field, so every row has exactly nine separators.
        line += jitterBufferMs;
        return line;
    }
}
