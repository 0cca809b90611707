/*
 * Looks up a single chat group by the request's chat_group_id attribute and returns it under the
 * chat_group key. A missing group is turned into a not-found error, and every failure leaves the
 * method as an InteractionException.
 */
package com.zendavia.features.chat.groups;

import com.zendavia.exceptions.ErrorCode;
import com.zendavia.exceptions.ExceptionWithCode;
import com.zendavia.features.AbstractFeatureAspect;
import com.zendavia.features.InteractionException;
import com.zendavia.features.InteractionResult;
import com.zendavia.features.annotations.FeatureAspect;
import com.zendavia.io.request.RequestProcessingException;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.entities.users.chat.ChatGroup;
import com.zendavia.persistence.managers.ManagersFactory;

/**
 * Action object that returns the group. The only parameter is the identifier.
 * 
 */

@FeatureAspect(name = "get", feature = "chat_groups")
public class GetAction extends AbstractFeatureAspect<IRequester>{

	@Override
	public InteractionResult interact(IRequester requester)
			throws InteractionException {
		try {
			InteractionResult response = new InteractionResult();
			// A null result from find means no chat group has this id, which the check below turns
			// into EXCEPTION_RECORD_NOT_EXISTS.
			ChatGroup group = ManagersFactory
					.getDefault()
					.getForEntity(ChatGroup.class)
					.find(getIntegerAttribute("chat_group_id"));
			if (group == null) {
				throw new RequestProcessingException(
						ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
			}
			response.addAttribute("chat_group", group);
			return response;
		} catch (ExceptionWithCode e) {
			// Coded errors keep their code by being wrapped. Any other Throwable, including a
			// runtime failure during the lookup, becomes a bare InteractionException with no
			// cause.
			throw new InteractionException(e);
		} catch (Throwable e) {
			throw new InteractionException();
		}
	}

}
