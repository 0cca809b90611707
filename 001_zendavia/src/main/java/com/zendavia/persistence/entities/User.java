/*
 * Persistent user account: email, password stored via a hasher chosen by the per-user hashMethod,
 * account status, profile, balance and relations to owned resources, chats, pages, messages,
 * discounts and purchases. Login throttling keeps a failure count and timestamp, which canLogin
 * resets after the configured recovery time and checks against the configured maximum. Presence
 * status decays to offline after an idle limit read from the server config. JPA callbacks fill in
 * a missing profile before insert and stamp the change time on every update, and feature access
 * uses the user variant of FeatureAccess.
 */
package com.zendavia.persistence.entities;

import com.zendavia.auth.Identity;
import com.zendavia.config.IApiServerConfig;
import com.zendavia.config.readers.ConfigReaderException;
import com.zendavia.features.IFeatureAspect;
import com.zendavia.persistence.entities.groups.Group;
import com.zendavia.persistence.entities.messages.Notify;
import com.zendavia.persistence.entities.partners.PartnerSession;
import com.zendavia.persistence.entities.payment.IBalance;
import com.zendavia.persistence.entities.payment.IPayable;
import com.zendavia.persistence.entities.payment.IPayer;
import com.zendavia.persistence.entities.payment.PayingException;
import com.zendavia.persistence.entities.payment.discount.IDiscount;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.entities.tasks.MailerTask;
import com.zendavia.persistence.entities.users.Balance;
import com.zendavia.persistence.entities.users.Bought;
import com.zendavia.persistence.entities.users.ConfirmationTicket;
import com.zendavia.persistence.entities.users.Discount;
import com.zendavia.persistence.entities.users.FeatureAccess;
import com.zendavia.persistence.entities.users.PasswordRememberIndifikator;
import com.zendavia.persistence.entities.users.PresenceStatus;
import com.zendavia.persistence.entities.users.Profile;
import com.zendavia.persistence.entities.users.Session;
import com.zendavia.persistence.entities.users.Status;
import com.zendavia.persistence.entities.users.chat.Chat;
import com.zendavia.persistence.managers.ManagerException;
import com.zendavia.render.Renderable;
import com.zendavia.utils.Hasher;
import com.zendavia.utils.HasherFactory;
import com.zendavia.utils.Registry;

import java.net.Socket;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.apache.log4j.Logger;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@javax.persistence.Entity(name = "users")
@Table(uniqueConstraints = { @UniqueConstraint(columnNames = {"email"}) })
@Cache ( usage = CacheConcurrencyStrategy.READ_WRITE )
public class User extends AbstractInteractorEntity<User, FeatureAccess> implements Identity<Group>, Renderable, IPayer{

    @Transient
    private static final Logger log = Logger.getLogger(User.class);

    // Unique per table, and used by equals and hashCode.
    @Basic
    private String email;
    
    @Basic
    private String password;
    
    @Basic
    private String nickname;
    
    // Stored by ordinal, so reordering the Status constants changes how existing rows are read.
    @Enumerated(EnumType.ORDINAL)
    private Status status = Status.CONFIRMATION_WAIT;

    // Declared as the IRequester interface but mapped to Resource through targetEntity, and loaded
    // lazily.
    @ManyToOne( targetEntity = Resource.class, cascade = CascadeType.MERGE, fetch = FetchType.LAZY)
    @JoinColumn(name="source_id", nullable=true)
    private IRequester source;
    
    // Shares the user's primary key and cascades every operation; it starts as a new Profile and
    // is restored by setProfileIfNull if it is nulled before insert.
    @OneToOne(cascade = CascadeType.ALL)
    @PrimaryKeyJoinColumn
    private Profile profile = new Profile();
    
    @OneToOne
    private Session session;
    
    // Persist-only cascade: removing a user does not delete its resources through this mapping.
    @OneToMany(mappedBy = "owner", fetch=FetchType.LAZY, cascade={ CascadeType.PERSIST })
    private Set<Resource> resources = new HashSet< Resource >();
    
    @OneToMany(mappedBy = "owner", fetch=FetchType.LAZY, cascade={ CascadeType.PERSIST, CascadeType.REMOVE })
    private Set<Chat> chats = new HashSet<Chat>();
    
    @OneToMany( mappedBy = "owner" )
    private Set<Bought> boughts = new HashSet<Bought>();
    
