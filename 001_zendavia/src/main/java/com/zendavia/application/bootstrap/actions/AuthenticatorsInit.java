/*
 * Registers the two authentication adapters with the shared AuthenticatorFactory during bootstrap:
 * User identities go to UsersAuthenticator and IRequester identities go to ApiAuthenticator.
 */
package com.zendavia.application.bootstrap.actions;

import com.zendavia.applications.bootstrap.AbstractBootstrapAction;
import com.zendavia.applications.bootstrap.BootstrapException;
import com.zendavia.auth.AuthenticatorFactory;
import com.zendavia.auth.adapters.ApiAuthenticator;
import com.zendavia.auth.adapters.UsersAuthenticator;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.requesters.IRequester;

/**
 * Bootstrap action for initialization Authenticators.
 * 
 *
 */
public class AuthenticatorsInit extends AbstractBootstrapAction {

	/**
	 * Construct action.
	 */
	public AuthenticatorsInit() {
		setId(this.getClass().getName());
		addDependency("database");
		addDependency("api");
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void process() throws BootstrapException{
		try{
			// Adapters are keyed by identity class, so later lookups by User.class or
			// IRequester.class return these instances.
			AuthenticatorFactory.getInstance().setAdapter(User.class, new UsersAuthenticator());
			AuthenticatorFactory.getInstance().setAdapter(IRequester.class, new ApiAuthenticator());
		}catch(Throwable e){
			// Any failure, including an adapter constructor throwing InstantiationException,
			// becomes a BootstrapException with no cause attached.
			throw new BootstrapException();
		}
	}
}
