// Stand-in for the Easemob chat SDK's EMMessage: a text message.
package com.easemob.chat;

public class EMMessage {
    private String from;
    private String to;
    private String text;

    private EMMessage(String from, String to, String text) {
        this.from = from;
        this.to = to;
        this.text = text;
    }

    public static EMMessage createTxtSendMessage(String text, String to) {
        return new EMMessage(EMChatManager.getInstance().getCurrentUser(), to, text);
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

    void setFrom(String from) {
        this.from = from;
    }
}
