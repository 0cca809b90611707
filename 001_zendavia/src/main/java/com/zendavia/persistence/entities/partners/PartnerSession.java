/*
 * Maps a session row that links an owner user to the resource it logged in through. A random token
 * is filled in when the row is first persisted.
 */
package com.zendavia.persistence.entities.partners;

import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.entities.Resource;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.requesters.IRequester;

import java.security.SecureRandom;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;

/**
 * The session of a user logged in through a resource, known by its id and by a random token.
 */
@Entity(name = "partner_sessions")
public class PartnerSession extends AbstractEntity<PartnerSession> {

    /**
     * One random source shared by all sessions.
     */
    private static final SecureRandom random = new SecureRandom();

    @ManyToOne
    @JoinColumn(name = "owner_id")
    private User owner;

    /**
     * Declared as IRequester but mapped with targetEntity, so the provider stores and loads it as
     * a Resource row.
     */
    @ManyToOne(targetEntity = Resource.class)
    @JoinColumn(name = "resource_id")
    private IRequester resource;

    @Basic
    private String token;

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public IRequester getResource() {
        return resource;
    }

    public void setResource(IRequester resource) {
        this.resource = resource;
    }

    public String getToken() {
        return token;
    }

    /**
     * A new session gets 32 random hex digits as its token.
     */
    @PrePersist
    private void createToken() {
        // Runs only while token is null, so an existing token is kept.
        if (token == null) {
            // 16 bytes give 128 random bits.
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Masking gives an int from 0 to 255, so %02x writes exactly two digits: byte 5
                // gives 05, and byte -1 gives ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            // 16 bytes at two digits each make 32 lowercase hex characters.
            token = hex.toString();
        }
    }
}