    // Interface-typed set mapped to the concrete Discount entity through its user field.
    @OneToMany( mappedBy = "user", targetEntity = Discount.class )
    private Set<IDiscount> discounts = new HashSet<IDiscount>();
    
    @OneToMany( mappedBy = "author", cascade={ CascadeType.REMOVE, CascadeType.PERSIST} )
    private Set<Page> pages = new HashSet<Page>();
    
    // Notifications owned by the user are removed with it, while those it sent (notify) are only
    // persisted through it.
    @OneToMany(mappedBy = "owner", cascade = {CascadeType.REMOVE, CascadeType.PERSIST})
    private Set<Notify> messages = new HashSet<Notify>();
    
    @OneToMany(mappedBy = "sender", cascade=CascadeType.PERSIST)
    private Set<Notify> notify = new HashSet<Notify>();
    
    // Linked through the users_balance join table with no cascade, so the balance has to be
    // persisted on its own.
    @OneToOne
    @JoinTable(name="users_balance",
        inverseJoinColumns={
            @JoinColumn(name="user_id")        	
        },
        joinColumns = {
            @JoinColumn(name="balance_id")         	
        }	
    )
    private Balance balance;
    
    // Set by the @PreUpdate callback only, so it stays null until the first update after insert.
    @Basic
    @Column(columnDefinition = "long", length = 64, name="last_change_time")
    private Long lastChangedTime;
    
    @Basic
    @Column(name="last_access_time")
    private Long lastAccessTime;
    
    @Basic
    @Column(name="created_time")
    private Long createdTime;
    
    @Basic
    @Column(name="creation_ip")
    private String creationIp;
    
    // Nullable column; getLastFailLoginTime reads null as 0.
    @Basic
    @Column(name="last_fail_login")
    private Long lastFailLoginTime;
    
    // Nullable count; getTotalFailLogins reads null as 0.
    @Basic
    @Column()
    private Integer totalFailLogins;
    
    // Stored by ordinal, like status.
    @Enumerated(EnumType.ORDINAL)
    private PresenceStatus presenceStatus;
    
    @Basic
    private Long lastPresenceActivity;
    
    // Name passed to HasherFactory on every getHasher call; changing it does not rehash the stored
    // password.
    @Basic
    private String hashMethod;

    @OneToMany(mappedBy = "user", cascade = {CascadeType.REMOVE, CascadeType.PERSIST})
    private Set<PasswordRememberIndifikator> passwordReminders = new HashSet<PasswordRememberIndifikator>();

    // Removing a user also removes its confirmation tickets, mail tasks and partner sessions, which
    // refer to it.
    @OneToMany(mappedBy = "user", cascade = CascadeType.REMOVE)
    private Set<ConfirmationTicket> confirmationTickets = new HashSet<ConfirmationTicket>();

    @OneToMany(mappedBy = "user", cascade = CascadeType.REMOVE)
    private Set<MailerTask> mailerTasks = new HashSet<MailerTask>();

    @OneToMany(mappedBy = "owner", cascade = CascadeType.REMOVE)
    private Set<PartnerSession> partnerSessions = new HashSet<PartnerSession>();

    // In-memory connection only, not stored.
    @Transient
    private Socket socket;

    // No-arg constructor for JPA; status keeps the CONFIRMATION_WAIT default and balance stays
    // null.
    public User() {

        super(FeatureAccess.class);
    }
    
    public User(String email, String password, String hashMethod) {
    	
        // Shorter constructors default status to REGISTRED and supply a new Balance.
        this(email, password, hashMethod, Status.REGISTRED);
    }

    public User(String email, String password, String hashMethod, Status status) {
    	
        this(email, password, hashMethod, status, new Balance());
    }

    public User(String email, String password, String hashMethod, Status status, Balance balance) {

        super(FeatureAccess.class);
    	
        this.email = email;
        // Stored exactly as passed; unlike setPassword, this does not run the hasher.
        this.password = password;
        this.status = status;

        this.balance = balance;
        this.hashMethod = hashMethod;
    }

    public Profile getProfile() {
    	
        return profile;
    }

    public void setProfile(Profile profile) {
    	
        this.profile = profile;
    }
    
    public void setEmail(String email) {
    	
        this.email = email;
    }
    
    public String getEmail() {
    	
        return email;
    }
    
