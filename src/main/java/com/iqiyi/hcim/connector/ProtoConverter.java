/*
 * Converts between the SDK's entity classes (messages, notices, commands, errors, login and device
 * info) and the nano protobuf packet classes used on the wire. Each outbound builder stamps its
 * packet with a fresh id from nextId, whose random prefix and counter are static and shared by
 * every caller. Sender and recipient addresses are built from the global ImSdk config, so outbound
 * message, notice and command conversions need the SDK to be configured first. Inbound parsers map
 * numeric type codes to entity subclasses and enum values, and fall back to generic classes or
 * default values for unknown codes. wrapYOneMessage then places any single built packet into the
 * QYOneMessage envelope that carries it.
 */
package com.iqiyi.hcim.connector;

import android.text.TextUtils;

import com.iqiyi.hcim.connection.AppMode;
import com.iqiyi.hcim.client.ConnectConfig;
import com.iqiyi.hcim.client.ImSdk;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.entity.ConflictError;
import com.iqiyi.hcim.entity.DeleteCommand;
import com.iqiyi.hcim.entity.DeviceInfo;
import com.iqiyi.hcim.entity.KickoffCommand;
import com.iqiyi.hcim.entity.LoginInfo;
import com.iqiyi.hcim.entity.NoGroupError;
import com.iqiyi.hcim.entity.NotInGroupError;
import com.iqiyi.hcim.entity.OfflineNotice;
import com.iqiyi.hcim.entity.OnlineNotice;
import com.iqiyi.hcim.entity.QueryCommand;
import com.iqiyi.hcim.entity.ReceiptMessage;
import com.iqiyi.hcim.entity.RevokeCommand;
import com.iqiyi.hcim.entity.SpeakingNotice;
import com.iqiyi.hcim.entity.TypingNotice;
import com.iqiyi.hcim.entity.UploadCommand;
import com.iqiyi.hcim.utils.IdUtil;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QAuth;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QAuthResponse;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QCommand;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QCommandResponse;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QDevice;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QError;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QLogout;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QLogoutResponse;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QMessage;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageHint;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageReceipt;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageRequest;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageResponse;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageTypeInfo;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiation;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QNotice;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QNoticeResponse;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QPing;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QPong;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QUID;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CIM-SDK协议转换类，用于QChat协议与CIM-SDK中各组件之间的相互转换。
 * <ul>
 * <li>创建Stanza所需要的组件</li>
 * <li>根据指定条件创建Stanza对象</li>
 * <li>解析Proto Payload</li>
 * <li>将BaseXX对象转换为Stanza</li>
 * </ul>
 */
class ProtoConverter {

    /**
     * Chosen once when the class loads; combined with idCounter it yields ids made of this prefix
     * followed by 0, 1, 2 and so on, in call order.
     */
    private static String idPrefix = NetworkUtils.randomString(5) + "-";

    /**
     * Shared by every builder and only read and advanced inside the synchronized nextId.
     */
    private static long idCounter = 0;

    private static boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * 创建唯一的Stanza Id
     */
    private synchronized static String nextId() {
        // Post-increment returns the current value and then advances it, so the first id ends in
        // 0. Synchronizing on the class keeps two concurrent callers from getting the same number.
        return idPrefix + Long.toString(idCounter++);
    }

    protected static QNegotiation createNegotiation(boolean supportTls) {
        QNegotiation qNegotiation = new QNegotiation();
        qNegotiation.supportTLS = supportTls;
        qNegotiation.mId = nextId();
        return qNegotiation;
    }

