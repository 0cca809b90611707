/*
 * Persistent confirmation token tied to a user. It carries a creation time, stamped on first save,
 * and an expiry time in epoch milliseconds. isValid compares the current clock with that expiry.
 */
package com.zendavia.persistence.entities.users;

import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.entities.User;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;

@Entity(name = "confirmation_tickets")
public class ConfirmationTicket extends AbstractEntity<ConfirmationTicket> {

    /**
     * The user which adopted to this confirmation ticket.
     */
    @ManyToOne
    private User user;

    /**
     * Until-date parameter. The ticket is valid only while current
     * time is less than this time.
     */
    @Column(name = "until_date")
    @Basic
    private Long untilDate;

    /**
     * Confirmation token creation time.
     */
    @Column (name = "creation_time")
    @Basic
    private Long creationTime;

    /**
     * Confirmation token.
     */
    @Column (name = "confirmation_token")
    @Basic
    private String confirmationToken;

    public User getUser() {
        return this.user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Valid only while now is strictly before untilDate. With untilDate 1000 and now 999 the
     * difference is -1, giving true; at 1000 the result is false. A null untilDate throws
     * NullPointerException on unboxing, and this class has no setter for it.
     */
    public boolean isValid() {
        return ((new Date().getTime() - this.untilDate) < 0);
    }

    public Long getCreationTime() {
        return this.creationTime;
    }

    /**
     * JPA calls this before the first insert, so callers never set creationTime. It is not
     * refreshed on later updates.
     */
    @PrePersist
    public void updateCreationTime() {
        this.creationTime = (new Date()).getTime();
    }

    public void setConfirmationToken(String confirmationToken) {
        this.confirmationToken = confirmationToken;
    }

    public String getConfirmationToken() {
        return this.confirmationToken;
    }
}