    public String getNickname(){
    
        return nickname;
    }
    
    public void setNickname( String nickname ){
    	
        this.nickname = nickname;
    }
    
    // Stores the value as given, without hashing; checkPassword later compares against whatever is
    // stored here.
    public void setPasswordUnsecure(String password) {
    	
        this.password = password;
    }
    
    public void setPassword(String password) {

        // Hashes with the hasher for the current hashMethod, so hashMethod must be set first for
        // checkPassword to use the same hasher.
        this.password = getHasher().hash(password);
    }
    
    public void setHashMethod(String method){
    	
        hashMethod = method;
    }
    
    public String getHashMethod(){
    
        return hashMethod;
    }

    public String getPassword() {
    	
        return password;
    }

    public boolean checkPassword(String password) {

        // Delegates the comparison to the hasher named by hashMethod, passing the candidate first
        // and the stored value second.
        return getHasher().checkEquality(password, this.password);
    }

    public void setMessages( Set<Notify> messages ) {
    	
        this.messages = messages;
    }

    public void addPage(Page page){

        pages.add(page);
    }

    public Set<Page> getPages(){

        return pages;
    }
    
    public void removePage( Page page ){
    	
        pages.remove(page);
    }

    public void setStatus(Status status) {
    	
        this.status = status;
    }
    
    public Status getStatus() {
    	
        return status;
    }
    
    public void setSource( IRequester identity){
    	
        this.source = identity;
    }
    
    public IRequester getSource(){
    	
        return source;
    }

    public Hasher getHasher(){
        
        return HasherFactory.getDefault().getHasher(hashMethod);
    }
    
    public void setSession(Session session){
    	
        this.session = session;
    }
    
    public Session getSession(){
    	
        return session;
    }
    
    public boolean isActiveted() {
    	
        // True for every status except CONFIRMATION_WAIT, including INACTIVE.
        return getStatus() != Status.CONFIRMATION_WAIT;
    }
    
    public boolean isActive(){
    	
        // True for every status except INACTIVE, including CONFIRMATION_WAIT.
        return getStatus() != Status.INACTIVE;
    }

    public boolean isExpired() {
    	
        return false;
    }
    
    public void setPresenceStatus( PresenceStatus status ){
    	
        this.presenceStatus = status;

        // Stamps the current time in milliseconds, so every call restarts the idle timer that
        // getPresenceStatus checks.
        lastPresenceActivity = new Date().getTime();
    }
    
    public PresenceStatus getPresenceStatus() throws ConfigReaderException {
        
        // OFFLINE and BROADCAST are returned unchanged; every other status can decay below.
        switch ( presenceStatus ) {
        
            case OFFLINE:
            case BROADCAST:
                
                return presenceStatus;
                
        }
        
        // Elapsed milliseconds are compared with the configured idle limit. With a limit of
        // 300000, a last activity at 1000 and a current time of 301000, the difference is 300000,
        // which reaches the limit, so OFFLINE is returned; at 300999 the stored status is
        // returned.
        if( ( new Date().getTime() - 
              lastPresenceActivity
            ) >= Registry.getApiServerConfig().getPresenceIdleLimit().intValue()){
        	
            return PresenceStatus.OFFLINE;
        }
        
        return presenceStatus;
	}
    
    public Long getLastPresenceActivity(){
    	
        return lastPresenceActivity;
    }
    
    public Set<Resource> getResources(){
    	
        return resources;
    }

    public void addResource(Resource resource) {
    	
        resources.add(resource);
    }

    public void setResources(Set<Resource> resources) {
    	
        this.resources = resources;
    }
    
    public void setLastAccessTime(Long time) {
    	
        lastAccessTime = time;
    }
    
    public Long getLastAccessTime() {
    	
        return lastAccessTime;
    }
    
    public long getCreatedTime(){
    	
        return createdTime;
    }
    
    public String getCreationIp(){
    	
        return creationIp;
    }
    
    public Set<Chat> getChats() {
    	
        return chats;
    }

    public Set<Bought> getBoughts() {
    	
        return boughts;
    }
    
    public void setBoughts( Set<Bought> boughts ){
    	
        this.boughts = boughts;
    }
    
    public void setPages( Set<Page> pages ) {
    	
        this.pages = pages;
    }

	public Set<Notify> getNotify() {
		
		return notify;
	}
	
