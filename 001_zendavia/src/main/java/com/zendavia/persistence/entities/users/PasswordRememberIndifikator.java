/*
 * Persistent password reminder linking a user to an identifier string, with an expiry time in
 * epoch milliseconds. The creation time is stamped by the PrePersist callback when the row is
 * first saved.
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

@Entity(name = "passwd_remindex")
public class PasswordRememberIndifikator
        extends AbstractEntity<PasswordRememberIndifikator> {

    @ManyToOne
    private User user;

    @Column(name = "until_date")
    @Basic
    private Long untilDate;

    @Column (name = "creation_time")
    @Basic
    private Long creationTime;

    @Column (name = "index_Id")
    @Basic
    private String indexIdentity;

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * This must be set before isValid is called, because a null value fails with
     * NullPointerException when unboxed there.
     */
    public void setUntilDate(Long untilDate) {
        this.untilDate = untilDate;
    }

    /**
     * True only while now is strictly before untilDate. At exactly untilDate, the difference is
     * zero and the record counts as expired.
     */
    public boolean isValid() {
        return ((new Date().getTime() - this.untilDate) < 0);
    }

    public Long getCreationTime() {
        return this.creationTime;
    }

    /**
     * Runs only before the first insert. Later updates keep the original creation time.
     */
    @PrePersist
    public void updateCreationTime() {
        this.creationTime = (new Date()).getTime();
    }

    public void setIndexIdentity(String identity) {
        this.indexIdentity = identity;
    }

    public String getIndexIdentity() {
        return this.indexIdentity;
    }

    public User getUser(){
    	return this.user;
    }
}
