/*
 * Red5 application adapter: on construction it registers one security handler for shared objects,
 * stream playback and stream publishing, loads settings from a Spring XML file and installs an RMI
 * security manager. At application start it stores the scope, creates the chat shared object,
 * connects JMS, then scans a package for annotated service classes and registers each one as a
 * service handler. Services call back through getJMSManager, createJMSDestination and
 * getRootScope, so those must be ready before initServices runs. Client connects and disconnects
 * report presence to a remote users service over RMI.
 */
package com.zendavia.red5;

import com.zendavia.messaging.JMSManager;
import com.zendavia.messaging.JMSManagerFactory;
import com.zendavia.red5.messaging.ChatHandler;
import com.zendavia.red5.services.annotations.Service;
import com.zendavia.red5.services.interfaces.IService;
import com.zendavia.red5.services.security.AppSecurityHandler;
import com.zendavia.red5.utils.ConfigHandler;
import com.zendavia.remoting.interfaces.UsersInterface;
import com.zendavia.utils.InterfacesFilter;
import com.zendavia.utils.PackageLoader;
import com.zendavia.utils.PackageLoaderException;

import java.rmi.Naming;
import java.rmi.RMISecurityManager;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Session;

import org.apache.log4j.Logger;
import org.red5.server.adapter.ApplicationAdapter;
import org.red5.server.api.IConnection;
import org.red5.server.api.scope.IScope;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class Red5Application extends ApplicationAdapter {

	private static final Logger log = Logger.getLogger(Red5Application.class);
	/**
	 * Package scanned by initServices; a class found there is only registered if it has a public
	 * constructor taking this application.
	 */
	private static String SERVICES_PACKAGE = "com.zendavia.red5.services.impl";
	/**
	 * One name serves as both the chat shared object id and the chat service handler name.
	 */
	public static final String CHAT_SO_ID = "chat";
	public static final String GENERAL_SO_ID = "general";
	private ConfigHandler configHandler;
	private IScope appScope;
	private JMSManager jmsManager;
	/**
	 * Guards init against a second run; it stays false if JMS or service setup throws.
	 */
	private Boolean initialized = Boolean.FALSE;
	private AppSecurityHandler securityHandler = new AppSecurityHandler();
	private PackageLoader packageLoader = new PackageLoader();

	/**
	 * The shared security handler is registered before initEnvironment, so all three registrations
	 * use the handler instance that exists at construction time.
	 */
	public Red5Application() throws JMSException {
		super();
		registerSharedObjectSecurity(getSecurityHandler());
		registerStreamPlaybackSecurity(getSecurityHandler());
		registerStreamPublishSecurity(getSecurityHandler());
		initEnvironment();
	}

	protected void initEnvironment() {
		// The path is relative, so it resolves against the server's working directory.
		Resource res = new FileSystemResource("conf/vio-app.xml");
		XmlBeanFactory factory = new XmlBeanFactory(res);
		configHandler = (ConfigHandler) factory.getBean("config");
		log.info("RMI policy file: " + configHandler.getRmiPolicyFile());
		// The policy property must be set before the security manager is installed; both calls
		// affect the whole JVM.
		System.setProperty("java.security.policy", configHandler.getRmiPolicyFile());
		System.setSecurityManager(new RMISecurityManager());
	}

	public ConfigHandler getConfig() {
		return configHandler;
	}

	public void setPackagesLoader(PackageLoader loader) {
		packageLoader = loader;
	}

	public PackageLoader getPackagesLoader() {
		return packageLoader;
	}

	public void setSecurityHandler(AppSecurityHandler handler) {
		securityHandler = handler;
	}

	public AppSecurityHandler getSecurityHandler() {
		return securityHandler;
	}

	public IScope getRootScope() {
		return appScope;
	}

	@Override
	public boolean connect(IConnection conn, IScope scope, Object[] params) {
		// When the superclass rejects the connection, presence is not updated.
		if (!super.connect(conn, scope, params))
			return false;
		try {
			UsersInterface usersService = (UsersInterface) Naming.lookup(getConfig().getRmiConnectionUri() + "/UsersService");
			// The client id must parse as an integer, e.g. "17" becomes 17; a non-numeric id
			// throws, is logged, and the connection is still accepted.
			usersService.updatePresenceStatus(Integer.valueOf(conn.getClient().getId()), usersService.getOnlineStatus());
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
			log.error("Error while updating user presence status!", e);
		}
		return true;
	}

	/**
	 * Runs the startup steps in a fixed order; any failure is logged and rethrown as
	 * ApplicationException, leaving initialized false.
	 */
	private void init() throws ApplicationException {
		if (initialized)
			return;
		// The shared object is created first because ChatService wraps it in a MessagesListener
		// while it is being constructed.
		configureSharedObjects(scope);
		try {
			// JMS has to be up before services are built, since the ChatService constructor reads
			// the JMS manager and creates its queue.
			initJMS();
			initServices();
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
			throw new ApplicationException();
		}
		initialized = true;
	}

	@Override
	public boolean appStart(IScope scope) {
		// this method is executed only one time at the VIO module start
		log.info("VIO app started");
		// The scope is stored before init because initServices and ChatService read it through
		// getRootScope.
		appScope = scope;
		try {
			init();
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
			// Returning false reports to Red5 that the application failed to start.
			return false;
		}
		return true;
	}

	@Override
	public boolean appConnect(IConnection conn, Object[] params) {
		// this method is executed for each user connection
		return true;
	}

	@Override
	public void appDisconnect(IConnection conn) {
		try {
			UsersInterface usersService = (UsersInterface) Naming.lookup(getConfig().getRmiConnectionUri() + "/UsersService");
			usersService.updatePresenceStatus(Integer.valueOf(conn.getClient().getId()), usersService.getInactiveStatus());
		} catch (Throwable e) {
			log.error("Error while updating user presence status!", e);
		}
		// The superclass disconnect runs even when the presence update fails.
		super.appDisconnect(conn);
	}

	@Override
	public void appStop(IScope scope) {
		log.info("VIO app stopped");
	}

	private void configureSharedObjects(IScope scope) {
		createSharedObject(scope, CHAT_SO_ID, false);
	}

	private void initJMS() throws JMSException {
		try {
			JMSManagerFactory.getDefault().getManager().initConnection(getConfig().getJmsUser(),
					getConfig().getJmsPassword(), getConfig().getJmsConnectionUri());
			jmsManager = JMSManagerFactory.getDefault().getManager();
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
			throw new JMSException(e.getMessage());
		}
	}

	/**
	 * Builds a queue name from the chat prefix and the scope name, e.g. scope "live" gives
	 * "vio_chat_live", commits the session and returns the queue.
	 */
	public Queue createJMSDestination(IScope scope) throws JMSException {
		Session session = jmsManager.createSession();
		try {
			log.info("Creating topic: " + ChatHandler.CHAT_DESTINATION_ID + "_" + scope.getName());
			Queue queue = session.createQueue(ChatHandler.CHAT_DESTINATION_ID + "_" + scope.getName());
			session.commit();
			return queue;
		} finally {
			// The session is closed whether creation succeeds or throws; the returned queue
			// outlives it.
			session.close();
		}
	}

	public JMSManager getJMSManager() {
		return jmsManager;
	}

	/**
	 * Each class accepted by a filter built from IService and the Service annotation is
	 * constructed with this application and registered under its annotation name.
	 */
	private void initServices() throws PackageLoaderException {
		for (Class<? extends IService> serviceClazz : getPackagesLoader().getClasses(SERVICES_PACKAGE, new InterfacesFilter(
				new Class<?>[] { IService.class }, new Class<?>[] { Service.class }))) {
			try {
				getRootScope().registerServiceHandler(
						serviceClazz.getAnnotation(Service.class).name(),
						serviceClazz.getConstructor(Red5Application.class).newInstance(this));
			} catch (Throwable e) {
				// A failing service is logged and skipped, so the remaining services are still
				// registered.
				log.error("Cannot initialize service handler", e);
			}
		}
	}
}
