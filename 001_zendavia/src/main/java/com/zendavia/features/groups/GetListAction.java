/*
 * Returns one page of group ids rather than full groups, along with the size of that page and the
 * total number of pages. page defaults to 0 and count to 10 when the request omits them. Both are
 * passed to GroupManager.getIds, and count also drives the page total.
 */
package com.zendavia.features.groups;

import com.zendavia.features.AbstractFeatureAspect;
import com.zendavia.features.IFeatureInteractor;
import com.zendavia.features.InteractionException;
import com.zendavia.features.InteractionResult;
import com.zendavia.features.annotations.FeatureAspect;
import com.zendavia.persistence.managers.GroupManager;

import java.util.List;

/**
 * Action that returns the list of groups.
 * 
 */

@FeatureAspect(name = "get_list", feature = "groups")
public class GetListAction extends AbstractFeatureAspect {

	@Override
	public InteractionResult interact(IFeatureInteractor interactor)
			throws InteractionException {
		try {
			InteractionResult response = new InteractionResult();
			int page = 0, count = 10;
			if (hasAttribute("page")) {
				page = getIntegerAttribute("page");
			}
			if (hasAttribute("count")) {
				count = getIntegerAttribute("count");
			}
			List<Integer> ids = GroupManager.getInstance().getIds(page, count);
			response.addAttribute("groups", ids);
			// size is the number of ids on this page, which can be fewer than count on the last
			// page.
			response.addAttribute("size", ids.size());

			// This is ceiling division of the total group count by the page size. For example, 25
			// groups at count 10 give (25 + 9) / 10 = 3 pages, and 0 groups give 0. A count of 0
			// or below yields 0 instead of dividing by zero.
			response.addAttribute("pages", count > 0 ? (GroupManager.getInstance()
					.getCount() + count - 1) / count : 0);
			return response;
		} catch (Throwable e) {
			throw new InteractionException();
		}
	}

}
