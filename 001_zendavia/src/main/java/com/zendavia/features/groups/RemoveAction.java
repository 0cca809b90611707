/*
 * Deletes the group named by group_id after checking that it exists, and returns null rather than
 * an InteractionResult on success.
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
import com.zendavia.persistence.managers.GroupManager;

/**
 * Removes the group.
 * 
 */

@FeatureAspect(name = "remove", feature = "groups")
public class RemoveAction extends AbstractFeatureAspect {

	@Override
	public InteractionResult interact(IFeatureInteractor interactor)
			throws InteractionException {
		try {
			Group group = GroupManager.getInstance().find(
					getIntegerAttribute("group_id"));
			// Removing a missing group is reported as EXCEPTION_GROUP_NOT_EXISTS instead of
			// silently succeeding.
			if (group == null) {
				throw new ExceptionWithCode(
						ErrorCode.EXCEPTION_GROUP_NOT_EXISTS);
			}
			group.remove();
		} catch (ExceptionWithCode e) {
			throw new InteractionException(e);
		} catch (Throwable e) {
			throw new InteractionException();
		}
		// This is reached only after remove() has completed. Callers receive null, not an empty
		// result, so they must not dereference the return value.
		return null;
	}

}
