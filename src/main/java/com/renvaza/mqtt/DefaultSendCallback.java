package com.renvaza.mqtt;

/**
 * Hears an MqttClient: messages on the subscribed topic, delivery of what was published, and the state
 * of the connection.
 */
public interface DefaultSendCallback {
    void onMqttMessageReceived(String msg);

    void onMqttConnectionLost(String cause);

    void onMqttMessageDelivered();

    void onMqttConnectionComplete(boolean reconnect);
}
