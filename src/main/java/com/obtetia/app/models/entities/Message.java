package com.obtetia.app.models.entities;

/**
 * A text shown in place of an item on one side of an opportunity. Its type chooses the layout
 * that shows it.
 */
public class Message implements OpportunitySideContent {
    static final long serialVersionUID = 545805L;

    /**
     * The text of the message.
     */
    private String text;

    /**
     * What the message tells.
     */
    private MessageType messageType;

    public Message(String text, MessageType messageType) {
        this.text = text;
        this.messageType = messageType;
    }

    public String getText() {
        return text;
    }
    public MessageType getMessageType() {
        return messageType;
    }

    /**
     * The situations a side of an opportunity can show a message for.
     */
    public enum MessageType {
        SWIPE_TO_START, NO_ITEMS_USER_SIDE, NO_MORE_OPPORTUNITIES_OTHER_SIDE, NO_MORE_OPPORTUNITIES_USER_SIDE,
        LOADING_OPPORTUNITIES_OTHER_SIDE, LOADING_OPPORTUNITIES_USER_SIDE
    }
}
