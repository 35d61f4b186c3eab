/*
 * Abstract wire payload whose subclasses supply an element name and serialized bytes.
 */
package com.iqiyi.hcim.connector;

/**
 * CIM-SDK使用的通信载体，Stanza扩展。
 *
 */

public abstract class Payload {
    public static byte VERSION = 7;
    public static String CHARSET = "UTF-8";

    public abstract String getName();

    public abstract byte[] getBytes();

}
