/*
 * Persists a chat with its owner, kind, options, participants and groups, and decides who may
 * enter it. Access checks and participant lookups go through getParticipantBy. It queries stored
 * Participant records by chat id and user id rather than reading the in-memory participants set.
 * addParticipant uses the same lookup to skip users who already have a record, then adds a new
 * Participant with ALLOWED or the given type to the set. The creation time is stamped by the
 * persistence provider just before the first insert.
 */
package com.zendavia.persistence.entities.users.chat;

import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.managers.ManagerException;
import com.zendavia.persistence.managers.ManagersFactory;
import com.zendavia.render.Renderable;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity(name = "chats")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class Chat extends AbstractEntity<Chat> implements Renderable {
    @Basic
    private String title;
    @Basic
    private String description;
    @ManyToOne
    @JoinColumn(name = "owner_id")
    private User owner;
    @Basic
    @Column(name = "alive_until")
    private Long aliveUntil;
    @Basic
    @Column(name = "creation_time")
    private Long creationTime;
    /**
     * Stored by ordinal, so inserting or reordering ChatType constants changes what existing rows
     * mean.
     */
    @Enumerated(EnumType.ORDINAL)
    private ChatType type;
    /**
     * The chat_id column lives on ChatOption.relatedChat, so an option added here without its
     * relatedChat set is not linked in the store.
     */
    @OneToMany(mappedBy = "relatedChat")
    private Set<ChatOption> chatOptions = new HashSet<ChatOption>();
    /**
     * As with options, the link is kept by Participant.relatedChat, which the Participant
     * constructor sets.
     */
    @OneToMany(mappedBy = "relatedChat")
    private Set<Participant> participants = new HashSet<Participant>();
    /**
     * Persisting or removing a chat cascades to the groups in this set.
     */
    @ManyToMany(
            cascade = {CascadeType.PERSIST, CascadeType.REMOVE}
    )
    @JoinTable(
        joinColumns = @JoinColumn(name = "group_id"),
        inverseJoinColumns = @JoinColumn(name = "chat_id")
    )
    private Set<ChatGroup> groups = new HashSet<ChatGroup>();

    /**
     * Checks run in order: the owner always passes, even if marked DENIED. A DENIED participant is
     * refused. Otherwise only PRIVATE chats refuse, and only non-participants, so a non-participant
     * may enter a PUBLIC or MODERATE chat. The owner must be set, or the first check throws.
     */
    public boolean isAllowed(User user) throws ManagerException {
        if (this.getOwner().equals(user)) {
            return true;
        }
        Participant participant = Chat.getParticipantBy(this, user);
        if (null != participant && participant.getType().equals(ParticipationType.DENIED)) {
            return false;
        }
        if (null == participant && this.getType().equals(ChatType.PRIVATE)) {
            return false;
        }
        return true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setType(ChatType type) {
        this.type = type;
    }

    public ChatType getType() {
        return type;
    }

    public void addOption(ChatOption chatOption) {
        chatOptions.add(chatOption);
    }

    public void setOptions(Set<ChatOption> chatOptions) {
        this.chatOptions = chatOptions;
    }

    public Set<ChatOption> getOptions() {
        return chatOptions;
    }

    public void setAliveUntil(Long aliveUntil) {
        this.aliveUntil = aliveUntil;
    }

    public Long getAliveUntil() {
        return aliveUntil;
    }

    public Set<Participant> getParticipants() {
        return participants;
    }

    public boolean isParticipant(User user) throws ManagerException {
        return null != Chat.getParticipantBy(this, user);
    }

    /**
     * Shorthand that grants ALLOWED participation.
     */
    public void addParticipant(User user) throws ManagerException {
        addParticipant(user, ParticipationType.ALLOWED);
    }

    /**
     * A user who already has a stored record is left untouched, so this call never changes an
     * existing participant's type, for example from DENIED to ALLOWED.
     */
    public void addParticipant(User user,
                               ParticipationType type) throws ManagerException {
        if (isParticipant(user)) {
            return;
        }
        // The new participant is only added to the set, and nothing here saves it.
        participants.add(new Participant(this, user, type));
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public User getOwner() {
        return owner;
    }

    public Set<ChatGroup> getGroups() {
        return groups;
    }

    public void addGroup(ChatGroup group) {
        groups.add(group);
    }

    public void removeGroup(ChatGroup group) {
        groups.remove(group);
    }

    /**
     * Matches both relatedChat.id and user.id with "=", so chat and user must be non-null; returns
     * whatever the Participant manager's findOneMatched yields for that pair.
     */
    public static Participant getParticipantBy(Chat chat, User user) throws ManagerException {
        return ManagersFactory.getDefault().getForEntity(Participant.class)
            .findOneMatched(
                new String[] {
                    "relatedChat.id",
                    "user.id"
                },
                new Object[] {
                    chat.getId(),
                    user.getId()
                },
                new String[] {
                    "=",
                    "="
                }
            );
    }

    public Long getCreationTime() {
        return creationTime;
    }

    /**
     * Runs before the first insert and stores milliseconds since the epoch; with no setter, this
     * is the only place the value is set.
     */
    @PrePersist
    private void updateCreationTime() {
        creationTime = new Date().getTime();
    }
}
