package com.zendavia.persistence.entities.resources;

import com.zendavia.persistence.entities.requesters.IRequesterPropertyId;
import com.zendavia.utils.Registry;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Exists list of available default properties for resources.
 * The values of these properties for each resource may
 * be viewed and changed. Default values may be viewed in resource
 * default properties resource "data/resource.default.properties"
 */
public enum ResourceProperties implements IRequesterPropertyId {
    /** Retrieves and specifies default locale for resource. */
    LOCALE,
    /** Retrieves and specifies default language for resource. */
    LANGUAGE,
    /** Retrieves and specifies default time zone for resource. */
    TIMEZONE,
    /** Retrieves and specifies bot mailling address */
    ROBOT_ADDRESS;

    /**
     * Logger instance
     */
    private final static Logger log = Logger
            .getLogger(ResourceProperties.class);

    /**
     * Holds all available resource properties and their default
     * values. 
     */
    private static Properties properties;
    
    /**
     * Retrieves and returns default resource property value
     * from resource.default.properties resource.
     * @param id property identifier;
     * @return default property value.
     */
    public static String getDefault(ResourceProperties id) throws IOException {
    	// The file is read until one load succeeds; later calls reuse the same Properties object.
    	if (properties == null) {
    		loadProperties();
    	}
    	// Keys in the file are the constant names, for example "LOCALE". A key absent from the
    	// file yields null rather than an exception.
    	return properties.getProperty(id.name());
    }
    
    /**
     * Loads properties from resource.default.properties resource. 
     * @throws IOException
     */
    private static void loadProperties() throws IOException {
    	// The path is resolved by the registry's resources loader, not by the class path of this
    	// enum.
    	Properties loaded = new Properties();
    	try (InputStream in = Registry.getResourcesLoader().loadResource("data/resource.default.properties")) {
    		loaded.load(in);
    	}
    	properties = loaded;
    }
}
