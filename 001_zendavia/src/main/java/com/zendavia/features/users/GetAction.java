/*
 * Loads a user by user_id and returns it under the user key. A missing user is signalled with
 * RequestException and EXCEPTION_USER_NOT_EXISTS.
 */
package com.zendavia.features.users;

import com.zendavia.exceptions.ErrorCode;
import com.zendavia.exceptions.ExceptionWithCode;
import com.zendavia.features.AbstractFeatureAspect;
import com.zendavia.features.InteractionException;
import com.zendavia.features.InteractionResult;
import com.zendavia.features.annotations.FeatureAspect;
import com.zendavia.io.request.RequestException;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.managers.ManagersFactory;

/**
 * Action object that returns the user. The only parameter is the identifier.
 * 
 * 
 */

@FeatureAspect(name = "get", feature = "users")
public class GetAction extends AbstractFeatureAspect<IRequester>{

	@Override
	public InteractionResult interact(IRequester requester)
			throws InteractionException {
		try {
			InteractionResult response = new InteractionResult();
			User user = ManagersFactory.getDefault().getForEntity(User.class).find(getIntegerAttribute("user_id"));
			if(user == null) {
				// Which catch handles this depends on RequestException's type. If it is an
				// ExceptionWithCode, EXCEPTION_USER_NOT_EXISTS is kept; otherwise the generic
				// catch turns it into a bare InteractionException.
				throw new RequestException(ErrorCode.EXCEPTION_USER_NOT_EXISTS);
			}
			response.addAttribute("user", user);
			return response;
		} catch (ExceptionWithCode e) {
			throw new InteractionException(e);
		} catch (Throwable e) {
			throw new InteractionException();
		}
	}

}
