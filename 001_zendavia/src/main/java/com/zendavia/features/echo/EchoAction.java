/*
 * Echoes the request back: the value of the request attribute named request is returned unchanged
 * under the response key. There is no validation and no exception handling of its own.
 */
package com.zendavia.features.echo;

import com.zendavia.features.AbstractFeatureAspect;
import com.zendavia.features.InteractionException;
import com.zendavia.features.InteractionResult;
import com.zendavia.features.annotations.FeatureAspect;
import com.zendavia.persistence.entities.requesters.IRequester;

@FeatureAspect(name = "echo", feature = "echoes")
public class EchoAction extends AbstractFeatureAspect<IRequester>{

	@Override
	public InteractionResult interact(IRequester interactor)
			throws InteractionException {
		InteractionResult response = new InteractionResult();
		response.addAttribute("response", this.getAttribute("request"));
		return response;
	}

}