    protected static QDevice createDevice(DeviceInfo deviceInfo) {
        QDevice qDevice = new QDevice();
        // deviceId is copied unconditionally, while each remaining field is set only when
        // non-empty, so null or empty strings leave the packet's own default in place.
        qDevice.deviceId = deviceInfo.getDeviceId();

        if (isNotEmpty(deviceInfo.getDeviceModel())) {
            qDevice.deviceModel = deviceInfo.getDeviceModel();
        }

        if (isNotEmpty(deviceInfo.getPlatform())) {
            qDevice.platform = deviceInfo.getPlatform();
        }

        if (isNotEmpty(deviceInfo.getPushToken())) {
            qDevice.pushToken = deviceInfo.getPushToken();
        }

        if (isNotEmpty(deviceInfo.getPushDevice())) {
            qDevice.pushDevice = deviceInfo.getPushDevice();
        }

        if (isNotEmpty(deviceInfo.getDeviceName())) {
            qDevice.deviceName = deviceInfo.getDeviceName();
        }

        if (isNotEmpty(deviceInfo.getOs())) {
            qDevice.os = deviceInfo.getOs();
        }

        return qDevice;
    }

    protected static QAuth createAuth(LoginInfo loginInfo, DeviceInfo deviceInfo) {
        // getSaslType and getLoginType are dereferenced for toString, so both must be non-null.
        // The session id and extra are optional and are skipped when empty.
        QDevice qDevice = createDevice(deviceInfo);

        QAuth qAuth = new QAuth();
        qAuth.mId = nextId();
        qAuth.appVersion = loginInfo.getClientId();
        qAuth.type = loginInfo.getSaslType().toString();
        qAuth.userId = loginInfo.getAccount();
        qAuth.authstr = loginInfo.getToken();
        qAuth.loginType = loginInfo.getLoginType().toString();
        qAuth.domain = loginInfo.getRealm();
        qAuth.device = qDevice;
        if (isNotEmpty(loginInfo.getSessionId())) {
            qAuth.business = loginInfo.getSessionId();
        }

        if (isNotEmpty(loginInfo.getExtra())) {
            qAuth.extra = loginInfo.getExtra();
        }

        return qAuth;
    }

    protected static BaseMessage toBaseMessage(QMessage msg) {
        // Same as the group variant with no explicit group id, so the recipient comes from the
        // packet's to address.
        return toBaseMessageInGroup(msg, null);
    }

    protected static BaseMessage toBaseMessageInGroup(QMessage msg, String groupId) {
        BaseMessage message;

        // A packet carrying msgReceipt becomes a ReceiptMessage and skips the body, type, group
        // and hint handling; either way the common fields below are then filled from the packet.
        // msgTypeInfo is dereferenced on both paths, so it must be present.
        if (msg.msgReceipt == null) {
            message = new BaseMessage(msg.bodyContent);
            message.setType(toMessageType(msg.msgTypeInfo));
            // A gid of zero or less means no group. Only for a positive gid is the groupId
            // argument used as the recipient; otherwise it is ignored.
            if (msg.gid > 0) {
                message.setGroupId(String.valueOf(msg.gid));
                if (groupId != null) {
                    message.setTo(groupId);
                }
            }

            if ((msg.msgRequest != null)) {
                message.setRequestType(msg.msgRequest.requestType);
            }

            final QMessageHint msgHint = msg.msgHint;

            if (msgHint != null) {
                message.setHint(msgHint.hint);

                boolean pushswitch = msgHint.pushswitch;
                // The boolean push switch becomes the string "on" or "off", the reverse of what
                // createHint does on send.
                message.setPushSwitch(pushswitch ? "on" : "off");

                // The at field is a comma-joined user list, e.g. "u1,u2" becomes [u1, u2];
                // Arrays.asList returns a fixed-size list, so callers cannot add to it.
                if (!TextUtils.isEmpty(msgHint.at)) {
                    String users = msgHint.at;
                    List<String> userList = Arrays.asList(users.split(","));
                    message.setAtList(userList);
                }
            }
        } else {
            message = toReceiptMessage(msg.msgReceipt);
        }

        // Falls back to the packet's to user only when the group step set no recipient. getUser
        // turns a missing address into an empty string.
        if (TextUtils.isEmpty(message.getTo())) {
            message.setTo(getUser(msg.to));
        }

        // These common fields are copied for both receipts and regular messages.
        message.setMessageId(msg.messageId);
        message.setEncryptType(msg.encType);
        message.setFrom(getUser(msg.from));
        message.setStoreId(msg.storeId);
        message.setDate(msg.createTime);
        message.setVisibility(toPrivacyType(msg.msgTypeInfo.privacyType));
        message.setSessionType(toChatType(msg.sessionType));
        message.setReceiptType(msg.businessType);

        return message;
    }

