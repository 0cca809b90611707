/*
 * Persistent API client entity identified by a unique api key, owned by a user and carrying an IP
 * address, last access time, partner sessions, key/value properties and messages. Feature access
 * uses the resource variant of FeatureAccess through the inherited grant and revoke logic.
 * Properties are found by comparing each stored property id with the requested one, and equality
 * and hashing are based on the api key. The open socket is held only in memory.
 */
package com.zendavia.persistence.entities;

import com.zendavia.auth.Identity;
import com.zendavia.persistence.entities.groups.Group;
import com.zendavia.persistence.entities.messages.Message;
import com.zendavia.persistence.entities.partners.PartnerSession;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.entities.requesters.IRequesterProperty;
import com.zendavia.persistence.entities.requesters.IRequesterPropertyId;
import com.zendavia.persistence.entities.resources.FeatureAccess;
import com.zendavia.persistence.entities.resources.ResourceProperties;
import com.zendavia.persistence.entities.resources.ResourceProperty;
import com.zendavia.render.Renderable;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.apache.log4j.Logger;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@javax.persistence.Entity(name = "resources")
@Table(uniqueConstraints = { @UniqueConstraint(columnNames = {"api_key"}) })
@Cache ( usage = CacheConcurrencyStrategy.READ_WRITE )
public class Resource extends AbstractInteractorEntity<Resource, FeatureAccess> implements Identity<Group>, Renderable, IRequester<Group>{
	private static final Logger log = Logger.getLogger(Resource.class);

    // Live connection only; it is not stored, so a reloaded resource has a null socket.
    @Transient
    private Socket socket;

    // Links to one address through the resource_addresses join table (resource_id to address_id);
    // persisting the resource also persists a new address.
    @ManyToOne(cascade=CascadeType.PERSIST, targetEntity = IPAddress.class)
    @JoinTable(name="resource_addresses",
			    	 inverseJoinColumns={
			    		 @JoinColumn(name="address_id")        	
			         },
			         joinColumns = {
			        	 @JoinColumn(name="resource_id")         	
			         })
    private IPAddress address;
    
    // Covered by the table's unique constraint, and both equals and hashCode rely on it.
    @Basic
    @Column(name="api_key")
    private String apiKey;
    
    @ManyToOne
    @JoinColumn(name = "owner_id")
    private User owner;
    
    @Basic
    @Column(name="last_access_time")
    private Long lastAccessTime;
    
    // Sessions are deleted along with the resource but are not persisted through it.
    @OneToMany(mappedBy = "resource", cascade = CascadeType.REMOVE)
    private List<PartnerSession> sessions = new ArrayList<PartnerSession>();

    // The ResourceProperty side owns the link through its resource field, which setProperty fills
    // with this.
    @OneToMany(mappedBy = "resource", cascade = {CascadeType.REMOVE, CascadeType.PERSIST}, targetEntity = ResourceProperty.class)
    private Set<ResourceProperty> properties = new HashSet<ResourceProperty>();
    
    @OneToMany(mappedBy = "resource", cascade = {CascadeType.REMOVE, CascadeType.PERSIST}, targetEntity = Message.class)
    private Set<Message> mailers =  new HashSet<Message>();
    
    public Resource() {
        // Makes grantAccess create resource-side FeatureAccess records.
        super(FeatureAccess.class);
    }

    public Set<Message> getMailers() {
        return mailers;
    }

    public void setMailers(Set<Message> mailers) {
        this.mailers = mailers;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public void setApiKey(String apiKey){
    	
        this.apiKey = apiKey;
    }
    
    @Override
	public String getApiKey(){
    	
        return apiKey;
    }

    @Override
    public IAddress getAddress() {
    	
        return address;
    }
    
    // Casts to IPAddress, so any other IAddress implementation causes a ClassCastException here.
    public void setAddress( IAddress address ) {
    	
        setAddress((IPAddress) address);
    }

    public void setAddress( IPAddress address ) {
    	
    	this.address = address;
    }

    public void setLastAccessTime(Long time) {
    	
        lastAccessTime = time;
    }
    
    @Override
	public Long getLastAccessTime() {
    	
        return lastAccessTime;
    }
    
	public void setSocket(Socket socket) {
    	
		this.socket = socket;
	}
	
	public Socket getSocket() {
		
		return socket;
	}
	
	public List<PartnerSession> getSessions() {
		
		return sessions;
	}
	
	public void setSessions(List<PartnerSession> sessions) {
		
		this.sessions = sessions;
	}
    
    // Returns the live set, so changes made by callers reach the mapped collection.
    public Set<? extends IRequesterProperty> getProperties() {
    	
        return properties;
    }

    @Override
    @SuppressWarnings("unchecked")
    public < T extends IRequesterPropertyId > IRequesterProperty getProperty( T id ) {

        // Linear scan that returns the first property whose id equals the requested one, or null
        // when none matches or the set is empty; the cast relies on the set holding only
        // ResourceProperty objects.
        for ( IRequesterProperty property : getProperties() ) {

            if ( ((ResourceProperty) property).getProperty().equals(id)) {

                return property;
            }
        }

        return null;
    }
    
    @SuppressWarnings("unchecked")
    public < T extends IRequesterPropertyId > void setProperty( T id, String value ) {
    	
        // Always builds a new property bound to this resource; the id must be a ResourceProperties
        // value, otherwise the cast throws.
        properties.add(new ResourceProperty(this, (ResourceProperties) id, value));
    }
    
    @SuppressWarnings({"unchecked" })
	public < T extends IRequesterProperty > void setProperties( Set<T> properties ) {

        // Unchecked cast: the elements must really be ResourceProperty objects, or getProperty's
        // cast fails later.
        this.properties = (Set< ResourceProperty >) properties;
    }

    // Any two resources with the same api key count as equal whatever their other fields;
    // otherwise the inherited equals decides. This overload takes a Resource, so collections,
    // which call equals(Object), do not reach it.
    public boolean equals( Resource resource ){
    	
        if( resource.getApiKey().equals(getApiKey())) {
        	
            return true;
        }
        
        return super.equals(resource);
    }

	@Override
	public int hashCode() {
		
		// Hashes only the api key, so two resources that match by key also share a hash code.
		return this.getApiKey().hashCode();
	}
}
