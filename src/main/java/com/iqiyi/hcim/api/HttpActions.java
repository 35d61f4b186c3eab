/*
 * Static HTTP helpers for the IM client: sending a message as a signed form to the API host,
 * pulling revoke commands through HistoryServiceImpl and advancing the stored date tag, fetching
 * the server's standard time, and uploading pingback JSON. sendMessage collects the context,
 * token, user id and config values, then calls sendMessageRaw. sendMessageRaw builds the form,
 * signs it, posts it and maps the reply's code field onto a SendResult.
 */
package com.iqiyi.hcim.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.iqiyi.hcim.client.ConnectConfig;
import com.iqiyi.hcim.client.ImSdk;
import com.iqiyi.hcim.client.SendResult;
import com.iqiyi.hcim.connection.AppMode;
import com.iqiyi.hcim.connection.DomainManager;
import com.iqiyi.hcim.connection.QuillHelper;
import com.iqiyi.hcim.entity.ApiResponse;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.MessageItem;
import com.iqiyi.hcim.entity.SyncPayload;
import com.iqiyi.hcim.utils.ContextUtils;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.f.http.HttpUtils2;
import com.iqiyi.hcim.f.json.JsonUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpActions {
    /**
     * Order matters: the signature is computed only after every other field is in the Bundle and
     * before "sign" itself is added, because it covers exactly those fields plus uid.
     */
    public static SendResult sendMessageRaw(BaseMessage message,
                                            String domain, String business,
                                            Integer atype, String authToken, String from, String version) {
        // 1. 检查数据
        SendResult.checkParams(authToken, from, message.getTo(), message.getBody(), message.getMessageId(), version);

        // 2. 获取数据
        // 2.1 - ChatType
        BaseMessage.SessionType sessionType = BaseMessage.SessionType.chat;
        // A message with a group id is sent as groupchat, any other as chat. The enum name is the
        // wire value.
        if (message.hasGroupId()) {
            // 群聊
            sessionType = BaseMessage.SessionType.groupchat;
        }
        String chattype = sessionType.name();
        // 2.2
        String date = String.valueOf(message.getDate());
        // 2.3
        String atypeStr;
        // A null atype is sent as "1".
        if (atype == null) {
            atypeStr = "1";
        } else {
            atypeStr = String.valueOf(atype);
        }
        // 2.4
        String itype = message.getType() == null ? "" : message.getType().getWireName();
        // 2.5
        String privacy;
        if (message.getVisibility() != null) {
            // The visibility's enum name, upper-cased. With no visibility it stays empty and the
            // privacy field is left out.
            privacy = message.getVisibility().name().toUpperCase();
        } else {
            privacy = "";
        }

        // A null receipt type becomes the text "null" through String.valueOf.
        String receiptType = String.valueOf(message.getReceiptType());

        // 3. 组织参数
        Bundle param = new Bundle();
        param.putString("from", from);
        param.putString("to", message.getTo());
        param.putString("chattype", chattype);
        param.putString("date", date);
        param.putString("msgid", message.getMessageId());
        param.putString("atype", atypeStr);
        param.putString("atoken", authToken);
        param.putString("ver", version);
        param.putString("content", message.getBody());
        param.putString("itype", itype);
        // ReceiptType
        param.putString("receiptType", receiptType);
        // Privacy, domain and business are sent only when non-empty.
        if (!TextUtils.isEmpty(privacy)) {
            param.putString("privacy", privacy);
        }
        if (!TextUtils.isEmpty(domain)) {
            param.putString("domain", domain);
        }
        if (!TextUtils.isEmpty(business)) {
            param.putString("business", business);
        }
        // 4. 签名
        Map<String, String> sign = new TreeMap<>();
        sign.put("uid", from);
        for (String key : param.keySet()) {
            String value = param.getString(key);
            sign.put(key, value);
            Logger.debug("HCHttpActions sendMessage param, " + key + ":" + ("atoken".equals(key) ? "***" : value));
        }
        String signature = HttpUtils2.sign(sign, "SIGN_KEY_PLACEHOLDER");
        param.putString("sign", signature);
        Logger.debug("HCHttpActions sendMessage param, sign:" + signature);

        // 5. 获取URL
        String domainName = DomainManager.getInstance().getApiHost();
        String scheme = NetworkUtils.isHttpHost(domainName) ? "http" : "https";
        String url = String.format("%s://%s/apis/msg/send.action?uid=%s", scheme, domainName, from);
        Logger.debug("HCHttpActions sendMessage URL: " + url);
        // 6. 发送消息
        String response = HttpUtils2.postForString(url, param);
        Logger.debug("HCHttpActions sendMessage RES: " + response);
        SendResult.requireNonEmpty(response, SendResult.NO_RESPONSE);

        // 7. 解析结果
        try {
            JSONObject responseJson = new JSONObject(response);
            // getLong throws JSONException when "code" is missing or not numeric, so that case
            // also ends in BAD_JSON.
            long code = responseJson.getLong("code");
            return SendResult.HTTP_SERVER_CODE.setServerCode(code);
        } catch (JSONException e) {
            // 解析失败
            Bundle logParam = new Bundle(param);
            logParam.remove("atoken");
            QuillHelper.log("ImHttp sending failed: " + response + "\n" + logParam.toString());
            return SendResult.BAD_JSON.setDetail("Res: " + response);
        }
    }

    public static SendResult sendMessage(BaseMessage message) {
        // 1. 参数校验
        Context ctx = ImSdk.getInstance().getAppContext();
        SendResult.requireNonNull(ctx, SendResult.NULL_CONTEXT);
        int atype = NetworkUtils.getAtype();
        String atoken = ContextUtils.getAuthToken(ctx);
        String uid = ContextUtils.getUserId(ctx);

        // 2. 获取全局配置信息
        ConnectConfig config = ImSdk.INSTANCE.getConfig();
        String domain = config.getBusiness();
        // The message's receipt type is passed as business, so it is sent both as "receiptType"
        // and as "business". The config business goes in as domain.
        String business = message.getReceiptType();
        String version = config.getClientVersion();
        return sendMessageRaw(message, domain, business, atype, atoken, uid, version);
    }

    public static List<BaseCommand> getCommands(Context ctx) {
        ContextUtils.getUserId(ctx);
        String authToken = ContextUtils.getAuthToken(ctx);
        String dateTag = ContextUtils.getDateTag(ctx);
        // Only HOTCHAT mode fetches commands. PAOPAO and every other mode return null rather than
        // an empty list.
        switch (AppMode.getInstance().getMode()) {
            case PAOPAO:
                return null;
            case HOTCHAT:
                Pair<String, List<BaseCommand>> pair = requestCommands(authToken, dateTag);
                String newDateTag = pair.first;
                // The stored tag moves forward only when the server returns a non-empty one, so
                // the next call resumes from the last known position.
                if (!TextUtils.isEmpty(newDateTag)) {
                    ContextUtils.setDateTag(ctx, newDateTag);
                }
                return pair.second;
            default:
                return null;
        }
    }

    private static Pair<String, List<BaseCommand>> requestCommands(String authToken, String dateTag) {
        ApiResponse<SyncPayload> response = HistoryServiceImpl.getInstance().getRevokeMessage(authToken, dateTag);
        SyncPayload payload = response.getResult();
        // With no payload, the result is a null tag and an empty list, so getCommands keeps the
        // old tag.
        if (payload == null) {
            return Pair.create(null, (List<BaseCommand>) new ArrayList<BaseCommand>());
        }

        // Convert item to BaseCommand
        List<BaseCommand> commands = new ArrayList<>();
        for (MessageItem item : payload.getMessages()) {
            BaseMessage message = item.getMessage();
            // Only messages that are BaseCommand instances are kept; all others are dropped.
            if (message instanceof BaseCommand) {
                BaseCommand command = (BaseCommand) message;
                commands.add(command);
            }
        }

        return Pair.create(payload.getDateTag(), commands);
    }

    public static long getStandardTime() {
        String url = "http://time.example/t";
        Logger.debug("HCHttpActions getStandardTime, URL: " + url);
        try {
            String res = HttpUtils2.getString(url);
            Logger.debug("HCHttpActions getStandardTime, RES: " + NetworkUtils.toLogString(res));
            return JsonUtils.parseTimestamp(res);
        } catch (Exception e) {
            Logger.exception("HCHttpActions getStandardTime", e);
            // Any failure in fetching or parsing gives 0.
            return 0L;
        }
    }

    /**
     * Null or empty text counts as success and sends nothing. Otherwise the result is true only
     * for HTTP 200, and any Throwable gives false.
     */
    private static boolean uploadPingback(String msg) {
        if (msg == null || msg.isEmpty()) {
            return true;
        }
        try {
            Logger.debug("HCHttpActions uploadPingback, msg: " + NetworkUtils.toLogString(msg));
            Bundle params = new Bundle();
            params.putString("msg", msg);
            int code = HttpUtils2.postForCode("https://pingback.example/v5/ypt/im", params);
            Logger.debug("HCHttpActions uploadPingback, code: " + code);
            return code == HttpURLConnection.HTTP_OK;
        } catch (Throwable e) {
            Logger.exception("HCHttpAction uploadPingback", e);
            return false;
        }
    }

    public static boolean uploadPingback(JSONObject msg) {
        return uploadPingback(msg.toString());
    }

    public static boolean uploadPingback(JSONArray msg) {
        return uploadPingback(msg.toString());
    }
}