    private static BaseMessage toReceiptMessage(QMessageReceipt receipt) {
        ReceiptMessage message = new ReceiptMessage(
                receipt.messageStatus,
                receipt.messageId,
                receipt.storeId);

        message.setReceiptStatus(receipt.total);
        message.setDeliverTime(receipt.sendTotal);
        message.setAckTime(receipt.readTotal);
        // A gid of zero or less is treated as no group and leaves the group id unset.
        if (receipt.gid > 0) {
            message.setGid(String.valueOf(receipt.gid));
        }

        return message;
    }

    private static BaseMessage.SessionType toChatType(int sessionType) {
        // Codes 0, 1 and 2 map to chat, groupchat and sync, and any other code falls back to chat.
        // createMessageResponse uses the same numbering in reverse.
        switch (sessionType) {
            case 0:
                return BaseMessage.SessionType.chat;

            case 1:
                return BaseMessage.SessionType.groupchat;
            case 2:
                return BaseMessage.SessionType.sync;

            default:
                return BaseMessage.SessionType.chat;
        }
    }

    private static BaseMessage.Visibility toPrivacyType(int privacyType) {
        // 1 means PRIVATE, while 0 and every unknown code give PUBLIC, matching the encoding in
        // toQTypeInfo.
        switch (privacyType) {
            case 0:
                return BaseMessage.Visibility.PUBLIC;

            case 1:
                return BaseMessage.Visibility.PRIVATE;

            default:
                return BaseMessage.Visibility.PUBLIC;
        }
    }

    protected static String getMessageId(QMessageResponse resp) {
        return resp.messageId;
    }

    protected static QMessage toQMessage(BaseMessage message) {
        // createUid throws if the SDK config is missing, and because it runs before
        // config.getBusiness is read, that is the failure a caller sees. Group membership decides
        // both the recipient domain and sessionType (1 for a group, 0 otherwise). An empty receipt
        // type falls back to the configured business.
        ConnectConfig config = ImSdk.INSTANCE.getConfig();
        QMessage msg = new QMessage();
        msg.mId = nextId();
        msg.messageId = message.getMessageId();
        msg.gid = IdUtil.toLong(message.getGroupId());
        msg.createTime = message.getDate();
        msg.storeId = message.getStoreId();
        msg.msgTypeInfo = toQTypeInfo(message.getType(), message.getVisibility());
        msg.from = createUid(message.getFrom(), false);
        msg.to = createUid(message.getTo(), message.hasGroupId());
        msg.encType = message.getEncryptType();
        msg.sessionType = message.hasGroupId() ? 1 : 0;
        msg.msgHint = createHint(message.getHint(), message.getPushSwitch(), message.getAtList());
        msg.businessType = TextUtils.isEmpty(message.getReceiptType()) ? config.getBusiness() : message.getReceiptType();

        // Receipts carry their data in msgReceipt and send an empty body, while regular messages
        // send their body.
        if (message instanceof ReceiptMessage) {
            final ReceiptMessage msgReceipt = (ReceiptMessage) message;
            msg.msgReceipt = toQReceipt(msgReceipt);
            msg.bodyContent = "";

        } else {
            msg.bodyContent = message.getBody();

            // A nonzero sync date marks the message with request type 2, which
            // toBaseMessageInGroup copies back into requestType on receipt.
            if (message.getSyncDate() != 0) {
                QMessageRequest msgReq = new QMessageRequest();
                msgReq.requestType = 2;
                msg.msgRequest = msgReq;
            }
        }

        return msg;
    }

