/*
 * Wraps a Properties object and reads every setting through get, which prefers a JVM system
 * property, then the file's value, then the empty string, and trims the result. The typed getters
 * parse that string, so a missing numeric key throws NumberFormatException while a missing boolean
 * reads as false.
 */
package com.zendavia.config;

import java.util.Properties;

/**
 * The server settings of server.properties; a JVM system property of the same name overrides
 * each key.
 */
public class ServerConfig implements IApiServerConfig {

    private final Properties properties;

    public ServerConfig(Properties properties) {
        this.properties = properties;
    }

    public String get(String key) {
        // Example: with -Dapi.port=9000 and api.port=8080 in the file, this returns "9000".
        return System.getProperty(key, properties.getProperty(key, "")).trim();
    }

    private Long getLong(String key) {
        return Long.valueOf(get(key));
    }

    public int getApiPort() {
        return Integer.parseInt(get("api.port"));
    }

    public int getRmiPort() {
        return Integer.parseInt(get("rmi.port"));
    }

    public String getDbUrl() {
        return get("db.url");
    }

    public String getDbUser() {
        return get("db.user");
    }

    public String getDbPassword() {
        return get("db.password");
    }

    public String getSMTPServerHost() {
        return get("smtp.host");
    }

    public String getSMTPServerPort() {
        return get("smtp.port");
    }

    public String getSenderMailPassword() {
        return get("mail.sender.password");
    }

    public boolean isIpFilteringOn() {
        return Boolean.parseBoolean(get("ip.filtering"));
    }

    public String[] getPlugins() {
        // Example: "a, b ,c" gives ["a", "b", "c"]; an empty or unset value gives no plugins
        // rather than one empty name.
        return get("plugins").isEmpty() ? new String[0] : get("plugins").split("\\s*,\\s*");
    }

    @Override
    public String getDefaultLocale() {
        return get("default.locale");
    }

    @Override
    public Long getPresenceIdleLimit() {
        return getLong("presence.idle.limit");
    }

    @Override
    public Long getAccountRecoveryTime() {
        return getLong("account.recovery.time");
    }

    @Override
    public Integer getMaxLoginFails() {
        return Integer.valueOf(get("max.login.fails"));
    }

    @Override
    public Long getSessionDuration() {
        return getLong("session.duration");
    }
}
