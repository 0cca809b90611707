/*
 * Returns every chat group at once, without paging, under chat_groups, together with how many
 * there are under count.
 */
package com.zendavia.features.chat.groups;

import com.zendavia.features.AbstractFeatureAspect;
import com.zendavia.features.InteractionException;
import com.zendavia.features.InteractionResult;
import com.zendavia.features.annotations.FeatureAspect;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.entities.users.chat.ChatGroup;
import com.zendavia.persistence.managers.ManagersFactory;

import java.util.List;

/**
 * Action that returns the list of groups.
 * 
 */

@FeatureAspect(name = "get_list", feature = "chat_groups")
public class GetListAction extends AbstractFeatureAspect<IRequester>{

	@Override
	public InteractionResult interact(IRequester requester)
			throws InteractionException {
		try {
			InteractionResult response = new InteractionResult();
			List<ChatGroup> groups = ManagersFactory
					.getDefault().getForEntity(ChatGroup.class).findAll();
			response.addAttribute("chat_groups", groups);
			// Because findAll applies no paging, this size is the total number of chat groups.
			response.addAttribute("count", groups.size());
			return response;
		} catch (Throwable e) {
			// Any failure in the lookup is reported as a bare InteractionException with no error
			// code or cause.
			throw new InteractionException();
		}
	}

}
