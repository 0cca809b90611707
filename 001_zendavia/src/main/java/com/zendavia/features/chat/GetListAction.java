/*
 * Lists chats under one of three filters, chosen by which attribute is present: user_id selects
 * chats owned by that user, otherwise group_id selects chats in that group, otherwise all chats
 * are returned. The response holds the list under "chats" and its size under "count".
 */
package com.zendavia.features.chat;

import com.zendavia.exceptions.ErrorCode;
import com.zendavia.exceptions.ExceptionWithCode;
import com.zendavia.features.AbstractFeatureAspect;
import com.zendavia.features.InteractionException;
import com.zendavia.features.InteractionResult;
import com.zendavia.features.annotations.FeatureAspect;
import com.zendavia.io.request.RequestProcessingException;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.entities.users.chat.Chat;
import com.zendavia.persistence.managers.Manager;
import com.zendavia.persistence.managers.ManagersFactory;

import java.util.List;

/**
 * Get list of chats action.
 * 
 *
 */
@FeatureAspect(name="get_list", feature="chats")
public class GetListAction extends AbstractFeatureAspect<IRequester> {

	/**
	 * {@inheritDoc}
	 */
	public InteractionResult interact(IRequester requester) throws InteractionException {
		try {
			InteractionResult response = new InteractionResult();
			Manager chatManager = ManagersFactory.getDefault().getForEntity(Chat.class);
			List<Chat> chats;
			// if user id is set, find chats where he is owner
			if(hasAttribute("user_id")) {
				// The user is loaded first, so an unknown id fails with
				// EXCEPTION_RECORD_NOT_EXISTS instead of giving an empty list.
				User user = ManagersFactory.getDefault().getForEntity(User.class)
						.find(getIntegerAttribute("user_id"));
				if(user == null){
					throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
				}
				// Filters use the manager's dotted property paths; user_id wins when both user_id
				// and group_id are sent.
				chats = chatManager.findBy("owner.id", user.getId());
			} else if(hasAttribute("group_id")) {
				// Unlike user_id, the group is not loaded first, so an unknown group id raises no
				// not-found error here.
				chats = chatManager.findBy("groups.id", getIntegerAttribute("group_id"));
			} else {
				chats = chatManager.findAll();
			}
			response.addAttribute("chats", chats);
			response.addAttribute("count", chats.size());
			return response;
		} catch(ExceptionWithCode e) {
			// Coded exceptions keep their code; any other throwable becomes a bare
			// InteractionException.
			throw new InteractionException(e);
		} catch(Throwable e) {
			throw new InteractionException();
		}
	}
}
