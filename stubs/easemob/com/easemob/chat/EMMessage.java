// Stand-in for the Easemob chat SDK's EMMessage: a text message.
package com.easemob.chat;

public class EMMessage {
    private String from;
    private String to;
    private String text;
    private long msgTime;

    private EMMessage(String from, String to, String text, long msgTime) {
        this.from = from;
        this.to = to;
        this.text = text;
        this.msgTime = msgTime;
    }

    public static EMMessage createTxtSendMessage(String text, String to) {
        return new EMMessage(EMChatManager.getInstance().getCurrentUser(), to, text, System.currentTimeMillis());
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getText() {
        return text;
    }

    public long getMsgTime() {
        return msgTime;
    }

    void setFrom(String from) {
        this.from = from;
    }
}
