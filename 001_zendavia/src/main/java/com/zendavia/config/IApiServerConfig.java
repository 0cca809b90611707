package com.zendavia.config;

/**
 * Settings that the API features read.
 */
public interface IApiServerConfig {

    String getDefaultLocale();

    Long getPresenceIdleLimit();

    Long getAccountRecoveryTime();

    Integer getMaxLoginFails();

    Long getSessionDuration();
}
