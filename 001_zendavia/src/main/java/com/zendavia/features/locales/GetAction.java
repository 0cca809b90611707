/*
 * Looks up one locale by the id request attribute and returns it under the locale key. A missing
 * locale is reported with EXCEPTION_RECORD_NOT_EXISTS, and every failure is rethrown as an
 * InteractionException.
 */
package com.zendavia.features.locales;

import com.zendavia.exceptions.ErrorCode;
import com.zendavia.exceptions.ExceptionWithCode;
import com.zendavia.features.AbstractFeatureAspect;
import com.zendavia.features.IFeatureInteractor;
import com.zendavia.features.InteractionException;
import com.zendavia.features.InteractionResult;
import com.zendavia.features.annotations.FeatureAspect;
import com.zendavia.io.request.RequestProcessingException;
import com.zendavia.persistence.entities.Locale;
import com.zendavia.persistence.managers.ManagersFactory;

/**
 * Action object that returns the locale. The only parameter is the identifier.
 * 
 */
@FeatureAspect(name = "get", feature = "locales")
public class GetAction extends AbstractFeatureAspect {

	@Override
	public InteractionResult interact(IFeatureInteractor interactor)
			throws InteractionException {
		try {
			InteractionResult response = new InteractionResult();
			// The attribute read here is id, not locale_id, so requests must use that key.
			Locale locale = ManagersFactory.getDefault()
					.getForEntity(Locale.class)
					.find(getIntegerAttribute("id"));
			if (locale == null) {
				throw new RequestProcessingException(
						ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
			}
			response.addAttribute("locale", locale);
			return response;
		} catch (ExceptionWithCode e) {
			// Coded exceptions are wrapped with their code intact; anything else becomes a bare
			// InteractionException.
			throw new InteractionException(e);
		} catch (Throwable e) {
			throw new InteractionException();
		}
	}

}
