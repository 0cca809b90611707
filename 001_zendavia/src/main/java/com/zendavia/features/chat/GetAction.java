/*
 * Looks up one chat by the integer chat_id attribute and returns the entity under the "chat"
 * attribute; an unknown id fails with EXCEPTION_RECORD_NOT_EXISTS.
 */
package com.zendavia.features.chat;

import com.zendavia.exceptions.ErrorCode;
import com.zendavia.exceptions.ExceptionWithCode;
import com.zendavia.features.AbstractFeatureAspect;
import com.zendavia.features.InteractionException;
import com.zendavia.features.InteractionResult;
import com.zendavia.features.annotations.FeatureAspect;
import com.zendavia.io.request.RequestProcessingException;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.entities.users.chat.Chat;
import com.zendavia.persistence.managers.ManagersFactory;

/**
 * Get chat.
 * 
 *
 */
@FeatureAspect(name="get", feature="chats")
public class GetAction extends AbstractFeatureAspect<IRequester> {

	/**
	 * {@inheritDoc}
	 */
	public InteractionResult interact(IRequester requester) throws InteractionException {
		try {
			InteractionResult response = new InteractionResult();
			// The requester is not used; the lookup depends only on chat_id.
			Chat chat = ManagersFactory.getDefault().getForEntity(Chat.class).find(getIntegerAttribute("chat_id"));
			if(chat == null) {
				throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
			}
			// The entity itself is added, not a chosen subset of its fields.
			response.addAttribute("chat", chat);
			return response;
		} catch(ExceptionWithCode e) {
			// Exceptions that carry a code, such as the not-found case, are wrapped with it; any
			// other throwable becomes a bare InteractionException.
			throw new InteractionException(e);
		} catch(Throwable e) {
			throw new InteractionException();
		}
	}
}
