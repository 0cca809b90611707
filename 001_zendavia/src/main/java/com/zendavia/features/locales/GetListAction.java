/*
 * Returns all locales at once under locales, with their number under count. There is no paging and
 * no required input.
 */
package com.zendavia.features.locales;

import com.zendavia.features.AbstractFeatureAspect;
import com.zendavia.features.IFeatureInteractor;
import com.zendavia.features.InteractionException;
import com.zendavia.features.InteractionResult;
import com.zendavia.features.annotations.FeatureAspect;
import com.zendavia.persistence.entities.Locale;
import com.zendavia.persistence.managers.ManagersFactory;

import java.util.List;

/**
 * Action that returns the list of locales.
 * 
 */
@FeatureAspect(feature = "locales", name = "get_list")
public class GetListAction extends AbstractFeatureAspect {

	@Override
	public InteractionResult interact(IFeatureInteractor interactor)
			throws InteractionException {
		try {
			InteractionResult response = new InteractionResult();
			List<Locale> locales = ManagersFactory.getDefault()
					.getForEntity(Locale.class).findAll();
			response.addAttribute("locales", locales);
			response.addAttribute("count", locales.size());
			return response;
		} catch (Throwable e) {
			// Any failure during the lookup collapses into a plain InteractionException with no
			// code.
			throw new InteractionException();
		}
	}

}
