/*
 * Persistent grant that lets one resource use one aspect of a feature, identified by a pair of
 * feature and aspect name strings. The aspect constructor copies both names, so the grant keeps
 * plain strings rather than the aspect object. isAffectable later matches an incoming aspect
 * against those strings.
 */
package com.zendavia.persistence.entities.resources;

import com.zendavia.features.IFeatureAccess;
import com.zendavia.features.IFeatureAspect;
import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.entities.Resource;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity(name = "resource_accessible_features")
public class FeatureAccess extends AbstractEntity<FeatureAccess> implements IFeatureAccess<Resource> {

    @Column(name = "feature_name")
    @Basic
    private String featureName;

    @Column(name = "aspect_name")
    @Basic
    private String aspectName;

    @ManyToOne
    @JoinColumn(name = "resource_id")
    private Resource resource;

    /**
     * No-argument constructor that JPA uses to build instances when loading rows.
     */
    public FeatureAccess() {
    }

    /**
     * The aspect must not be null. Its names are read once here, so later changes to that aspect
     * object do not alter this grant.
     */
    public FeatureAccess(Resource resource, IFeatureAspect aspect) {
        this.resource = resource;
        this.featureName = aspect.getFeatureName();
        this.aspectName = aspect.getAspectName();
    }

    @Override
    public void setInteractor(Resource interactor) {
        this.resource = interactor;
    }

    @Override
    public Resource getInteractor() {
        return this.resource;
    }

    @Override
    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    @Override
    public String getFeatureName() {
        return this.featureName;
    }

    @Override
    public void setAspectName(String aspectName) {
        this.aspectName = aspectName;
    }

    @Override
    public String getAspectName() {
        return this.aspectName;
    }

    @Override
    public boolean isAffectable(IFeatureAspect aspect) {
        // Both names must match, so the same feature with a different aspect name gives false. The
        // passed aspect's names are the receivers of equals, so a null name there throws
        // NullPointerException, while a null stored name just yields false.
        return (aspect.getAspectName().equals(this.getAspectName()))
                && (aspect.getFeatureName().equals(this.getFeatureName()));
    }
}
