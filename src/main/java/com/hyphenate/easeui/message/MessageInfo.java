/*
 * Describes one message entry by a numeric code or a position index, its text and its MessageType.
 * Which fields are filled depends on the constructor used.
 */
package com.hyphenate.easeui.message;

public class MessageInfo {

    public enum MessageType{
        NORMAL,
        BIG_EXPRESSION;
    }
    private String title;

    private int code;

    private String label;

    private String text;

    private MessageType type;

    private int index;

    public MessageInfo(){

    }

    /**
     * In the code-based form, the caller chooses the type and the index stays 0.
     */
    public MessageInfo(int code, String text, MessageType type) {
        this.code = code;
        this.text = text;
        this.type = type;
    }

    /**
     * The index-based form always marks the entry BIG_EXPRESSION and leaves the code at 0.
     */
    public MessageInfo(String text, int index) {
        this.index = index;
        this.text = text;
        this.type = MessageType.BIG_EXPRESSION;
    }

    public int getCode() {
        return code;
    }

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }


    public void setText(String text) {
        this.text = text;
    }

    public String getLabel() {
        return label;
    }

    public MessageType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
