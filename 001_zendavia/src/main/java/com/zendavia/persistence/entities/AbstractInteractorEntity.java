/*
 * Base for persistent entities that carry a set of feature-access records and an optional group.
 * Each subclass passes the concrete access-record class to the constructor, and grantAccess
 * creates records of that class by reflection, fills in the aspect and feature names and links
 * each back to this entity. canInteract and revokeAccess both scan the same set and use each
 * record's isAffectable test to match an aspect.
 */
package com.zendavia.persistence.entities;

import com.zendavia.features.IFeatureAccess;
import com.zendavia.features.IFeatureAspect;
import com.zendavia.features.IFeatureInteractor;
import com.zendavia.persistence.entities.groups.Group;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

@SuppressWarnings("rawtypes")
@MappedSuperclass
public abstract class AbstractInteractorEntity<T extends Entity, V extends IFeatureAccess> extends AbstractEntity<T> implements IFeatureInteractor<Group>
{

    /**
     * Records are owned by the interactor: persisting it saves new records, and removing it
     * deletes them.
     */
    @OneToMany(cascade = {CascadeType.REMOVE, CascadeType.PERSIST})
    private Set<V> accessibleFeatures = new HashSet<V>();

    @ManyToOne(cascade = CascadeType.PERSIST)
    @JoinColumn(name="group_id",nullable=true)
    private Group group;

    /**
     * Not stored, so it is set only through the constructor; entities loaded from the database get
     * it from the subclass's no-arg constructor.
     */
    @Transient
    private Class<V> accessEntity;

    public AbstractInteractorEntity(Class<V> accessEntity){
        this.accessEntity = accessEntity;
    }
    
    /**
     * Removes only the first record whose isAffectable accepts the aspect; the break right after
     * the removal ends the loop before the iterator touches the changed set again.
     */
    public void revokeAccess(IFeatureAspect aspect){

        for(IFeatureAccess accessObject : accessibleFeatures){

            if(accessObject.isAffectable(aspect)){

                accessibleFeatures.remove(accessObject);

                break;
            }
        }
    }

    /**
     * Linear scan that returns true on the first matching record; an empty set gives false.
     */
    public boolean canInteract(IFeatureAspect aspect){

        for(V access : accessibleFeatures){

            if(access.isAffectable(aspect)){

                return true;
            }
        }

        return false;
    }

    @Override
    public Group getInteractorsGroup(){

        return group;
    }

    @Override
    public void setInteractorsGroup(Group group){

        this.group = group;
    }

    protected void addAccessibleFeature(V access){

        accessibleFeatures.add(access);
    }

    /**
     * Each call adds a new record, and the record's back-reference to this interactor is set
     * before it joins the set.
     */
    public void grantAccess(IFeatureAspect aspect){

        final V access = createAccessObject();

        access.setAspectName(aspect.getAspectName());

        access.setFeatureName(aspect.getFeatureName());

        access.setInteractor(this);
        
        accessibleFeatures.add(access);
    }
    
    /**
     * Creates an instance through the no-arg constructor of the class given at construction; any
     * throwable is swallowed and null is returned instead.
     */
    public V createAccessObject(){
    
        try {
            
            return accessEntity.newInstance();
            
        } catch (Throwable e) {}
        
        return null;
    }
}
