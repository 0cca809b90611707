package com.zendavia.persistence.entities.users;

import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.entities.User;
import com.zendavia.utils.Hasher;
import com.zendavia.utils.HasherFactory;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

import org.hibernate.annotations.PolymorphismType;

/**
 * Session entity is used to maintain user access. In most of the cases it is
 * ordinary authentificated sessions (saved logon attempts). In some cases it
 * can be like a presence session.*
 */
@Entity(name = "sessions")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@org.hibernate.annotations.Entity(polymorphism = PolymorphismType.EXPLICIT)
@DiscriminatorColumn(
        name = "entity_type",
        discriminatorType = DiscriminatorType.STRING
)
@DiscriminatorValue("session")
public class Session extends AbstractEntity<Session> {

    /**
     * A hasher which is used to retrieve new session's token.
     */
    @Transient
    public static Hasher hasher = HasherFactory.getDefault().getHasher("SHA1");

    /**
     * Session creation time.
     */
    @Column(
            columnDefinition = "integer",
            length = 64,
            name = "created_time"
    )
    private long createdTime;

    /**
     * Session owner.
     */
    @OneToOne
    @JoinColumn (
            name = "owner_id",
            nullable = true
    )
    private User owner;

    /**
     * Session token.
     */
    @Basic
    private String token;

    /**
     * Session attributes. They are not persisted.
     */
    @Transient
    public Map<String, String> attributes = new HashMap<String, String>();

    /**
     * Default constructor.
     */
    public Session() {
    }

    /**
     * Creates new session to concrete user.
     * @param owner of session.
     */
    public Session(User owner) {
        // Only the owner is set: createdTime starts at 0 and token at null.
        this.owner = owner;
    }

    /**
     * Sets owner of session.
     * @param owner to set.
     * @return this.
     */
    public Session setOwner(User owner) {
        // Deleting this session leaves its owner. owner_id may be null for sessions without a user.
        this.owner = owner;
        return this;
    }

    /**
     * Retrieves owner of session.
     * @return owner of session.
     */
    public User getOwner() {
        return this.owner;
    }

    /**
     * Retrieves time when this session was created.
     * @return creation time.
     */
    public long getCreatedTime() {
        // This is whatever value the row holds. Nothing in this class sets it, so a session built
        // here reports 0.
        return this.createdTime;
    }

    /**
     * Retrives session token.
     * @return session token.
     */
    public String getToken() {
        return this.token;
    }

    /**
     * Retrieves session attribute by its name.
     * @param name of attribute to obtain.
     * @return value of attribute.
     */
    public String getAttribute(String name) {
        // Attributes are transient: a session loaded from the database starts with none, and an
        // unknown name gives null.
        return this.attributes.get(name);
    }

    /**
     * Sets session attribute by its name.
     * @param name of attribute to set.
     * @param value of attribute.
     * @return this session.
     */
    public Session setAttribute(String name, String value) {
        // Backed by an unsynchronized HashMap; null names and values are accepted, and a repeated
        // name replaces the earlier value.
        this.attributes.put(name, value);
        return this;
    }

    /**
     * Removes attribute from session.
     * @param name of attribute to remove.
     * @return this session.
     */
    public Session removeAttribute(String name) {
        this.attributes.remove(name);
        return this;
    }
}
