package com.zendavia.features;

/**
 * Anything that interacts with features: users and resources.
 *
 * @param <G> the group of interactors
 */
public interface IFeatureInteractor<G> {

    G getInteractorsGroup();

    void setInteractorsGroup(G group);
}
