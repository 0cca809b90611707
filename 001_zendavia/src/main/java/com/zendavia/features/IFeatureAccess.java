package com.zendavia.features;

/**
 * A grant of one aspect of one feature to an interactor.
 */
public interface IFeatureAccess<T> {

    void setInteractor(T interactor);

    T getInteractor();

    String getFeatureName();

    void setFeatureName(String name);

    String getAspectName();

    void setAspectName(String name);

    boolean isAffectable(IFeatureAspect aspect);
}
