package com.zendavia.features;

/**
 * One aspect (action) of a feature.
 */
public interface IFeatureAspect {

    String getFeatureName();

    String getAspectName();
}
