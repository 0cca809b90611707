/*
 * Handles the auth login request: it builds a User from the email, password and hash_method
 * attributes and authenticates it through the User adapter registered in AuthenticatorFactory. On
 * success it finds or creates a PartnerSession linking the calling requester to that user. Every
 * returned response carries a numeric code, the ordinal of the AuthResult status; successful ones
 * also carry the session and user ids.
 */
package com.zendavia.features.auth;

import com.zendavia.auth.AuthResult;
import com.zendavia.auth.AuthenticatorFactory;
import com.zendavia.exceptions.ExceptionWithCode;
import com.zendavia.features.AbstractFeatureAspect;
import com.zendavia.features.InteractionException;
import com.zendavia.features.InteractionResult;
import com.zendavia.features.annotations.FeatureAspect;
import com.zendavia.io.request.RequestProcessingException;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.partners.PartnerSession;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.entities.users.Status;
import com.zendavia.persistence.managers.ManagersFactory;
import com.zendavia.persistence.managers.PartnerSessionManager;

import org.apache.log4j.Logger;

/**
 * Login to our service and get session ID.
 * 
 *
 */
@FeatureAspect(name="login", feature="auth")
public class LoginAction extends AbstractFeatureAspect<IRequester> {
	
	private static final Logger log = Logger.getLogger(LoginAction.class);
	
	/**
	 * {@inheritDoc}
	 */
	public InteractionResult interact(IRequester requester) throws InteractionException {
		try {
			InteractionResult response = new InteractionResult();
			// Depends on the User adapter having been registered at bootstrap.
			AuthResult result = AuthenticatorFactory.getInstance().getAdapter(User.class)
					.authenticate(new User(
							getStringAttribute("email"), 
							getStringAttribute("password"),
							getStringAttribute("hash_method")));
			switch(result.getStatus()) {
				case SUCCESS:
					User user = (User) result.getIdentity();
					// The status is set on the in-memory user object only; nothing here saves it.
					user.setStatus(Status.ACTIVE);
					// An existing session for this requester and user is reused, so repeated
					// logins return the same session id; a new one is created only when none
					// exists.
					PartnerSession session = ManagersFactory.getDefault()
							.getManager(PartnerSessionManager.class)
							.forPartnerByUser(requester, user);
					if(session == null) {
						session = ManagersFactory.getDefault()
								.getManager(PartnerSessionManager.class)
								.createFor(requester, user);
					}
					if(session == null){
						// A null after creation ends the request with an exception instead of a
						// response.
						throw new RequestProcessingException();
					}
					response.addAttribute("session_id", session.getId());
					response.addAttribute("user_id", user.getId());
					break;
				// Non-success statuses only log; the client learns the outcome from the code
				// attribute.
				case NON_CONFIRMED:
					log.info("non activate account...");
					break;
				case INVALID_IDENTITY:
					log.info("Invalid identity requested...");
					break;
				case INVALID_CREDENTIALS:
					log.info("Invalid credentials requested...");
					break;
				default:
					log.info("Something goes wrong...");
					break;
			}
			// The code is the enum position, so reordering the AuthResult.Status constants changes
			// the numbers clients receive.
			response.addAttribute("code", result.getStatus().ordinal());
			return response;
		} catch(ExceptionWithCode e) {
			// Exceptions that carry a code keep it as the cause; everything else becomes a bare
			// InteractionException.
			throw new InteractionException(e);
		} catch(Throwable e) {
			throw new InteractionException();
		}
	}
}
