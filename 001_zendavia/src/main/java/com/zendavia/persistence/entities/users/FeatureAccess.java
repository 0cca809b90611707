package com.zendavia.persistence.entities.users;

import com.zendavia.features.IFeatureAccess;
import com.zendavia.features.IFeatureAspect;
import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.entities.User;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Grants a user access to a concrete aspect of a feature.
 */
@Entity(name = "features_security")
public class FeatureAccess extends AbstractEntity<FeatureAccess>
        implements IFeatureAccess<User> {

    /**
     * Owner of feature access.
     */
    @ManyToOne
    @JoinColumn(name="interactor_id")
    private User interactor;

    /**
     * Feature name. That is a unique identification of general
     * group of related aspects.
     */
    @Column (name = "feature_name")
    @Basic
    private String featureName;

    /**
     * Aspect name. That is a unique identification of concrete
     * aspect of feature.
     */
    @Column (name = "aspect_name")
    @Basic
    private String aspectName;

    /**
     * Default constructor for hibernate.
     */
    public FeatureAccess() {
    }

    /**
     * Creates a new instance of feature access.
     *
     * @param interactor owner of feature access.
     * @param aspect object of aspect.
     */
    public FeatureAccess(User interactor, IFeatureAspect aspect) {
        // Only the two names are taken from the aspect, so later changes to the aspect object do
        // not reach this row.
        this.interactor = interactor;
        this.featureName = aspect.getFeatureName();
        this.aspectName = aspect.getAspectName();
    }

    /**
     * Set feature owner.
     *
     * @param interactor feature owner.
     */
    @Override
    public void setInteractor(User interactor) {
        this.interactor = interactor;
    }

    /**
     * Get feature owner.
     *
     * @return feature owner.
     */
    @Override
    public User getInteractor() {
        return this.interactor;
    }

    /**
     * Retrieves name of feature.
     *
     * @return name of feature.
     */
    @Override
    public String getFeatureName() {
        return this.featureName;
    }

    /**
     * Sets name of feature.
     *
     * @param name value to set.
     */
    @Override
    public void setFeatureName(String name) {
        this.featureName = name;
    }

    /**
     * Retrieves name of aspect.
     *
     * @return name of concrete aspect.
     */
    @Override
    public String getAspectName() {
        return this.aspectName;
    }

    /**
     * Sets name of aspect.
     *
     * @param name value to set.
     */
    @Override
    public void setAspectName(String name) {
        this.aspectName = name;
    }

    /**
     * Checks if this object affects passed aspect.
     *
     * @param aspect object to check this affection.
     * @return check result.
     */
    @Override
    public boolean isAffectable(IFeatureAspect aspect) {
        // Stored names are dereferenced first: a null stored name throws NullPointerException,
        // while a null name on the passed aspect only gives false.
        return (getAspectName().equals(aspect.getAspectName())
                && getFeatureName().equals(aspect.getFeatureName()));
    }

    /**
     * Checks if this FeatureAccess object is equals with
     * passed.
     *
     * @param object to check.
     * @return check result.
     */
    public boolean equals(IFeatureAccess object) {
        // Overloads, not overrides, equals, so collections use equals(Object) instead. All three
        // stored fields must be non-null or this throws; the interactors are compared with the
        // interactor's own equals.
        return (this.aspectName.equals(object.getAspectName()) &&
                this.featureName.equals(object.getFeatureName()) &&
                this.getInteractor().equals(object.getInteractor()));
    }
    
}
