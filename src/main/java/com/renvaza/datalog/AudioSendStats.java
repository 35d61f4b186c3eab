/*
 * Holds audio send counters as strings; toLine joins them as "packetsLost,packetsSent".
 */
package com.renvaza.datalog;

public class AudioSendStats
{
    public String packetsLost     = "";
    public String packetsSent     = "";

    public String toLine() {
        String line = "";
        line += packetsLost + ",";
        line += packetsSent;
        return line;

    }
}