    protected static QNotice toQNotice(BaseNotice message) {
        ConnectConfig config = ImSdk.INSTANCE.getConfig();
        QNotice notice = new QNotice();
        notice.mId = nextId();
        notice.createTime = message.getDate();
        notice.business = TextUtils.isEmpty(message.getReceiptType()) ? config.getBusiness() : message.getReceiptType();
        notice.gid = IdUtil.toLong(message.getGroupId());
        notice.from = createUid(message.getFrom(), false);
        notice.to = createUid(message.getTo(), message.hasGroupId());
        notice.content = message.getBody();
        notice.noticeId = message.getMessageId();

        // Typing and speaking notices only need their type code. Online and offline notices are
        // rejected with IllegalArgumentException. Any other notice is sent as type 1, with its
        // content as extTypeName and its body passed through wrapExtra, replacing the raw body set
        // above.
        if (message instanceof TypingNotice) {
            notice.type = 4;
        } else if (message instanceof SpeakingNotice) {
            notice.type = 5;
        } else if (message instanceof OfflineNotice) {
            throw new IllegalArgumentException("OfflineNotice can not convert to QNotice.");
        } else if (message instanceof OnlineNotice) {
            throw new IllegalArgumentException("OnlineNotice can not convert to QNotice.");
        } else {
            notice.type = 1;
            notice.extTypeName = message.getContent();
            notice.content = wrapExtra(message.getBody());
        }

        return notice;
    }

    protected static QCommand toQCommand(BaseCommand message) {
        ConnectConfig config = ImSdk.INSTANCE.getConfig();
        QCommand command = new QCommand();
        command.mId = nextId();
        command.from = createUid(message.getFrom(), false);
        command.to = createUid(message.getTo(), message.hasGroupId());
        command.content = message.getBody();
        command.cmdId = message.getMessageId();
        command.business = TextUtils.isEmpty(message.getReceiptType()) ? config.getBusiness() : message.getReceiptType();

        // Only RevokeCommand gets an explicit type (2); other commands keep the packet's default
        // type value.
        if (message instanceof RevokeCommand) {
            command.type = 2;
        }

        return command;
    }

