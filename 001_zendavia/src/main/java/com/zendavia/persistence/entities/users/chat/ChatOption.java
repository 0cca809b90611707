/*
 * Stores one setting of a chat as a key from ChatOptions and a free-form string value, linked to
 * its chat through the chat_id column that Chat.chatOptions maps by relatedChat.
 */
package com.zendavia.persistence.entities.users.chat;

import com.zendavia.persistence.entities.AbstractEntity;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity(name = "chat_options")
public class ChatOption extends AbstractEntity<ChatOption> {
    /**
     * Stored by ordinal, so the order of ChatOptions constants must stay fixed.
     */
    @Enumerated(EnumType.ORDINAL)
    private ChatOptions optionId;
    @Basic
    private String value;
    @ManyToOne
    @JoinColumn(name = "chat_id")
    private Chat relatedChat;

    public void setOptionId(ChatOptions id) {
        optionId = id;
    }

    public ChatOptions getOptionId() {
        return optionId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setRelatedChat(Chat relatedChat) {
        this.relatedChat = relatedChat;
    }

    public Chat getRelatedChat() {
        return relatedChat;
    }
}
