/*
 * Callback contract for consuming a received cipher message; implementations may throw any
 * exception.
 */
package com.iqiyi.hcim.connector;

/**
 * 消息处理器接口
 */
public interface MessageHandler {

    void handle(CipherMessage cipherMessage) throws Exception;
}
