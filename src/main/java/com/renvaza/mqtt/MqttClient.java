package com.renvaza.mqtt;

import android.content.Context;
import android.text.TextUtils;

import com.renvaza.common.log4j.LogUtil;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The MQTT relay a peer call carries its SDP and candidates over when SIP messages are not used: one
 * connection (user and token as credentials), one subscribed topic, messages published to the peer's topic.
 * With no server URI nothing connects and publishing does nothing.
 */
public class MqttClient {
    private static final String TAG = "MqttClient";

    private final String serverUri;
    private final String clientId;
    private final String userName;
    private final String password;
    private MqttAsyncClient client;
    private DefaultSendCallback listener;
    private String pendingTopic;

    public MqttClient(Context context, String serverUri, String clientId, String userName, String password) {
        this.serverUri = serverUri;
        this.clientId = clientId;
        this.userName = userName;
        this.password = password;
    }

    public void setListener(DefaultSendCallback listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    /** Connects when needed, then subscribes to the topic (once the connection is up). */
    public synchronized void subscribe(String topic) {
        pendingTopic = topic;
        if (isConnected()) {
            subscribeNow();
        } else {
            connect();
        }
    }

    public synchronized void publish(String topic, String message) {
        if (!isConnected()) {
            LogUtil.w("VideoConf", TAG, "publish dropped, not connected: " + topic);
            return;
        }
        try {
            client.publish(topic, new MqttMessage(message.getBytes("UTF-8")));
        } catch (Exception e) {
            LogUtil.e("VideoConf", TAG, "publish failed: " + e.getMessage());
        }
    }

    public synchronized void disconnect() {
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                client.disconnect();
            }
            client.close();
        } catch (MqttException e) {
            LogUtil.e("VideoConf", TAG, "disconnect failed: " + e.getMessage());
        }
        client = null;
    }

    private void connect() {
        if (TextUtils.isEmpty(serverUri) || client != null) {
            return;
        }
        try {
            client = new MqttAsyncClient(serverUri, clientId, new MemoryPersistence());
            client.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    subscribeNow();
                    if (listener != null) {
                        listener.onMqttConnectionComplete(reconnect);
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    if (listener != null) {
                        listener.onMqttConnectionLost(String.valueOf(cause));
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    if (listener != null) {
                        listener.onMqttMessageReceived(new String(message.getPayload()));
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    if (listener != null) {
                        listener.onMqttMessageDelivered();
                    }
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setAutomaticReconnect(true);
            options.setCleanSession(true);
            options.setUserName(userName);
            if (password != null) {
                options.setPassword(password.toCharArray());
            }
            client.connect(options);
        } catch (MqttException e) {
            LogUtil.e("VideoConf", TAG, "connect failed: " + e.getMessage());
            client = null;
        }
    }

    private synchronized void subscribeNow() {
        if (pendingTopic == null || !isConnected()) {
            return;
        }
        try {
            client.subscribe(pendingTopic, 1);
        } catch (MqttException e) {
            LogUtil.e("VideoConf", TAG, "subscribe failed: " + e.getMessage());
        }
    }
}
