/*
 * Maps a notice row with links to a sender user and an owner user and a long text body.
 */
package com.zendavia.persistence.entities.messages;

import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.entities.User;
import com.zendavia.render.Renderable;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

/**
 * A short notice from one user (the sender) to another (the owner).
 */
@Entity(name = "notifies")
public class Notify extends AbstractEntity<Notify> implements Renderable {

    @ManyToOne
    @JoinColumn(name = "sender_id")
    private User sender;

    @ManyToOne
    @JoinColumn(name = "owner_id")
    private User owner;

    @Lob
    private String text;

    /**
     * No-argument constructor that the persistence provider uses to build loaded rows.
     */
    public Notify() {
    }

    /**
     * Takes the sender first and the owner last, in the order from, text, to.
     */
    public Notify(User from, String text, User to) {
        this.sender = from;
        this.text = text;
        this.owner = to;
    }

    /**
     * The sender's nickname, or its email when it has none.
     */
    public String getSenderName() {
        // Falls back to the email only when the nickname is null, so an empty nickname is still
        // returned; a null sender throws.
        return sender.getNickname() != null ? sender.getNickname() : sender.getEmail();
    }

    public User getOwner() {
        return owner;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
