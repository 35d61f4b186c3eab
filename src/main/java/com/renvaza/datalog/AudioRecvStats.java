/*
 * Holds audio receive counters as strings; toLine joins them as "packetsLost,packetsReceived".
 */
package com.renvaza.datalog;

public class AudioRecvStats
{
    public String packetsLost     = "";
    public String packetsReceived = "";

    public String toLine() {
        String line = "";
        line += packetsLost + ",";
        line += packetsReceived;
        return line;

    }
}
