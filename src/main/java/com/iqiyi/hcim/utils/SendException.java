package com.iqiyi.hcim.utils;

import com.iqiyi.hcim.client.SendResult;

/**
 * Carries the SendResult a failed send ends with.
 */
public class SendException extends RuntimeException {
    private final SendResult result;

    public SendException(SendResult result) {
        super(String.valueOf(result));
        this.result = result;
    }

    public SendResult getResult() {
        return result;
    }
}
