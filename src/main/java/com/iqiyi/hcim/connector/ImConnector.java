/*
 * Process-wide singleton that owns one NexusConnection and runs the IM session over it: socket
 * connect, optional TLS negotiation, authentication, logout, heartbeats and sending messages,
 * commands and notices. Each outgoing protobuf goes through sendProto and sendArcane, which wrap
 * it with an MD5-bearing header on sequence 3. sendOne then waits for a reply whose element case
 * and message id both match. Incoming packets arrive through handle, which routes sequence 3 to
 * processQimArcane and passes other sequences to the DataListener. The qimConnected flag, shared
 * by all of these paths, is set by a successful auth and cleared by closes, kickoffs and logout.
 * init must run first, because the connection is built from its serviceName.
 */
package com.iqiyi.hcim.connector;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.iqiyi.connection.ConnectionClosedListener;
import com.iqiyi.connection.ConnectionConfiguration;
import com.iqiyi.connection.ConnectionException;
import com.iqiyi.connection.NexusConnection;
import com.iqiyi.connection.PacketCollector;
import com.iqiyi.f.filter.AndFilter;
import com.iqiyi.f.filter.ElementCaseFilter;
import com.iqiyi.f.filter.MessageFilter;
import com.iqiyi.f.filter.MessageIdFilter;
import com.iqiyi.hcim.client.ImSdk;
import com.iqiyi.hcim.connection.DomainManager;
import com.iqiyi.hcim.connection.HeartbeatState;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.entity.ConflictError;
import com.iqiyi.hcim.entity.DeviceInfo;
import com.iqiyi.hcim.entity.KickoffCommand;
import com.iqiyi.hcim.entity.LoginInfo;
import com.iqiyi.hcim.utils.ContextUtils;
import com.iqiyi.hcim.utils.IoUtils;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.f.digest.Md5Utils;
import com.iqiyi.hcim.proto.nano.ProtoPackets;
import com.iqiyi.hcim.service.state.ConnState;

