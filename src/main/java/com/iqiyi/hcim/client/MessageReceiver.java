/*
 * Receives messages, notices, commands, errors and send acknowledgements from the connector and
 * forwards each to one app-supplied OnReceiveListener. setListener stores the listener and
 * registers this receiver with the connector, so it has to run before events arrive. initReceiver
 * also fetches pending commands over HTTP on a single background thread and feeds them through
 * onCommand. Messages and commands the listener accepts are acknowledged to the server, and
 * repeats of the same id are throttled. Upload and query commands are dropped before dispatch,
 * conflict errors also write a connection state, and response ids go to MessageSender before the
 * listener.
 */
package com.iqiyi.hcim.client;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.hcim.connection.QuillHelper;
import com.iqiyi.hcim.connector.ImConnector;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.entity.ConflictError;
import com.iqiyi.hcim.entity.QueryCommand;
import com.iqiyi.hcim.entity.UploadCommand;
import com.iqiyi.hcim.api.HttpActions;
import com.iqiyi.hcim.service.state.ConnState;
import com.iqiyi.hcim.utils.IoUtils;
import com.iqiyi.hcim.utils.Logger;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public enum MessageReceiver implements ImConnector.MessageListener {
    INSTANCE;

    private Context  context;
    private OnReceiveListener listener;

    /**
     * Last id acknowledged successfully; only sendAck updates it and repeatCount.
     */
    private String lastMessageKey;
    private int    repeatCount;

    private ExecutorService receiveExecutor;

    MessageReceiver() {
        // Read once, when the enum is first used; if ImSdk has not set its context yet, this stays
        // null.
        this.context = ImSdk.INSTANCE.getAppContext();
        this.lastMessageKey = "";
        this.repeatCount = 0;
        this.receiveExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "HCReceiver-single");
            }
        });
    }

    public void setListener(OnReceiveListener listener) {
        this.listener = listener;
        ImConnector.INSTANCE.setMessageListener(this);
    }

    public void initReceiver() {
        receiveExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no listener this throws, the catch logs it, and nothing is fetched.
                    IoUtils.checkNotNull(listener, "OnReceiveListener is null.");
                    List<BaseCommand> list = HttpActions.getCommands(context);
                    if (list != null) {
                        for (BaseCommand command : list) {
                            if (command != null) {
                                onCommand(command);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.info("HCReceiver initReceiver, error: " + e.getMessage());
                }
            }
        });
    }

    // A repeated id is only acknowledged again once it has repeated more than twice.
    private void ackMessage(String messageId, BaseMessage.SessionType sessionType) {
        // Example: id A is acknowledged (count 0); the second and third arrivals of A raise the
        // count to 1 and 2 with no ack; the fourth reaches 3, sends an ack and resets the count. A
        // different id is always acknowledged.
        if (TextUtils.equals(lastMessageKey, messageId)) {
            ++repeatCount;
            if (repeatCount > 2) {
                sendAck(messageId, sessionType);
            }
        } else {
            sendAck(messageId, sessionType);
        }
    }

    private void sendAck(String messageId, BaseMessage.SessionType sessionType) {
        try {
            ImConnector.INSTANCE.sendMessageResponse(messageId, sessionType);
            // Updated only after the send succeeds, so after a failure the same id is treated as
            // new and acknowledged again.
            lastMessageKey = messageId;
            repeatCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean dispatchCommand(BaseCommand command) {
        try {
            return listener.onCommand(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true when the listener throws, including a NullPointerException from a missing
        // listener, so the item is still acknowledged.
        return true;
    }

    private boolean dispatchMessage(BaseMessage message) {
        try {
            return listener.onMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private boolean dispatchNotice(BaseNotice notice) {
        try {
            return listener.onNotice(notice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Errors and responses are never acknowledged, so their listener results are not used.
     */
    private void dispatchError(BaseError error) {
        try {
            listener.onError(error);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatchResponse(String rid) {
        try {
            listener.onMessageResponse(rid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(BaseMessage baseMessage) {
        Logger.debug("HCReceiver, onMessageReceived, baseMessage: " + baseMessage.toString());
        QuillHelper.log("Receiver msg -> " + baseMessage.getMessageId());
        if (dispatchMessage(baseMessage)) {
            ackMessage(baseMessage.getMessageId(), baseMessage.getSessionType());
        }
    }

    @Override
    public void onNotice(BaseNotice notice) {
        Logger.debug("HCReceiver, onNoticeReceived, notice: " + notice.toString());
        QuillHelper.log("Receiver notice -> " + notice.getMessageId());
        // The listener's return value for notices is ignored, and notices are not acknowledged.
        dispatchNotice(notice);
    }

    @Override
    public void onCommand(BaseCommand command) {
        Logger.debug("HCReceiver, onCommandReceived, command: " + command);
        QuillHelper.log("Receiver command -> " + command.getMessageId());
        // Upload and query commands stop here: they are neither dispatched nor acknowledged.
        if (shouldSkipCommand(command)) {
            return;
        }
        if (dispatchCommand(command)) {
            ackMessage(command.getMessageId(), command.getSessionType());
        }
    }

    @Override
    public void onError(BaseError error) {
        Logger.debug("HCReceiver, onErrorReceived, error: " + error.toString());
        QuillHelper.log("Receiver error -> " + error.getMessage());
        handleConflict(error);
        dispatchError(error);
    }

    private void handleConflict(BaseError error) {
        if (error instanceof ConflictError) {
            // Written before the listener sees the error, so the listener can read the new
            // connection state.
            ConnState.INSTANCE.writeState(6000);
        }
    }

    @Override
    public void onMessageResponse(String rid) {
        Logger.debug("HCReceiver, onMessageResponseReceived, messageId: " + rid);
        // MessageSender records the acknowledged id before the app listener is told.
        MessageSender.INSTANCE.setAckId(rid);
        dispatchResponse(rid);
    }

    private boolean shouldSkipCommand(BaseCommand command) {
        if (command instanceof UploadCommand) {
            return true;
        }
        if (command instanceof QueryCommand) {
            return true;
        }
        return false;
    }

    /**
     * For messages and commands, returning true sends an acknowledgement and false suppresses it.
     */
    public interface OnReceiveListener {
        boolean onMessage(BaseMessage base);
        boolean onNotice(BaseNotice notice);
        boolean onCommand(BaseCommand command);
        void    onError(BaseError error);
        void    onMessageResponse(String rid);
    }
}
