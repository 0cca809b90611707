/*
 * Authenticates users by email and password and keeps an in-memory TransientSession for each user.
 * authenticate checks the inherited storage by id, then the DAO by email, and applies account
 * checks in a fixed order: login permission and active flag, then confirmation, then password.
 * getSession lazily creates and caches one session per user id, and isAuthExpired uses last access
 * time plus the session duration.
 */
package com.zendavia.auth.adapters;

import com.zendavia.auth.AuthResult;
import com.zendavia.auth.annotations.TargetIdentity;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.users.TransientSession;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Users authentication class, allows to make normal authentication
 * by users storage.
 * 
 *
 */
@TargetIdentity(identity=User.class)
public class UsersAuthenticator extends AbstractAuthenticator<User> {
	
	private static final Logger log = Logger.getLogger(UsersAuthenticator.class);
	
	/**
	 * Keyed by user id; this class's code only adds entries and never removes them.
	 */
	private Map<Object, TransientSession> sessions = new HashMap<Object, TransientSession>();
	
	/**
	 * Construct Authenticator Impl.
	 * 
	 * @throws InstantiationException
	 */
	public UsersAuthenticator() throws InstantiationException {
		
	}

	/**
	 * {@inheritDoc}
	 */
	public AuthResult authenticate(User identity) {
		try {
			User user = getStorage().get(identity.getId());
			if(user == null) {
				user = identity.getDAO().findOneBy("email", identity.getEmail());
			}
			if(user != null){
				// Account state is checked before the password, so a disabled or unconfirmed
				// account reports that status even with a wrong password, and its fail counter is
				// left untouched.
				if(!user.canLogin() || !user.isActive()) {
					return new AuthResult(AuthResult.Status.INACTIVE_IDENTITY);
				}
				if(!user.isActiveted()) {
					return new AuthResult(AuthResult.Status.NON_CONFIRMED);
				}
				// A mismatch increments the failure count and saves it immediately, and the result
				// still carries the user.
				if(!user.getPassword().equals(identity.getPassword())){
					user.increaseTotalFailLogins();
					user.save();
					return new AuthResult(AuthResult.Status.INVALID_CREDENTIALS, user);
				}
				return new AuthResult(AuthResult.Status.SUCCESS, user);
			}
			return new AuthResult(AuthResult.Status.INVALID_IDENTITY);
		} catch(Throwable e) {
			// Any exception, such as a null stored password, becomes a FAIL result.
			return new AuthResult(AuthResult.Status.FAIL);
		}
	}
	
	/**
	 * Get user transient session.
	 * 
	 * @param user User who owns session
	 * @return Transient session for user
	 */
	public TransientSession getSession(User user){
		// Repeated calls for the same id return the same instance; the first call creates it with
		// the given user as owner.
		TransientSession session = sessions.get(user.getId());
		if(session != null){
			return session;
		}
		session = new TransientSession();
		session.setOwner(user);
		sessions.put(user.getId(), session);
		return session;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isAuthExpired(User user) {
		return user.getLastAccessTime() + getSessionDuration() <= new Date().getTime();
	}
}