	public void setNotify( Set<Notify> notify ) {
		
		this.notify = notify;
	}
    
    public void setChats(Set<Chat> chats) {
    	
        this.chats = chats;
    }
    
    public void addChat( Chat chat ) {
    	
        chats.add(chat);
    }

    // Returns this so that calls can be chained.
    public User setSocket( Socket socket ) {

        this.socket = socket;

        return this;
    }

    public Socket getSocket() {

        return socket;
    }

    public void setDiscounts(Set<IDiscount> discounts) {

        this.discounts = discounts;
    }
    
    public Long getLastFailLoginTime() {
    	
        // A user with no recorded failure looks as if it last failed at time 0, so canLogin always
        // finds the recovery window elapsed.
        return lastFailLoginTime == null ? 0 : lastFailLoginTime;
    }

    public void setLastFailLoginTime(Long timestamp) {
    	
        lastFailLoginTime = timestamp;
    }
    
    public Integer getTotalFailLogins() {
    	
        return totalFailLogins==null ? 0 : totalFailLogins;
    }

    protected void setTotalFailLogins(Integer count) {
    	
        totalFailLogins = count;
    }
    
    public void increaseTotalFailLogins() {
    	
        // Records the failure time and then increments the count, treating a null count as 0.
        lastFailLoginTime = new Date().getTime();
        
        totalFailLogins = getTotalFailLogins() + 1;
    }
    
    public void resetFailStats() {
    	
        lastFailLoginTime  = 0L;
        totalFailLogins    = 0;
    }

    @Override
    public void grantAccess(IFeatureAspect aspect) {

        // Builds the record through FeatureAccess's (user, aspect) constructor instead of the
        // inherited reflective createAccessObject path.
        addAccessibleFeature(new FeatureAccess(this, aspect));
    }

    public boolean canLogin() throws ConfigReaderException, ManagerException {
    
        IApiServerConfig config = Registry.getApiServerConfig();
        
        // With a recovery time of 600000 and a last failure at 1000, a call at 601001 resets the
        // count to 0 and calls the inherited save(); lastFailLoginTime itself is left unchanged.
        if( new Date().getTime() - getLastFailLoginTime() > config.getAccountRecoveryTime().intValue() ){
            
            this.totalFailLogins = 0;

            save();
        }

        // Allows login while the count is at most the maximum; with a maximum of 3, counts 0 to 3
        // pass and 4 is refused.
        return this.getTotalFailLogins() <= config.getMaxLoginFails().intValue();
    }
    
    public IBalance getBalance(){
    	
        return balance;
    }

    @Override
    public void pay( IPayable item ) throws PayingException {
    
        
    }

    @Override
    public void removeDiscount(IDiscount discount) {
    	
        discounts.remove( discount );
    }

    @Override
    public void addDiscount(IDiscount discount) {
    	
        discounts.add( discount );
    }

    @Override
    public Set<IDiscount> getDiscounts() {
    
        return discounts;
    }
    
    public Set<Notify> getMessages(){
    	
        return messages;
    }
    
    public Set<PasswordRememberIndifikator> getPasswordReminders(){
    	
        return passwordReminders;
    }
    
    public void setPasswordReminders( Set<PasswordRememberIndifikator> passwordReminders ){
    	
        this.passwordReminders = passwordReminders;
    }

	@Override
	public Boolean hasDiscounts() {

		// True once at least one discount is present.
		return !discounts.isEmpty();
	}
	
	// Overload taking a User: null gives false, an equal email gives true, and otherwise the
	// inherited equals decides; collections call equals(Object) and never reach it.
	public boolean equals( User o ){
		
		if( o == null )	{
			
			return false;
		}
		
		if( getEmail().equals( o.getEmail() ) ){
			
			return true;
		}
		
		return super.equals(o);
	}

    // Runs before each database update of a changed user, not on the first insert.
    @PreUpdate
    private void updateLastChangedTime(){
    
        lastChangedTime = new Date().getTime();
    }

    // Runs before insert, so the cascaded, key-sharing profile exists whenever the user is first
    // saved.
    @PrePersist
    public void setProfileIfNull(){
    	
        if( profile == null ){
    		
            profile = new Profile();
    	}
    }

	@Override
	public int hashCode() {
		
		// Hashes only the email, matching the email test in equals.
		return email.hashCode();
	}
}