    protected static BaseCommand toBaseCommand(QCommand command) {
        BaseCommand baseCommand = null;
        JSONObject jsonObject = null;
        // A parse failure is printed and leaves jsonObject null, so types 2, 3 and 5 then fall
        // through to the generic command below.
        try {
            jsonObject = new JSONObject(command.content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            switch (command.type) {
                case 2:
                    baseCommand = RevokeCommand.fromJson(jsonObject);
                    break;
                case 3:
                    baseCommand = KickoffCommand.fromJson(jsonObject);
                    break;
                case 5:
                    baseCommand = QueryCommand.fromJson(jsonObject);
                    break;
            }
        }
        // Handled outside the JSON check: delete takes the raw content and upload uses no content
        // at all, so both are built even when the content is not JSON.
        switch (command.type) {
            case 6:
                baseCommand = new DeleteCommand(command.content);
                break;
            case 4:
                baseCommand = new UploadCommand();
                break;
        }
        // Any type left without a command, including a null returned by a fromJson call, becomes a
        // BaseCommand whose CUSTOM type carries extTypeName as its wire name.
        if (baseCommand == null) {
            baseCommand = new BaseCommand(command.content);
            baseCommand.setType(BaseMessage.MessageType.CUSTOM.setWireName(command.extTypeName));
        }

        baseCommand.setReceiptType(command.business);
        baseCommand.setMessageId(command.cmdId);
        baseCommand.setDate(command.createTime);
        baseCommand.setFrom(getUser(command.from));
        baseCommand.setTo(getUser(command.to));
        // A positive gid marks a group command; otherwise the group id stays unset.
        if (command.gid > 0) {
            baseCommand.setGroupId(String.valueOf(command.gid));
        }
        return baseCommand;
    }

    protected static BaseNotice toBaseNotice(QNotice notice) {
        String body = notice.content;
        BaseNotice baseNotice = null;
        // Any exception, such as invalid JSON in a type 2 or 3 body or a null from fromJson
        // reaching the setters, is logged, and the method returns whatever it had built so far,
        // which can be null.
        try {

            // Online and offline notices parse their body as JSON, and typing and speaking notices
            // ignore it. Every other type is treated as an extension notice whose body is
            // unwrapped and whose extTypeName becomes its content.
            switch (notice.type) {
                case 2:
                    baseNotice = OnlineNotice.fromJson(new JSONObject(body));
                    break;
                case 3:
                    baseNotice = OfflineNotice.fromJson(new JSONObject(body));
                    break;
                case 4:
                    baseNotice = new TypingNotice();
                    break;
                case 5:
                    baseNotice = new SpeakingNotice();
                    break;
                default:
                    body = unwrapExtra(body);
                    baseNotice = new BaseNotice(body);
                    baseNotice.setContent(notice.extTypeName);
                    break;
            }

            baseNotice.setReceiptType(notice.business);
            baseNotice.setMessageId(notice.noticeId);
            baseNotice.setDate(notice.createTime);
            baseNotice.setFrom(getUser(notice.from));
            baseNotice.setTo(getUser(notice.to));
            if (notice.gid > 0) {
                baseNotice.setGroupId(String.valueOf(notice.gid));
            }
        } catch (Exception e) {
            Logger.error("Converter, convert QNotice, error: " + e.getMessage());
        }
        return baseNotice;
    }

    /**
     * HotChat模式下将内容包装为 {"extra": ...} 形式
     */
    private static String wrapExtra(String string) {
        // Empty input returns an empty string. Outside HotChat mode the input is returned
        // unchanged, and a JSON error while wrapping also falls back to the raw string.
        // unwrapExtra reverses this on receipt.
        if (TextUtils.isEmpty(string)) {
            return "";
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                if (AppMode.getInstance().isHotChat()) {
                    jsonObject.put("extra", string);
                    return jsonObject.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return string;
        }
    }

    private static String unwrapExtra(String wrapString) {
        if (TextUtils.isEmpty(wrapString)) {
            return "";
        } else {
            // The body is parsed before the mode is checked, so text that is not a JSON object
            // yields an empty string in both modes. In HotChat mode {"extra":"hi"} gives "hi", and
            // a JSON object without extra is returned whole; in other modes valid JSON is returned
            // unchanged.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(wrapString);
                if (AppMode.getInstance().isHotChat()) {
                    if (jsonObject.has("extra")) {
                        return jsonObject.optString("extra");
                    } else {
                        return wrapString;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }

            return wrapString;
        }
    }

    private static QMessageReceipt toQReceipt(ReceiptMessage message) {
        QMessageReceipt receipt = new QMessageReceipt();
        receipt.messageId = message.getMessageId2();
        receipt.storeId = message.getStoreId2();
        // Outbound receipts always send messageStatus 2, whatever status the ReceiptMessage holds.
        receipt.messageStatus = 2;
        receipt.gid = IdUtil.toLong(message.getGid());

        return receipt;
    }

    private static QMessageHint createHint(String hint, String pushSwitch, List<String> atList) {
        // Returns null when the hint, the push switch and the at list are all empty, so no hint
        // block is sent. Any non-empty push switch other than "on" becomes false.
        boolean checkAt = (atList != null && !atList.isEmpty());
        if (!isNotEmpty(hint) && !isNotEmpty(pushSwitch) && !checkAt) {
            return null;
        }

        QMessageHint msgHint = new QMessageHint();
        if (isNotEmpty(hint)) {
            msgHint.hint = hint;
        }
        if (isNotEmpty(pushSwitch)) {
            msgHint.pushswitch = "on".equals(pushSwitch);
        }

        if (checkAt) {
            // Each user is appended after a comma, and substring drops the leading one: [a, b]
            // builds ",a,b" and sends "a,b".
            StringBuilder at = new StringBuilder();
            for (String userId : atList) {
                at.append(",").append(userId);
            }
            msgHint.at = at.substring(1, at.length());
        }

        return msgHint;
    }

    private static String getUser(QUID uid) {
        // A missing address yields an empty string rather than null.
        return (uid == null) ? "" : uid.user;
    }

    private static QUID createUid(String uid, boolean isGroup) {
        // Throws NullPointerException with a message when the SDK has no config yet. Users are
        // addressed in the config's getQypid domain, and groups get a "muc." prefix, so a domain d
        // becomes muc.d.
        ConnectConfig config = ImSdk.INSTANCE.getConfig();
        if (config == null) {
            throw new NullPointerException("IM-SDK 未初始化");
        }
        QUID quid = new QUID();
        quid.user = uid;
        quid.domain = config.getQypid();

        if (isGroup) {
            quid.domain = "muc." + quid.domain;
        }

        return quid;
    }

    protected static BaseMessage.MessageType toMessageType(QMessageTypeInfo info) {
        // Codes 0 to 14 map one-to-one onto message types, and any other code becomes UNKNOWN;
        // toTypeCode is the inverse. info must be non-null, and its typeName is then set as the
        // type's wire name.
        BaseMessage.MessageType type = null;
        switch (info.messageType) {
            case 0:
                type = BaseMessage.MessageType.UNKNOWN;
                break;
            case 1:
                type = BaseMessage.MessageType.CUSTOM;
                break;
            case 2:
                type = BaseMessage.MessageType.TEXT;
                break;
            case 3:
                type = BaseMessage.MessageType.VIDEO;
                break;
            case 4:
                type = BaseMessage.MessageType.AUDIO;
                break;
            case 5:
                type = BaseMessage.MessageType.IMAGE;
                break;
            case 6:
                type = BaseMessage.MessageType.FILE;
                break;
            case 7:
                type = BaseMessage.MessageType.VCARD;
                break;

            case 8:
                type = BaseMessage.MessageType.MIX;
                break;
            case 9:
                type = BaseMessage.MessageType.WEBCAM;
                break;
            case 10:
                type = BaseMessage.MessageType.GIF;
                break;
            case 11:
                type = BaseMessage.MessageType.RECEIPT;
                break;
            case 12:
                type = BaseMessage.MessageType.ALERT;
                break;
            case 13:
                type = BaseMessage.MessageType.SIGHT;
                break;
            case 14:
                type = BaseMessage.MessageType.REDBAG;
                break;


            default:
                type = BaseMessage.MessageType.UNKNOWN;
                break;
        }
        type.setWireName(info.typeName);
        return type;
    }

    protected static QMessageTypeInfo toQTypeInfo(BaseMessage.MessageType type, BaseMessage.Visibility visibility) {
        // Returns null for a null type. The wire name is used when set; otherwise the lowercase
        // enum name is used, e.g. TEXT becomes "text". A null visibility counts as public (0).
        if (type == null) return null;

        QMessageTypeInfo info = new QMessageTypeInfo();
        info.messageType = toTypeCode(type);

        if (isNotEmpty(type.getWireName())) {
            info.typeName = type.getWireName();
        } else {
            info.typeName = type.name().toLowerCase();
        }

        if (visibility == null) {
            info.privacyType = 0;
        } else {
            switch (visibility) {
                case PRIVATE:
                    info.privacyType = 1;
                    break;
                case PUBLIC:
                    info.privacyType = 0;
                    break;
                default:
                    info.privacyType = 0;
                    break;
            }
        }
        return info;
    }

    private static int toTypeCode(BaseMessage.MessageType type) {
        // UNKNOWN and any constant not listed keep code 0, which toMessageType reads back as
        // UNKNOWN.
        int code = 0;
        switch (type) {
            case CUSTOM:
                code = 1;
                break;
            case TEXT:
                code = 2;
                break;
            case VIDEO:
                code = 3;
                break;
            case AUDIO:
                code = 4;
                break;
            case IMAGE:
                code = 5;
                break;
            case FILE:
                code = 6;
                break;
            case VCARD:
                code = 7;
                break;

            case MIX:
                code = 8;
                break;
            case WEBCAM:
                code = 9;
                break;
            case GIF:
                code = 10;
                break;
            case RECEIPT:
                code = 11;
                break;
            case ALERT:
                code = 12;
                break;
            case SIGHT:
                code = 13;
                break;
            case REDBAG:
                code = 14;
                break;
        }

        return code;
    }

    protected static BaseError toBaseError(QError error) {
        BaseError baseError = null;
        // Types 2, 3 and 4 become specific error classes built from errorInfo. Every other type
        // becomes a plain BaseError that carries errorInfo as its message.
        switch (error.type) {
            case 2:
                baseError = NotInGroupError.fromJson(error.errorInfo);
                break;
            case 3:
                baseError = NoGroupError.fromJson(error.errorInfo);
                break;
            case 4:
                baseError = ConflictError.create(error.errorInfo);
                break;
            default:
                baseError = new BaseError().setMessage(error.errorInfo);
        }
        return baseError;
    }

    static QPing createPing() {
        // A ping carries nothing but a fresh id.
        QPing qPing = new QPing();
        qPing.mId = nextId();
        return qPing;
    }

    static QMessageResponse createMessageResponse(String id, BaseMessage.SessionType chatType) {
        QMessageResponse response = new QMessageResponse();
        response.mId = nextId();
        response.messageId = id;

        // Uses the same session codes as toChatType (chat 0, groupchat 1, sync 2). A null chatType
        // leaves sessionType at the packet's default.
        if (chatType != null) {
            switch (chatType) {
                case groupchat:
                    response.sessionType = 1;
                    break;
                case chat:
                    response.sessionType = 0;
                    break;
                case sync:
                    response.sessionType = 2;
                    break;
                default:
                    response.sessionType = 1;
            }
        }

        return response;
    }

    static QLogout createLogout(String sessionId) {
        QLogout logout = new QLogout();
        logout.sessionId = sessionId;
        logout.mId = nextId();
        return logout;
    }

    static QYOneMessage wrapYOneMessage(Object object) {
        QYOneMessage qy = new QYOneMessage();
        // Every envelope gets this fixed version string.
        qy.version = "0.1";

        // Sets the envelope field that matches the packet's class. An object of any other class,
        // or null, produces an envelope with only the version set.
        if (object instanceof QMessage) {
            qy.setMsg((QMessage) object);
        } else if (object instanceof QMessageResponse) {
            qy.setMsgrsp((QMessageResponse) object);
        } else if (object instanceof QAuth) {
            qy.setAuth((QAuth) object);
        } else if (object instanceof QAuthResponse) {
            qy.setAuthrsp((QAuthResponse) object);
        } else if (object instanceof QPing) {
            qy.setPing((QPing) object);
        } else if (object instanceof QPong) {
            qy.setPong((QPong) object);
        } else if (object instanceof QCommand) {
            qy.setCmd((QCommand) object);
        } else if (object instanceof QCommandResponse) {
            qy.setCmdrsp((QCommandResponse) object);
        } else if (object instanceof QError) {
            qy.setError((QError) object);
        } else if (object instanceof QLogout) {
            qy.setLogout((QLogout) object);
        } else if (object instanceof QLogoutResponse) {
            qy.setLogoutrsp((QLogoutResponse) object);
        } else if (object instanceof QNegotiation) {
            qy.setNeg((QNegotiation) object);
        } else if (object instanceof QNotice) {
            qy.setNotice((QNotice) object);
        } else if (object instanceof QNoticeResponse) {
            qy.setNoticersp((QNoticeResponse) object);
        }

        return qy;
    }

}
