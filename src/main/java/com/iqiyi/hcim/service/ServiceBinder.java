/*
 * Binder that carries three optional callback slots for messages, commands and connection
 * readiness between the service and whoever binds to it. Each setter returns the binder, so the
 * slots can be filled in one chained expression. A slot that was never set reads back as null, so
 * code that fetches a listener must check it before calling. The fields have no synchronization,
 * so a setter called on one thread gives no visibility guarantee to another.
 */
package com.iqiyi.hcim.service;

import android.os.Binder;

import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;

import java.util.List;

public class ServiceBinder extends Binder {

    private MessageListener messageListener;
    private CommandListener commandListener;
    private ConnectListener connectListener;

    public MessageListener getMessageListener() {
        return messageListener;
    }

    public ServiceBinder setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
        return this;
    }

    public CommandListener getCommandListener() {
        return commandListener;
    }

    public ServiceBinder setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
        return this;
    }

    public ConnectListener getConnectListener() {
        return connectListener;
    }

    public ServiceBinder setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
        return this;
    }

    /**
     * Callbacks for incoming and sent messages, plus a query that returns the messages still
     * waiting to be sent.
     */
    public interface MessageListener {

        boolean onMessage(BaseMessage message);

        void onMessageSent(BaseMessage message);

        List<BaseMessage> getPendingMessages();
    }

    /**
     * Receives notices, commands and errors; notices and commands report a boolean result back to
     * the caller.
     */
    public interface CommandListener {

        boolean onNotice(BaseNotice notice);

        boolean onCommand(BaseCommand command);

        void onError(BaseError error);
    }

    /**
     * Single callback for when the connection is ready.
     */
    public interface ConnectListener {

        void onConnectReady();
    }
}
