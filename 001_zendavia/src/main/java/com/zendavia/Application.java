/*
 * Entry point of the server process. main builds a Bootstrap told to scan one package of bootstrap
 * actions, points the Registry root directory at the location getLocalScope reports for this
 * class, constructs the application with the command-line arguments, logs the registry's classpath
 * entries joined by commas, and starts it. Requesters the application creates are Resource
 * instances.
 */
package com.zendavia;

import com.zendavia.applications.AccessibleApplication;
import com.zendavia.applications.ApplicationException;
import com.zendavia.applications.bootstrap.Bootstrap;
import com.zendavia.persistence.entities.Resource;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.utils.Registry;
import com.zendavia.utils.StringUtils;

import org.apache.log4j.Logger;

/**
 * 
 * Application
 * 
 */
public final class Application extends AccessibleApplication {
	
	private static final Logger log = Logger.getLogger(Application.class);
	
	/**
	 * 
	 * @param args
	 * @param bootstrap
	 * @throws ApplicationException
	 */
	public Application(String[] args, Bootstrap bootstrap) throws ApplicationException {
		super(args, bootstrap);
	}

	/**
	 * 
	 * Main method
	 * 
	 * @param args
	 * @throws ApplicationException
	 */
	public static void main(String[] args) throws ApplicationException {
		Bootstrap bootstrap = new Bootstrap();
		bootstrap.addActionsPackage("com.zendavia.application.bootstrap.actions");	
		// The root directory is set before the application is constructed and before the classpath
		// entries are read for the log line.
		Registry.setRootDirectory(getLocalScope(Application.class));
		com.zendavia.applications.Application app = new Application(args, bootstrap);
		log.info(StringUtils.join(Registry.getClasspathEntries(), ","));
		app.start();	
	}
	
	@Override
	public IRequester createRequester() {
		return new Resource();
	}
}
