/*
 * Ends a partner session: it loads the PartnerSession named by the session_id attribute, checks
 * that the session's resource id matches the requester's id, and removes it.
 */
package com.zendavia.features.auth;

import com.zendavia.exceptions.ErrorCode;
import com.zendavia.exceptions.ExceptionWithCode;
import com.zendavia.features.AbstractFeatureAspect;
import com.zendavia.features.InteractionException;
import com.zendavia.features.InteractionResult;
import com.zendavia.features.annotations.FeatureAspect;
import com.zendavia.io.request.RequestProcessingException;
import com.zendavia.persistence.entities.partners.PartnerSession;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.managers.ManagersFactory;

import java.util.Objects;

/**
 * Logout from our service by removing the session.
 * 
 *
 */
@FeatureAspect(name="logout", feature="auth")
public class LogoutAction extends AbstractFeatureAspect<IRequester> {
	
	/**
	 * {@inheritDoc}
	 */
	public InteractionResult interact(IRequester requester) throws InteractionException {
		try {
			Integer sessionId = getIntegerAttribute("session_id");
			PartnerSession session = ManagersFactory.getDefault()
					.getForEntity(PartnerSession.class).find(sessionId);
			// A missing session is reported as EXCEPTION_RECORD_NOT_EXISTS.
			if(session == null) {
				throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
			}
			// Objects.equals tolerates null ids; a session belonging to another requester gives
			// EXCEPTION_ACCESS_DENIED and is left in place.
			if(!Objects.equals(session.getResource().getId(), requester.getId())) {
				throw new RequestProcessingException(ErrorCode.EXCEPTION_ACCESS_DENIED);
			}
			session.remove();
			// On success the caller gets null, not an empty InteractionResult.
			return null;
		} catch(ExceptionWithCode e) {
			// Exceptions that carry a code are wrapped with it; any other throwable becomes a bare
			// InteractionException.
			throw new InteractionException(e);
		} catch(Throwable e) {
			throw new InteractionException();
		}
	}
}
