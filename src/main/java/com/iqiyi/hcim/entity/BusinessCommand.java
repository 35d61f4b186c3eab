/*
 * Builds one business command entry from JSON and tries to decode its content into a BaseCommand
 * through MessageDecoder. parseList runs each array entry through parse and keeps their order.
 * From a present content key, exactly one of command or content ends up set, never both.
 */
package com.iqiyi.hcim.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.iqiyi.hcim.connector.MessageDecoder;

public class BusinessCommand {
    private String  business;
    private String  content;
    private BaseCommand command;   // may be null


    public static BusinessCommand parse(JSONObject json, String protocol, String sender) {
        BusinessCommand item = new BusinessCommand();

        if (!json.isNull("content")) {
            String content = json.optString("content");
            // Decoding is tried only for the one protocol value compared here; any other protocol
            // keeps the raw content.
            if ("".equals(protocol)) {
                BaseMessage message = MessageDecoder.decode(content, sender);
                // A decoded message that is not a BaseCommand is dropped, so content falls back to
                // the raw text.
                if (message instanceof BaseCommand) {
                    item.setCommand((BaseCommand) message);
                }
            }
            // Keep the raw content when it could not be decoded into a command
            if (item.getCommand() == null) {
                item.setContent(content);
            }
        }

        if (!json.isNull("business")) {
            item.setBusiness(json.optString("business"));
        }
        return item;
    }




    /**
     * A null array gives null, while an empty array gives an empty list.
     */
    public static List<BusinessCommand> parseList(JSONArray arrJson, String protocol, String sender) {
        if (arrJson == null) {
            return null;
        }

        List<BusinessCommand> list = new ArrayList<>();
        for (int i = 0; i < arrJson.length(); ++i) {
            list.add(parse(arrJson.optJSONObject(i), protocol, sender));
        }

        return list;
    }



    public BusinessCommand setBusiness(String business) {
        this.business = business;
        return this;
    }

    private void setContent(String content) {
        this.content = content;
    }

    public BaseCommand getCommand() {
        return command;
    }

    private void setCommand(BaseCommand command) {
        this.command = command;
    }
}
