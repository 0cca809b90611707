/*
 * Fetches one group by the group_id request attribute and returns it under the group key. It works
 * with an IFeatureInteractor on the raw AbstractFeatureAspect, and reports a missing group with
 * the group-specific EXCEPTION_GROUP_NOT_EXISTS code.
 */
package com.zendavia.features.groups;

import com.zendavia.exceptions.ErrorCode;
import com.zendavia.exceptions.ExceptionWithCode;
import com.zendavia.features.AbstractFeatureAspect;
import com.zendavia.features.IFeatureInteractor;
import com.zendavia.features.InteractionException;
import com.zendavia.features.InteractionResult;
import com.zendavia.features.annotations.FeatureAspect;
import com.zendavia.persistence.entities.groups.Group;
import com.zendavia.persistence.managers.ManagersFactory;

/**
 * Action object that returns the group. The only parameter is the identifier.
 * 
 */

@FeatureAspect(name = "get", feature = "groups")
public class GetAction extends AbstractFeatureAspect {

	@Override
	public InteractionResult interact(IFeatureInteractor interactor)
			throws InteractionException {
		try {
			InteractionResult response = new InteractionResult();
			Group group = ManagersFactory
					.getDefault()
					.getForEntity(Group.class)
					.find(getIntegerAttribute("group_id"));
			// A null result means no group has this id. Throwing ExceptionWithCode directly lets
			// the first catch forward it with its code intact.
			if (group == null) {
				throw new ExceptionWithCode(
						ErrorCode.EXCEPTION_GROUP_NOT_EXISTS);
			}
			response.addAttribute("group", group);
			return response;
		} catch (ExceptionWithCode e) {
			throw new InteractionException(e);
		} catch (Throwable e) {
			// Every other failure loses its detail and becomes a plain InteractionException.
			throw new InteractionException();
		}
	}

}
