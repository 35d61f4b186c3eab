/*
 * Queues outgoing messages and sends them one at a time by stepping the SendState machine.
 * prepareMessage validates each message and fills in its defaults, duplicates are dropped by id,
 * and the result goes into a shared static queue. handleQueue then steps states from the one saved
 * in StateHolder until DONE. Each pass works on the queue head: it tries the persistent connection
 * when ConnState is valid and falls back to HTTP otherwise. A SENT_* state then polls the head,
 * sets its status and reports it to the MessageStore listener. claimRunning lets a single caller
 * run the loop at a time, while every call sets queueDirty so a loop sleeping in AWAIT_LONG
 * resumes early.
 */
package com.iqiyi.hcim.client;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iqiyi.hcim.connection.PingBackManager;
import com.iqiyi.hcim.connection.QuillHelper;
import com.iqiyi.hcim.connector.ImConnector;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.api.HttpActions;
import com.iqiyi.hcim.service.state.ConnState;
import com.iqiyi.hcim.utils.ContextUtils;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.utils.SendException;
import com.iqiyi.hcim.utils.TimeUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public enum MessageSender {

    INSTANCE;

    /**
     * Hard age limit since queueDate: isExpired returns false until a message is older than this,
     * so the check states keep retrying for up to 10 minutes regardless of the configured status
     * timeout.
     */
    private static final long EXPIRE_MS = TimeUnit.MINUTES.toMillis(10);

    /**
     * The head is only peeked while it is being sent; it stays queued across retries until a
     * SENT_* state polls it, so every state works on the same message.
     */
    private static final ConcurrentLinkedQueue<BaseMessage> messageQueue = new ConcurrentLinkedQueue<>();
    /**
     * Ids of messages that are queued or that the send loop has started on; enqueueAll skips them
     * so a reload from the store does not queue the same message twice.
     */
    private static final Set<String> inFlightIds = new CopyOnWriteArraySet<>();

    /**
     * Supplies pending messages and receives every result; when null, initMessageQueue does
     * nothing and results go unreported.
     */
    private MessageStore listener;

    /**
     * A single thread, so the handleQueue kicks scheduled by enqueueAll run one after another.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "HCSender-single");
        }
    });

    /**
     * CHECK_ACK_CACHE treats a head whose id equals this value as already delivered; every SENT_*
     * state clears it.
     */
    private String ackId;

    /**
     * Set by every handleQueue call and by enqueueAll, and cleared by START, so AWAIT_LONG can
     * stop waiting as soon as new work arrives.
     */
    private volatile boolean queueDirty;

    private volatile boolean running;

    /**
     * Synchronized so the check and the set happen together and a single caller wins; the loop
     * resets running itself when it reaches DONE.
     */
    private synchronized boolean claimRunning() {
        if (running) return false;
        running = true;
        return true;
    }

    // Configured status timeout, falling back to 10 minutes when unset.
    private static long getTimeoutMs() {
        // A configured 0 gives 600000 ms; any other value is used as is.
        long timeout = ImSdk.getInstance().getConfig().getSenderQueueTimeout();
        return timeout == 0 ? TimeUnit.MINUTES.toMillis(10) : timeout;
    }

    public void setListener(MessageStore listener) {
        INSTANCE.listener = listener;
    }

    public void initMessageQueue() {
        // A throwaway thread does the reload off the caller's thread; shutdown right after execute
        // lets the task finish and then lets the thread end.
        ExecutorService mq = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "HCSender-mq");
            }
        });
        mq.execute(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the task runs, so setListener must happen before then.
                if (listener != null) {
                    List<BaseMessage> sendingMessages = listener.getPendingMessages();
                    if (sendingMessages != null && !sendingMessages.isEmpty()) {
                        QuillHelper.log("Sender initMessageQueue, size: " + sendingMessages.size());
                        enqueueAll(sendingMessages);
                    } else {
                        QuillHelper.log("Sender initMessageQueue, sendingMessages is null or empty.");
                        // Runs the loop on this thread anyway; with an empty queue it ends at DONE
                        // on the first pass.
                        handleQueue();
                    }
                }
            }
        });
        mq.shutdown();
    }

    /**
     * A message whose validation throws is logged and dropped without being reported to the
     * listener. Ids already present in inFlightIds, including duplicates within the same list, are
     * not offered again.
     */
    private void enqueueAll(List<BaseMessage> msgs) {
        for (BaseMessage msg : msgs) {
            try {
                prepareMessage(msg);
            } catch (NullPointerException e) {
                Logger.error("Sender enqueueAll", e);
                continue;
            }
            // Ids already queued or in flight are skipped.
            if (inFlightIds.add(msg.getMessageId())) {
                messageQueue.offer(msg);
            }
        }

        // Lets a loop waiting in AWAIT_LONG wake early; the kick below runs after that loop.
        queueDirty = true;

        // If another thread already runs the loop, claimRunning fails here and this call only sets
        // queueDirty.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handleQueue();
            }
        });
    }

    /**
     * Checks run in order: context, message, body (only for typed messages other than receipts,
     * notices and commands), then a target in to or groupId. A null type skips both the body check
     * and fillItype. Id, date and sender are filled only when empty or 0, so reloaded messages
     * keep theirs.
     */
    private BaseMessage prepareMessage(BaseMessage message) {
        Context context = ImSdk.INSTANCE.getAppContext();
        if (context == null) throw new NullPointerException("context 不能为空，请先初始化 SDK");
        if (message == null) throw new NullPointerException("消息不能为空");
        if (message.getType() != null) {
            if (message.getType() != BaseMessage.MessageType.RECEIPT && !(message instanceof BaseNotice)
                    && !(message instanceof BaseCommand) && TextUtils.isEmpty(message.getBody())) {
                throw new NullPointerException("消息体不能为空");
            } else {
                fillItype(message);
            }
        }
        if (TextUtils.isEmpty(message.getTo()) && TextUtils.isEmpty(message.getGroupId())) {
            throw new NullPointerException("会话ID不能为空");
        }
        if (TextUtils.isEmpty(message.getMessageId())) {
            // The id must exist before enqueueAll uses it for deduplication.
            message.setMessageId(NetworkUtils.createMessageId(context, message.getTo(), message.toString()));
        }

        if (message.getDate() == 0) {
            message.setDate(TimeUtils.now());
        }
        if (TextUtils.isEmpty(message.getFrom())) {
            message.setFrom(ContextUtils.getClientId(context));
        }
        QuillHelper.log("Sender new msg -> " + describeMessage(message));

        // Overwritten on every prepare, so a message reloaded from the store restarts both timeout
        // clocks in isExpired.
        message.setQueueDate(SystemClock.elapsedRealtime());
        return message;
    }

    /**
     * Callable from any thread and blocks the winning caller through every send and sleep. With
     * one message and a valid connection the trace is START, CHECK_ACK_CACHE, SEND_BY_KEEP_ALIVE
     * and SENT_SUCCESSFUL, whose poll reaches CHECK_NEXT; the now empty queue then forces DONE.
     */
    public void handleQueue() {
        QuillHelper.log("Sender handleQueue, isRunning: " + running);
        queueDirty = true;
        if (claimRunning()) {
            SendState state = StateHolder.getCurrentState();
            if (SendState.DONE.equals(state)) state = SendState.START;
            while (!SendState.DONE.equals(state)) {
                BaseMessage head = messageQueue.peek();
                QuillHelper.log(String.format("Sender handleQueue(%s), [%s] -> %s", messageQueue.size(), state, describeMessage(head)));
                // A state is stepped only while the queue has a head; once it empties the loop
                // jumps straight to DONE.
                if (!messageQueue.isEmpty()) {
                    state = state.next();
                } else {
                    state = SendState.DONE;
                }
                // Saving every state lets a later call resume from where this loop stopped instead
                // of from START.
                StateHolder.setCurrentState(state);
            }
            running = false;
        }
    }

    /**
     * Adds itype only when it is missing. A body that does not parse as a JSON object is left
     * untouched because the exception skips setBody.
     */
    private void fillItype(BaseMessage message) {
        try {
            JSONObject json = new JSONObject(message.getBody());
            if (!json.has("itype")) {
                json.put("itype", message.getType().getWireName());
            }
            message.setBody(json.toString());
        } catch (JSONException ignore) {}
    }

    private String describeMessage(BaseMessage message) {
        if (message == null) return "null";
        return String.format("%s %s", message.getClass().getSimpleName(), message.getMessageId());
    }

    /**
     * Without a listener nothing happens, and a 105 status is then left as it is.
     */
    private void notifyResult(BaseMessage message) {
        if (listener != null) {
            // Sent over HTTP is reported to the listener as plain success.
            if (message.getSendStatus() == 105) {
                message.setSendStatus(102);
            }
            listener.onResult(message);
        }
    }

    /**
     * The reported code is the server code when one was set, else the enum code: HTTP_SERVER_CODE
     * with server code 3 gives "3", and UNKNOWN left at -1 gives "8000". Throwable is caught so
     * reporting cannot break the send loop.
     */
    private void reportPingback(int eventCode, BaseMessage message, long cost, SendResult result) {
        try {
            String detail = null;
            String code = null;
            if (result != null) {
                code = String.valueOf(result.getServerCode() == -1 ?
                        result.getCode() : result.getServerCode());
                detail = result.getDetail();
            }
            String type = message.getType() == null ? null : message.getType().getWireName();
            PingBackManager.getInstance().addMessagePingBack(eventCode, message.getMessageId(),
                    type, message.hasGroupId(), cost, code, detail);
        } catch (Throwable cause) {
            Logger.error("Sender pingback", cause);
        }
    }

    private String getAckId() {
        return ackId;
    }

    private void clearAck() {
        ackId = null;
    }

    protected void setAckId(String ackId) {
        this.ackId = ackId;
    }

    /**
     * Two thresholds. Past getTimeoutMs the message is marked 103 and reported once, since its
     * status is then 103. It counts as expired only past EXPIRE_MS. With a 2-minute config, at 3
     * minutes the listener hears 103 but retries go on until 10 minutes. A null message counts as
     * expired.
     */
    private static boolean isExpired(BaseMessage message) {
        boolean expired = true;
        if (message != null) {
            if (message.getSendStatus() != 103
                    && SystemClock.elapsedRealtime() - message.getQueueDate() > getTimeoutMs()) {
                message.setSendStatus(103);
                INSTANCE.notifyResult(message);
            }
            if (SystemClock.elapsedRealtime() - message.getQueueDate() <= EXPIRE_MS) {
                expired = false;
            }
        }
        return expired;
    }

    /**
     * Every outcome becomes a SendResult: a SendException carries its own, and any other throwable
     * becomes UNKNOWN with its text as detail. The returned constant is shared and updated in
     * place with the elapsed milliseconds.
     */
    private SendResult sendByHttp(BaseMessage message) {
        long start = SystemClock.elapsedRealtime();
        SendResult result;
        try {
            result = HttpActions.sendMessage(message);
        } catch (SendException ex) {
            result = ex.getResult();
        } catch (Throwable cause) {
            Logger.error("Sender sendByHttp", cause);
            result = SendResult.UNKNOWN.setDetail(cause.toString());
        }
        return result.setCost(SystemClock.elapsedRealtime() - start);
    }

    /**
     * SENT_FAILED uses this to choose between pingback codes 111 and 112.
     */
    public static boolean isHttpBusy() {
        return HttpActions.getStandardTime() != 0;
    }

    /**
     * onResult runs on the sending thread and can fire twice for one message: 103 from isExpired,
     * then a final status.
     */
    public interface MessageStore {

        List<BaseMessage> getPendingMessages();

        void onResult(BaseMessage message);

    }

    interface SendStep {

        SendStep next();

    }

    /**
     * Static, so the state outlives each handleQueue call; it is written only by the thread that
     * claimed running.
     */
    static class StateHolder {

        private static SendState currentState = SendState.START;

        public static SendState getCurrentState() {
            return currentState;
        }

        public static void setCurrentState(SendState state) {
            currentState = state;
        }

    }

    /**
     * Each constant's step performs one action and returns the next state; handleQueue drives
     * them.
     */
    public enum SendState implements SendStep {

        START {
            public SendState step() {
                // Clearing the flag here means only calls that arrive after this pass can cut
                // short a later AWAIT_LONG.
                INSTANCE.queueDirty = false;
                return CHECK_ACK_CACHE;
            }
        },
        CHECK_ACK_CACHE {
            public SendState step() {
                BaseMessage head = messageQueue.peek();
                String cacheAck = INSTANCE.getAckId();
                if (head != null) {
                    Logger.debug("Sender checkAckCache, equals: " + TextUtils.equals(cacheAck, head.getMessageId())
                            + " cacheAck: " + cacheAck + " msgAck: " + head.getMessageId());
                }
                // A head matching the cached ack goes straight to SENT_SUCCESSFUL, which reports
                // 102 without sending again.
                if (head == null || TextUtils.equals(head.getMessageId(), cacheAck)) {
                    // 准备发送的消息已是空或者已经发送成功，检查下一条
                    return SENT_SUCCESSFUL;
                }
                // Marks the head as in flight so a reload from the store skips it.
                inFlightIds.add(head.getMessageId());
                if (ConnState.INSTANCE.isValid()) {
                    return SEND_BY_KEEP_ALIVE;
                } else if (ConnState.INSTANCE.isInvalid()) {
                    return SEND_BY_HTTP.withPrevious(this);
                }
                // With the connection neither valid nor invalid, CHECK_ERROR_CODE_TIMEOUT waits in
                // AWAIT_SHORT and retries until the message expires.
                return CHECK_ERROR_CODE_TIMEOUT;
            }
        },
        SEND_BY_KEEP_ALIVE {

            // Kept on the constant, so it spans messages; it is used only to log the gap between
            // sends.
            long lastFinishTime;

            public SendState step() {
                BaseMessage head = messageQueue.peek();
                Logger.debug("Sender sendByKeepAlive, after peek: " + head.getBody());
                long start = SystemClock.elapsedRealtime();
                try {
                    ImConnector.INSTANCE.send(head);
                    long cost = SystemClock.elapsedRealtime() - start;
                    INSTANCE.reportPingback(109, head, cost, null);
                    // Success here only means send returned without throwing.
                    return SENT_SUCCESSFUL;
                } catch (Exception cause) {
                    Logger.error("Sender sendByKeepAlive", cause);
                    // Recording this state as previous makes an HTTP success report
                    // PERSISTENT_TIMEOUT instead of INVALID_STATE.
                    return SEND_BY_HTTP.withPrevious(this);
                } finally {
                    long end = SystemClock.elapsedRealtime();
                    Logger.debug("Sender sendByKeepAlive, dur: " + (end - start)
                            + " gap: " + (end - lastFinishTime));
                    lastFinishTime = end;
                }
            }

        },
        SEND_BY_HTTP {
            public SendState step() {
                Logger.debug("Sender sendByHttp, start from: " + previous);

                HeartbeatManager.INSTANCE.triggerHeartbeat();

                BaseMessage head = messageQueue.peek();
                // Notices and commands never go over HTTP; they end in SENT_EXCEPTION with status
                // 104.
                if (head == null || head instanceof BaseNotice || head instanceof BaseCommand) {
                    return SENT_EXCEPTION;
                }

                Logger.debug("Sender sendByHttp, after peek: " + head.getBody());
                SendResult result = INSTANCE.sendByHttp(head);
                Logger.debug("Sender sendByHttp, after send: " + head.getBody());
                // Server code 0 ends as status 105. Bad params with a server code, or codes 8000
                // and up, retry through CHECK_ERROR_CODE_TIMEOUT. A positive server code ends as
                // 104. Anything else, such as NO_RESPONSE, sleeps 300 ms and retries via
                // CHECK_NETWORK_TIMEOUT.
                if (result.isHttpOk()) {
                    SendResult type = CHECK_ACK_CACHE.equals(previous)
                            ? SendResult.INVALID_STATE : SendResult.PERSISTENT_TIMEOUT;
                    INSTANCE.reportPingback(110, head, result.getCost(), type);
                    return SENT_HTTP_SUCCESSFUL;
                } else if (result.isBadParams() || result.isUnknown()) {
                    INSTANCE.reportPingback(117, head, result.getCost(), result);
                    return CHECK_ERROR_CODE_TIMEOUT;
                } else if (result.isHttpError()) {
                    INSTANCE.reportPingback(116, head, result.getCost(), result);
                    return SENT_EXCEPTION;
                }
                NetworkUtils.sleep(300L, TimeUnit.MILLISECONDS);
                return CHECK_NETWORK_TIMEOUT;
            }
        },
        CHECK_NETWORK_TIMEOUT {
            public SendState step() {
                // When not expired this goes back to CHECK_ACK_CACHE without passing START, so
                // queueDirty stays set and there is no wait beyond the 300 ms.
                return isExpired(messageQueue.peek()) ? SENT_FAILED : CHECK_ACK_CACHE;
            }
        },
        CHECK_ERROR_CODE_TIMEOUT {
            public SendState step() {
                // An expired message ends as status 104; otherwise the loop waits 3 s and
                // restarts.
                return isExpired(messageQueue.peek()) ? SENT_EXCEPTION : AWAIT_SHORT;
            }
        },
        SENT_FAILED {
            public SendState step() {
                // Each SENT_* state clears the ack, polls the head, releases its id and reports
                // its status; failures then go to AWAIT_LONG and successes to CHECK_NEXT.
                INSTANCE.clearAck();
                BaseMessage head = messageQueue.poll();
                if (head != null) {
                    inFlightIds.remove(head.getMessageId());
                    head.setSendStatus(103);
                    INSTANCE.notifyResult(head);
                    int eventCode = isHttpBusy() ? 111 : 112;
                    INSTANCE.reportPingback(eventCode, head, 0, null);
                }
                return AWAIT_LONG;
            }
        },
        SENT_EXCEPTION {
            public SendState step() {
                INSTANCE.clearAck();
                BaseMessage head = messageQueue.poll();
                if (head != null) {
                    inFlightIds.remove(head.getMessageId());
                    head.setSendStatus(104);
                    INSTANCE.notifyResult(head);
                }
                return AWAIT_LONG;
            }
        },
        SENT_SUCCESSFUL {
            public SendState step() {
                INSTANCE.clearAck();
                BaseMessage head = messageQueue.poll();
                if (head != null) {
                    inFlightIds.remove(head.getMessageId());
                    head.setSendStatus(102);
                    INSTANCE.notifyResult(head);
                }
                return CHECK_NEXT;
            }
        },
        SENT_HTTP_SUCCESSFUL {
            public SendState step() {
                INSTANCE.clearAck();
                BaseMessage head = messageQueue.poll();
                if (head != null) {
                    inFlightIds.remove(head.getMessageId());
                    head.setSendStatus(105);
                    INSTANCE.notifyResult(head);
                }
                return CHECK_NEXT;
            }
        },
        AWAIT_LONG {
            public SendState step() {
                if (messageQueue.isEmpty()) {
                    return DONE;
                } else {
                    // At most 10 sleeps of 3 s, checked between sleeps: a call that sets
                    // queueDirty at 7 s ends the wait after the third sleep, at 9 s.
                    for (int i = 0; i < 10; i++) {
                        if (!INSTANCE.queueDirty) {
                            NetworkUtils.sleep(3L, TimeUnit.SECONDS);
                        } else {
                            break;
                        }
                    }
                    return START;
                }
            }
        },
        AWAIT_SHORT {
            public SendState step() {
                if (messageQueue.isEmpty()) {
                    return DONE;
                } else {
                    // A fixed 3 s wait that ignores queueDirty.
                    NetworkUtils.sleep(3L, TimeUnit.SECONDS);
                    return START;
                }
            }
        },
        CHECK_NEXT {
            public SendState step() {
                if (messageQueue.isEmpty()) {
                    return DONE;
                } else {
                    return START;
                }
            }
        },
        DONE {
            public SendState step() {
                return DONE;
            }
        };

        /**
         * Set only through withPrevious on the way to SEND_BY_HTTP and never reset, so it holds
         * the last value.
         */
        SendState previous;

        @Override
        public SendState next() {
            return step();
        }

        public abstract SendState step();

        /**
         * Returns this so a step can set the origin and return the state in one expression.
         */
        public SendState withPrevious(SendState previous) {
            this.previous = previous;
            return this;
        }

    }

}
