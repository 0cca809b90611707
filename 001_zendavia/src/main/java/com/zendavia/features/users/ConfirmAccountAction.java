/*
 * Confirms an account by marking a user as registered. It first checks that the user_id attribute
 * names an existing user. It then finds the confirmation ticket whose confirmationToken equals the
 * token attribute, and rejects the request if the ticket's user is already registered. The status
 * is changed and saved on the ticket's user, and null is returned on success.
 */
package com.zendavia.features.users;

import com.zendavia.exceptions.ErrorCode;
import com.zendavia.exceptions.ExceptionWithCode;
import com.zendavia.features.AbstractFeatureAspect;
import com.zendavia.features.InteractionException;
import com.zendavia.features.InteractionResult;
import com.zendavia.features.annotations.FeatureAspect;
import com.zendavia.io.request.RequestProcessingException;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.entities.users.ConfirmationTicket;
import com.zendavia.persistence.entities.users.Status;
import com.zendavia.persistence.managers.ManagersFactory;

@FeatureAspect(name = "confirm_account", feature = "users")
public class ConfirmAccountAction extends AbstractFeatureAspect<IRequester>{

	@Override
	public InteractionResult interact(IRequester requester)
			throws InteractionException {
		try {
			User user = ManagersFactory
					.getDefault()
					.getForEntity(User.class)
					.find(getIntegerAttribute("user_id"));
			if (null == user) {
				throw new RequestProcessingException(
						ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
			}
			ConfirmationTicket ticket = ManagersFactory
					.getDefault()
					.getForEntity(ConfirmationTicket.class)
					.findOneBy("confirmationToken",
							getStringAttribute("token"));
			// An unknown token yields EXCEPTION_INVALID_RECORD rather than a not-found code.
			if (ticket == null) {
				throw new RequestProcessingException(
						ErrorCode.EXCEPTION_INVALID_RECORD);
			}
			// Repeating a confirmation with the same token lands here and fails with
			// EXCEPTION_RECORD_ALREADY_EXISTS instead of saving again.
			if (ticket.getUser().getStatus().equals(Status.REGISTRED)) {
				throw new RequestProcessingException(
						ErrorCode.EXCEPTION_RECORD_ALREADY_EXISTS);
			}
            // Only the user's status changes; the ticket itself is neither removed nor modified
            // here.
            ticket.getUser().setStatus(Status.REGISTRED);
            ticket.getUser().save();
            return null;
		} catch (ExceptionWithCode e) {
			throw new InteractionException(e);
		} catch (Throwable e) {
			throw new InteractionException();
		}
	}
	
	
	
}
