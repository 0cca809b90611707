package com.zendavia.features;

/**
 * A group of feature interactors.
 */
public interface IFeatureInteractorsGroup<U> {

    void addInteractor(U interactor);

    void removeInteractor(U interactor);
}
