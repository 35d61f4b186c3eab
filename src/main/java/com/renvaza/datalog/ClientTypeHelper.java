/*
 * Maps the client type read from the RTCConfig singleton to a client code string through a fixed
 * table, and returns "0" for any type the table does not list.
 */
package com.renvaza.datalog;

import com.renvaza.api.RTCConfig;

public class ClientTypeHelper {

    public static String getClientCode() {
        String userType = RTCConfig.getInstance().getClientType();
        // Stays "0" when no case matches; a null client type would instead throw
        // NullPointerException from the string switch.
        String clientCode = "0";
        switch (userType) {
            case "0":
                clientCode = "22";
                break;
            case "1":
                clientCode = "32";
                break;
            case "2":
                clientCode = "52";
                break;
            case "3":
                clientCode = "62";
                break;
            case "6":
                clientCode = "72";
                break;
            case "10":
                clientCode = "82";
                break;
            case "11":
                clientCode = "92";
                break;
            case "12":
                clientCode = "102";
                break;
        }
        return clientCode;
    }
}
