package com.iqiyi.hcim.connector.parser;

/**
 * States of NexusReader's frame parser.
 */
public enum ParserState {
    VOID_BYTE,
    BUSINESS,
    HEADER,
    BODY_START,
    BODY_REMAIN
}
