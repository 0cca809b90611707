/*
 * Holds process-wide state in static fields: one resources loader, a server configuration read
 * lazily from server.properties on the classpath, and a root directory that stays null until
 * setRootDirectory is called. getApiServerConfig returns that same ServerConfig through its
 * interface.
 */
package com.zendavia.utils;

import com.zendavia.config.IApiServerConfig;
import com.zendavia.config.ServerConfig;
import com.zendavia.config.readers.ConfigReaderException;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Global access to the settings, the resources and the program's location.
 */
public final class Registry {

    private static final ResourcesLoader resourcesLoader = new ResourcesLoader();
    private static ServerConfig serverConfig;
    private static String rootDirectory;

    private Registry() {
    }

    /**
     * Synchronized so that concurrent first calls read the file once; a failed read leaves the
     * field null, so a later call tries again.
     */
    public static synchronized ServerConfig getServerConfig() throws ConfigReaderException {
        if (serverConfig == null) {
            Properties properties = new Properties();
            // The stream is closed even when load fails. A missing file arrives from the loader as
            // FileNotFoundException and is wrapped as ConfigReaderException.
            try (InputStream in = resourcesLoader.loadResource("server.properties")) {
                properties.load(in);
            } catch (Exception e) {
                throw new ConfigReaderException("Cannot read server.properties", e);
            }
            serverConfig = new ServerConfig(properties);
        }
        return serverConfig;
    }

    public static IApiServerConfig getApiServerConfig() throws ConfigReaderException {
        return getServerConfig();
    }

    public static ResourcesLoader getResourcesLoader() {
        return resourcesLoader;
    }

    public static void setRootDirectory(String directory) {
        rootDirectory = directory;
    }

    public static String getRootDirectory() {
        return rootDirectory;
    }

    public static List<String> getClasspathEntries() {
        // Arrays.asList gives a fixed-size list, so callers cannot add to it.
        return Arrays.asList(System.getProperty("java.class.path").split(File.pathSeparator));
    }
}
