/*
 * Returns every user at once, without paging, under users, with their number under count. The
 * requester is not consulted.
 */
package com.zendavia.features.users;

import com.zendavia.features.AbstractFeatureAspect;
import com.zendavia.features.InteractionException;
import com.zendavia.features.InteractionResult;
import com.zendavia.features.annotations.FeatureAspect;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.managers.ManagersFactory;

import java.util.List;

/**
 * Action that returns the list of users.
 * 
 * 
 */
@FeatureAspect(name = "get_list", feature = "users")
public class GetListAction extends AbstractFeatureAspect<IRequester>{

	@Override
	public InteractionResult interact(IRequester interactor)
			throws InteractionException {
		try {
			InteractionResult response = new InteractionResult();
			List<User> users = ManagersFactory
					.getDefault().getForEntity(User.class).findAll();
			response.addAttribute("users", users);
			// Since there is no paging, count is the total number of users.
			response.addAttribute("count", users.size());
			return response;
		} catch (Throwable e) {
			// Lookup failures are reported without an error code.
			throw new InteractionException();
		}
	}

}