import java.net.SocketException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public enum ImConnector implements ConnectionClosedListener, MessageHandler {
    INSTANCE;

    private Context context;
    private String serviceName;
    private boolean reconnectionAllowed;
    /**
     * Counts connect failures for checkFailCount. Failures with code C00003 are not counted.
     */
    private int failCount;
    /**
     * True only after an auth reply parsed as OK or REPEAT_LOGIN. Cleared by connection-close
     * callbacks, a KickoffCommand or ConflictError, a logout reply, or logoutLocal.
     */
    private boolean qimConnected;

    /**
     * Null until init. Methods that call getConnection before then work on an unstored, freshly
     * built connection.
     */
    private NexusConnection connection;

    private ConnectionListener connectionListener;
    private DataListener dataListener;
    private MessageListener messageListener;

    /**
     * A changed service name disconnects and drops the old connection. A fresh one is then built
     * and stored. With the same name, the existing connection is kept, so a new
     * reconnectionAllowed value is not applied to it. Example: init(c,"a",true) then
     * init(c,"a",false) keeps the first connection, which still allows reconnection.
     */
    public void init(Context context, String serviceName, boolean reconnectionAllowed) {
        this.context = context;
        this.reconnectionAllowed = reconnectionAllowed;
        // TextUtils.equals treats two nulls as equal. On the first call, null versus a real name
        // differs, and connection is null, so nothing is disconnected.
        if (!TextUtils.equals(this.serviceName, serviceName)) {
            if (this.connection != null) disconnect();
            this.serviceName = serviceName;
            this.connection = null;
        }
        this.connection = getConnection();
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }


    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    // Returns the current connection, or a fresh one (not stored) when none is set
    private NexusConnection getConnection() {
        if (this.connection == null) {
            ConnectionConfiguration config = new ConnectionConfiguration(serviceName);
            config.setReconnectionAllowed(reconnectionAllowed);
            // TLS is not set up here; negotiate or startTls can switch it on after connecting.
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            config.setSaslEnabled(true);
            config.setCompressionEnabled(false);
            config.setVerifyChainEnabled(true);
            config.setSendPresenceEnabled(ImSdk.INSTANCE.getConfig().isSendPresenceEnabled());
            return new NexusConnection(config);

        }
        return this.connection;
    }

    /**
     * Synchronized so concurrent callers do not connect twice. An already connected socket returns
     * success without registering listeners again. If connect() returns without throwing but is
     * still not connected, error stays null and the result is C00004 "null throwable".
     */
    public synchronized ConnectResult connectSocket() {
        Throwable error = null;
        try {
            NexusConnection connection = getConnection();
            if (connection.isConnected()) {
                Logger.debug("Connector, connectSocket, isConnected! Return True.");
                return new ConnectResult(true);
            }

            Logger.debug("Connector, connectSocket, begin.");

            connection.connect();

            Logger.debug("Connector, connectSocket, connection isConnected: " + connection.isConnected());

            if (connection.isConnected()) {

                // Listeners are attached only after a successful connect, so close callbacks and
                // incoming packets reach this instance only from then on.
                connection.addConnectionListener(this);
                connection.setReceiver(this);
                if (connectionListener != null) {
                    connectionListener.onConnected();
                }
                return new ConnectResult(true);
            }

        } catch (Throwable th) {
            error = th;
        }

        ConnectResult result = toConnectResult(error);
        // Every failure except C00003 counts toward a domain refresh.
        if (!"C00003".equals(result.getCode())) {
            checkFailCount();
        }
        return result;
    }

    /**
     * Maps the failure to a code. A ConnectionException whose nested message contains "Connection
     * refused" gives C00001. Any other ConnectionException gives C00003. Any other throwable, or
     * null, gives C00004.
     */
    private ConnectResult toConnectResult(Throwable th) {
        if (th == null) return new ConnectResult(false, "C00004", "null throwable");

        Logger.error(th);
        if (th instanceof ConnectionException) {
            Throwable nested = ((ConnectionException) th).getNestedThrowable();

            String message = "";
            if (nested != null && nested.getMessage() != null) message = nested.getMessage();

            if (message.contains("Connection refused"))
                return new ConnectResult(false, "C00001", message);
            return new ConnectResult(false, "C00003", message);
        }
        return new ConnectResult(false, "C00004", th.getMessage());
    }

    private synchronized void checkFailCount() {
        // Post-increment: calls with failCount 0, 1 and 2 just count. The call that finds 3 raises
        // it to 4 and asks DomainManager to refresh. Only a refresh that returns true resets the
        // count, so every later failure retries the refresh until one succeeds.
        if (failCount++ < 3) return;
        if (DomainManager.getInstance().refreshDomains())
            this.failCount = 0;
    }

    @SuppressWarnings("WeakerAccess")
    public enum AuthType {
        ATOKEN("atoken"),
        DEVICE("anonymous"),
        PASSPORT("passport_authcookie"),
        OPEN_APP("open_app"),
        DEMO("demo");
        private String value;

        AuthType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    @SuppressWarnings("unused")
    public enum AuthResult {
        OK("A00000"),
        SESSION_TIMEOUT,
        SOCKET_TIMEOUT,
        AUTH_FAILED,
        STATE_ERROR,
        ALREADY_CONNECTED,
        NOT_LAST_DEVICE("A00005"),
        BIND_ERROR("A00006"),
        REPEAT_LOGIN("A00007"),
        SERVER_UNKNOWN("A10000"),
        OTHER_ERROR;

        /**
         * Constants built with the no-argument constructor start with a null code until setCode is
         * called.
         */
        String message;
        String requestId;

        public String getRequestId() {
            return requestId;
        }

        public AuthResult setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        String code;

        AuthResult() {
        }

        AuthResult(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public AuthResult setCode(String code) {
            this.code = code;
            return this;
        }

        public String getMessage() {
            return message;
        }

        public AuthResult setMessage(String message) {
            this.message = message;
            return this;
        }

        @Override
        public String toString() {
            // Example: SESSION_TIMEOUT with id "x", code "C00002" and message "no response" prints
            // "[SESSION_TIMEOUT] <x>(C00002) no response". Null parts are left out.
            String string = "[" + name() + "] ";
            string += requestId == null ? "" : "<" + requestId + ">";
            string += code == null ? "" : "(" + code + ")";
            string += message == null ? "" : " " + message;
            return string;
        }
    }

    public static class ConnectResult {
        private boolean success;
        private String code;
        private String message;

        /**
         * Used for success only; code and message stay null.
         */
        ConnectResult(boolean success) {
            this.success = success;
        }

        ConnectResult(boolean success, String code, String message) {
            this.success = success;
            this.code = code;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }

        public String getCode() {
            return code;
        }
    }


    /**
     * The collector is created before sending so a fast reply cannot be missed. It is cancelled in
     * finally on every path. Returns whatever the collector yields within the timeout. Returns
     * null when the send reports failure or anything throws, including a null connection field
     * before init.
     */
    private ProtoPackets.QYOneMessage sendOne(final MessageFilter filter, final ProtoPackets.QYOneMessage sentMessage, final long timeoutDuration, final TimeUnit timeoutUnit) {
        PacketCollector collector = null;
        try {
            collector = connection.createCollector(filter);

            boolean sendResult = sendProto(sentMessage);

            if (sendResult) {
                Logger.debug("sendOne state: Success");
                return collector.nextMessage(timeoutDuration, timeoutUnit);
            } else {
                Logger.debug("sendOne state: Fail");
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (collector != null)
                collector.cancel();
        }
        return null;
    }

    private boolean sendProto(ProtoPackets.QYOneMessage message) throws Exception {
        // Sequence 3 is the channel that handle routes to processQimArcane, so replies to these
        // packets come back through the same path.
        boolean result = sendArcane(3, ProtoPackets.QYOneMessage.toByteArray(message));
        Logger.logPacket(message);
        return result;
    }

    public boolean startTls() {
        try {
            connection.startTls();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Sends a negotiation request and waits 5 seconds for a reply with element case 16 and the
     * same id. A missing reply counts as no TLS needed and still returns true. False comes only
     * from an exception, such as startTls failing.
     */
    public boolean negotiate() {
        try {
            ProtoPackets.QNegotiation negotiation = ProtoConverter.createNegotiation(true);

            ProtoPackets.QYOneMessage qyOneMessage = ProtoConverter.wrapYOneMessage(negotiation);

            MessageFilter filter = createFilter(16, negotiation.mId);

            ProtoPackets.QYOneMessage resMessage = sendOne(filter, qyOneMessage, 5, TimeUnit.SECONDS);

            ProtoPackets.QNegotiationResponse negrsp = resMessage == null ? null : resMessage.getNegrsp();

            // The needed field has already been read into negrsp, so the response can be released
            // here.
            IoUtils.release(resMessage);

            boolean needTLS = negrsp != null && negrsp.needTLS;

            Logger.debug("Connector negotiate, negResponse needTls: " + needTLS);

            if (needTLS) {
                connection.startTls();
                Logger.debug("Connector negotiate, start Tls successful!");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("Connector negotiate, error: " + e.getMessage());
        }
        return false;
    }

    /**
     * Synchronized with connectSocket and logout so login steps do not interleave. Every failure
     * path reports to ConnState before returning. The returned constant carries the request id of
     * this attempt, except on the exception path.
     */
    public synchronized AuthResult authenticate(LoginInfo loginInfo, DeviceInfo deviceInfo) {
        try {

            // Both the local flag and ConnState must agree before the attempt is skipped.
            if (qimConnected && ConnState.INSTANCE.isValid()) {
                Logger.debug("Connector authenticate, already connected.");
                ConnState.INSTANCE.onAlreadyLoggedIn();
                return AuthResult.ALREADY_CONNECTED;
            }

            boolean nexusConnected = isNexusConnected();

            if (!nexusConnected) {
                Logger.debug("authenticate,isNexusConnected : false.");
                // Connects on demand. A failure is reported as SOCKET_TIMEOUT carrying the connect
                // code and message, for example C00001 for a refused connection.
                ConnectResult connectResult = connectSocket();
                if (!connectResult.isSuccess()) {

                    ConnState.getInstance().onLoginTimeout();
                    return AuthResult.SOCKET_TIMEOUT.setCode(connectResult.getCode()).setMessage(connectResult.getMessage());
                }
            }

            ProtoPackets.QAuth qAuth = ProtoConverter.createAuth(loginInfo, deviceInfo);

            ProtoPackets.QYOneMessage qyOneMessage = ProtoConverter.wrapYOneMessage(qAuth);

            MessageFilter filter = createFilter(5, qAuth.mId);

            Logger.debug("ConnState is " + ConnState.INSTANCE.readState());

            // Auth waits 10 seconds, twice as long as the other request types.
            ProtoPackets.QYOneMessage recvOne = sendOne(filter, qyOneMessage, 10, TimeUnit.SECONDS);

            if (recvOne == null) {
                ConnState.getInstance().onLoginTimeout();
                return AuthResult.SESSION_TIMEOUT.setCode("C00002").setMessage("no response").setRequestId(qAuth.mId);
            }

            Logger.debug("Connector authenticate, recvOne type: " + recvOne.getElementCase());

            String responseString = "response: " + recvOne.toString();

            ProtoPackets.QAuthResponse authrsp = recvOne.getAuthrsp();

            // A reply that matched the filter but has no auth response is treated as wrong
            // credentials, not as a timeout.
            if (authrsp == null) {
                ConnState.getInstance().onLoginIncorrect();
                return AuthResult.AUTH_FAILED.setMessage(responseString).setRequestId(qAuth.mId);
            }
            Logger.debug("Connector authenticate, message: (" + authrsp.code + ") " + authrsp.msg);

            return handleAuthResponse(loginInfo, deviceInfo, authrsp).setRequestId(qAuth.mId);

        } catch (Throwable th) {
            // Any throwable, including a NullPointerException from a null response code in
            // parseResultCode, ends here. The code is the exception's simple class name and the
            // request id is reset to null.
            ConnState.getInstance().onLoginTimeout();
            String errorClass = th.getClass().getSimpleName();
            String errorMessage = NetworkUtils.describe(th) + th.getMessage();
            Logger.warn("Connector authenticate, " + errorClass + ": " + errorMessage);

            return AuthResult.SESSION_TIMEOUT.setCode(errorClass).setMessage(errorMessage).setRequestId(null);
        }
    }

    /**
     * Any exception while checking counts as not connected.
     */
    private boolean isNexusConnected() {
        try {
            return getConnection().isConnected();
        } catch (Exception e) {
            Logger.error("Connector isNexusConnected, check connected", e);
            return false;
        }
    }

    public interface DataListener {
        /**
         * Receives packets on every sequence except 1 and 3.
         */
        void onReceive(int sequence, byte[] data);
    }

    public interface ConnectionListener {
        void onConnected();

        void onConnectionError(Throwable th);

        void onConnectionClosed();
    }

    public interface MessageListener {
        void onMessage(BaseMessage iqimMessage);

        void onCommand(BaseCommand iqimCommand);

        void onNotice(BaseNotice iqimNotice);

        void onError(BaseError baseError);

        void onMessageResponse(String messageId);
    }

    /**
     * OK and REPEAT_LOGIN are both treated as a successful login: the session is stored and the
     * flag set. SERVER_UNKNOWN and BIND_ERROR become SESSION_TIMEOUT with their own code. For
     * example "A10000" yields SESSION_TIMEOUT with code A10000 and whatever message SERVER_UNKNOWN
     * last held. All other results get the server's code and msg.
     */
    private AuthResult handleAuthResponse(LoginInfo loginInfo, DeviceInfo deviceInfo, ProtoPackets.QAuthResponse authrsp) {
        AuthResult code = parseResultCode(authrsp.code);
        switch (code) {
            case OK:
            case REPEAT_LOGIN:
                ConnState.getInstance().onLoginSuccess(loginInfo, deviceInfo);
                saveSession(authrsp.sessionId, authrsp.hydratoken);
                setQimConnected();
                break;
            case SERVER_UNKNOWN:
            case BIND_ERROR:
                ConnState.getInstance().onLoginTimeout();
                code = AuthResult.SESSION_TIMEOUT.setCode(code.getCode()).setMessage(code.getMessage()).setRequestId(code.getRequestId());
                break;
            default:
                ConnState.getInstance().onLoginIncorrect();
                code.setCode(authrsp.code).setMessage(authrsp.msg);
                break;
        }
        return code;
    }

    private AuthResult parseResultCode(String code) {
        // A string switch throws NullPointerException on a null code. Any unlisted code maps to
        // AUTH_FAILED.
        switch (code) {
            case "A00000":
                return AuthResult.OK;
            case "A00005":
                return AuthResult.NOT_LAST_DEVICE;
            case "A00006":
                return AuthResult.BIND_ERROR;
            case "A00007":
                return AuthResult.REPEAT_LOGIN;
            case "A10000":
                return AuthResult.SERVER_UNKNOWN;
            default:
                return AuthResult.AUTH_FAILED;
        }
    }

    private synchronized void saveSession(String sessionId, String hydraToken) {
        ContextUtils.putSessionId(context, sessionId);
        ContextUtils.putHydraToken(context, hydraToken);
    }

    public synchronized void logout() {
        try {
            NexusConnection connection = getConnection();
            // The server logout runs only when both the socket and the IM login are up; otherwise
            // only local state is cleared.
            boolean connected = connection.isConnected() && qimConnected;
            if (connected) {
                logoutQim();
            } else {
                logoutLocal();
            }
        } catch (Exception e) {
            Logger.warn("Connector logout, " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * Tries up to three sends of the same packet, waiting 5 seconds each. The message id is
     * unchanged, so the filter accepts a reply to any attempt. The flag is cleared only if a reply
     * came. ConnState is told of the logout either way. The socket stays open and the stored
     * session is not cleared here.
     */
    private void logoutQim() {
        if (!qimConnected) {
            Logger.debug("Connector logoutQim, already disconnected.");
            return;
        }
        ProtoPackets.QLogout qLogout = ProtoConverter.createLogout(ContextUtils.readSessionId(context));
        ProtoPackets.QYOneMessage qyOneMessage = ProtoConverter.wrapYOneMessage(qLogout);
        MessageFilter filter = createFilter(12, qLogout.mId);
        ProtoPackets.QYOneMessage recvOne = null;
        for (int i = 0; recvOne == null && i < 3; i++) {
            recvOne = sendOne(filter, qyOneMessage, 5, TimeUnit.SECONDS);
        }
        if (recvOne != null) {
            setQimDisconnected();
        }
        ConnState.getInstance().onLogout();
    }

    /**
     * Closes the socket only if it is open, but always clears the stored session and notifies
     * ConnState.
     */
    private void logoutLocal() {
        NexusConnection connection = getConnection();
        if (connection.isConnected()) {
            disconnect();
            setQimDisconnected();
        }
        ContextUtils.clearSession(context);
        ConnState.getInstance().onLogout();
    }

    public synchronized void disconnect() {
        try {
            getConnection().disconnect();
        } catch (Exception e) {
            Logger.error("Connector disconnect", e);
        }
    }

    /**
     * Sends the bare HeaderPacket directly, without sequence or digest, and waits for no reply.
     * The result only reflects whether sendPacket threw.
     */
    public synchronized boolean sendHeartbeat() {
        try {
            getConnection().sendPacket(new PayloadHolder(new HeaderPacket()));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Succeeds when a reply with element case 7 and the ping's id arrives within 5 seconds.
     */
    public synchronized boolean ping() {
        ProtoPackets.QPing qPing = ProtoConverter.createPing();
        ProtoPackets.QYOneMessage qyOneMessage = ProtoConverter.wrapYOneMessage(qPing);

        MessageFilter filter = createFilter(7, qPing.mId);

        Logger.debug("pingIm start");

        ProtoPackets.QYOneMessage recvOne = sendOne(filter, qyOneMessage, 5, TimeUnit.SECONDS);

        Logger.debug("pingIm finish");

        return !(recvOne == null);
    }

    private boolean sendArcane(int sequence, byte[] bytes) {
        // Thrown outside the try, so an empty body reaches the caller instead of becoming false.
        if (bytes == null || bytes.length == 0) throw new NullPointerException("Message body is null or empty");

        try {
            // The header carries the sequence, the body length and the MD5 digest of the body.
            byte[] data = Md5Utils.digest(bytes);
            PacketHeader header = PacketHeader.forBytes(sequence, bytes.length, data);
            CipherMessage cipherMessage = new CipherMessage(header, bytes);
            return getConnection().sendPacket(new PayloadHolder(cipherMessage));
        } catch (Throwable e) {
            Logger.error("Connector castArcane", e);
        }
        return false;
    }

    /**
     * Both the element case and the message id must match, so replies to other requests of the
     * same type are ignored.
     */
    private MessageFilter createFilter(int caseId, String id) {
        return new AndFilter(new ElementCaseFilter(caseId), new MessageIdFilter(id));
    }

    /**
     * Commands and notices are checked first. Anything else is sent as a plain message.
     */
    public String send(BaseMessage message) throws TimeoutException {
        if (message instanceof BaseCommand) {
            return sendCommand((BaseCommand) message);
        }
        if (message instanceof BaseNotice) {
            return sendNotice((BaseNotice) message);
        }
        return sendMessage(message);
    }

    /**
     * Fire-and-forget: no reply is awaited. A message that cannot be converted returns null. A
     * send that fails or throws becomes a TimeoutException.
     */
    private String sendNotice(BaseNotice message) throws TimeoutException {
        ProtoPackets.QNotice qNotice = ProtoConverter.toQNotice(message);

        if (qNotice == null) return null;

        ProtoPackets.QYOneMessage qyOneMessage = ProtoConverter.wrapYOneMessage(qNotice);

        try {
            if (!sendProto(qyOneMessage)) throw new TimeoutException("Notice not sent.");
        } catch (Exception e) {
            e.printStackTrace();
            throw new TimeoutException("Notice not sent.");
        }

        return message.getMessageId();
    }

    /**
     * Waits 5 seconds for a reply with element case 3 and the protobuf id. Returns the caller's
     * message id, not the protobuf mId.
     */
    public String sendMessage(BaseMessage message) throws TimeoutException {
        ProtoPackets.QMessage qMessage = ProtoConverter.toQMessage(message);
        ProtoPackets.QYOneMessage qyOneMessage = ProtoConverter.wrapYOneMessage(qMessage);
        MessageFilter filter = createFilter(3, qMessage.mId);

        ProtoPackets.QYOneMessage recvOne = sendOne(filter, qyOneMessage, 5, TimeUnit.SECONDS);

        if (recvOne == null) throw new TimeoutException("Message Timeout.");

        return message.getMessageId();
    }

    /**
     * Same pattern as sendMessage, but the reply must have element case 9.
     */
    public String sendCommand(BaseCommand command) throws TimeoutException {
        ProtoPackets.QCommand qCommand = ProtoConverter.toQCommand(command);
        ProtoPackets.QYOneMessage qyOneMessage = ProtoConverter.wrapYOneMessage(qCommand);

        MessageFilter filter = createFilter(9, qCommand.mId);

        ProtoPackets.QYOneMessage recvOne = sendOne(filter, qyOneMessage, 5, TimeUnit.SECONDS);

        if (recvOne == null) throw new TimeoutException("Command Timeout.");

        return command.getMessageId();
    }


    private void setQimConnected() {
        Logger.debug("Connector, setQimConnected");
        this.qimConnected = true;
    }

    private void setQimDisconnected() {
        Logger.debug("Connector, setQimDisconnected");
        this.qimConnected = false;
    }

    public boolean isQimConnected() {
        return qimConnected;
    }

    @Override
    public void connectionClosed() {
        Logger.debug("Connector, connectionClosed");
        setQimDisconnected();
        if (this.connectionListener != null)
            this.connectionListener.onConnectionClosed();
    }

    @Override
    public void connectionClosedOnError(Throwable th) {
        Logger.debug("Connector, connectionClosedOnError");
        setQimDisconnected();
        if (this.connectionListener != null)
            this.connectionListener.onConnectionError(th);
        if (th instanceof SocketException)
            th.printStackTrace();
    }

    @Override
    public void handle(CipherMessage cipherMessage) throws Exception {
        if (dataListener == null) {
            Logger.debug("Connector onArcaneReceive: dataListener == null");
            return;
        }
        int sequence = cipherMessage.getSession().getSequence();
        Logger.debug("Connector onArcaneReceive, biz: " + sequence);
        switch (sequence) {
            case 1:
                //do nothing
                break;
            case 3:
                processQimArcane(cipherMessage);
                break;
            default:
                dataListener.onReceive(sequence, cipherMessage.getCipherText());
                break;
        }
    }

    // Parses an IM packet and dispatches it to the message listener
    private void processQimArcane(CipherMessage cipherMessage) throws InvalidProtocolBufferNanoException {
        // messageListener is called without a null check, so it must be set before packets of
        // handled cases arrive. A parse failure throws out through handle.
        Logger.debug("Connector processQimArcane");
        if (cipherMessage.getSession().getSequence() != 3 || cipherMessage.getCipherText() == null)
            return;

        ProtoPackets.QYOneMessage qyOneMessage = ProtoPackets.QYOneMessage.parseFrom(cipherMessage.getCipherText());

        int caseId = qyOneMessage.getElementCase();

        Logger.debug("Connector processQimArcane, parse one, case: " + caseId);

        // Cases not listed, such as the case 7 ping reply, are not dispatched.
        switch (caseId) {
            case 2:
                BaseMessage fromMsg = ProtoConverter.toBaseMessage(qyOneMessage.getMsg());
                // Pushed messages are marked as not coming from cloud storage.
                messageListener.onMessage(fromMsg.setFromCloudStore(false));
                break;
            case 3:
                String messageId = ProtoConverter.getMessageId(qyOneMessage.getMsgrsp());
                messageListener.onMessageResponse(messageId);
                break;
            case 8:
                BaseCommand command = ProtoConverter.toBaseCommand(qyOneMessage.getCmd());
                // Kickoff is checked before the listener runs, so the flag is already cleared when
                // onCommand fires.
                handleKickoff(command);
                messageListener.onCommand(command);
                break;
            case 10:
                Logger.warn("Connector, processQimArcane, parse error: " + qyOneMessage.toString());
                BaseError error = ProtoConverter.toBaseError(qyOneMessage.getError());
                handleKickoff(error);
                messageListener.onError(error);
                break;
            case 13:
                BaseNotice notice = ProtoConverter.toBaseNotice(qyOneMessage.getNotice());
                messageListener.onNotice(notice);
                break;
        }

        // Every parsed packet except case 7 counts as traffic for HeartbeatState, including cases
        // that are not dispatched.
        if (caseId != 7) {
            HeartbeatState.onMessageReceived();
        }
    }


    /**
     * Clears the IM login flag for a KickoffCommand or a ConflictError. Any other object, or null,
     * leaves it unchanged.
     */
    private void handleKickoff(Object object) {
        if (object == null) return;

        if (object instanceof KickoffCommand)
            setQimDisconnected();

        if (object instanceof ConflictError)
            setQimDisconnected();
    }

    /**
     * Acknowledges a received message on sequence 3 without waiting for a reply. Failures are only
     * printed.
     */
    public void sendMessageResponse(String messageId, BaseMessage.SessionType sessionType) {
        try {
            Object qMsgRsp = ProtoConverter.createMessageResponse(messageId, sessionType);
            ProtoPackets.QYOneMessage qyOneMessage = ProtoConverter.wrapYOneMessage(qMsgRsp);
            sendProto(qyOneMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
