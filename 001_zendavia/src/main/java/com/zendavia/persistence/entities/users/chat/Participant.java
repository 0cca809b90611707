/*
 * Links one user to one chat with an ALLOWED or DENIED standing, written through the
 * related_chat_id and related_user_id columns; Chat.getParticipantBy finds records by those two
 * ids and Chat.addParticipant creates them.
 */
package com.zendavia.persistence.entities.users.chat;

import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.entities.User;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity(name = "chat_participants")
public class Participant extends AbstractEntity<Participant> {
    @ManyToOne
    @JoinColumn(name = "related_chat_id")
    private Chat relatedChat;
    @ManyToOne
    @JoinColumn(name = "related_user_id")
    private User user;
    /**
     * Stored by ordinal, so ParticipationType constants must keep their order.
     */
    @Enumerated(EnumType.ORDINAL)
    private ParticipationType type;

    /**
     * No-argument constructor that JPA uses when loading rows.
     */
    public Participant() {}

    /**
     * Sets all three fields, including the owning side of the chat link.
     */
    public Participant(Chat chat,
                       User user,
                       ParticipationType type) {
        this.relatedChat = chat;
        this.user = user;
        this.type = type;
    }

    public Chat getRelatedChat() {
        return relatedChat;
    }

    public void setRelatedChat(Chat chat) {
        this.relatedChat = chat;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setType(ParticipationType type) {
        this.type = type;
    }

    public ParticipationType getType() {
        return type;
    }
}
