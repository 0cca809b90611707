/*
 * Answers the "info" call "get-errors" by putting whatever ErrorCodes.getMessages returns into the
 * response under "errors", so clients can read the messages behind error codes.
 */
package com.zendavia.api.interfaces;

import com.zendavia.api.AbstractController;
import com.zendavia.api.annotations.InvokationController;
import com.zendavia.api.annotations.InvokeHandler;
import com.zendavia.api.annotations.Parameter;
import com.zendavia.api.annotations.ResponseDefinition;
import com.zendavia.exceptions.ErrorCodes;
import com.zendavia.io.protocols.vanilla.request.InterfaceInvocation;
import com.zendavia.io.response.IResponse;
import com.zendavia.persistence.entities.requesters.IRequester;

import java.util.Map;

/**
 * Infos interface
 * 
 *
 */
@InvokationController(name = "info")
public class InfosInterface extends AbstractController {
	/**
	 * 
	 * Returns error codes messages
	 * 
	 * @param requester
	 * @param request
	 * @param response
	 */
	@InvokeHandler(name = "get-errors")
	@ResponseDefinition(
			params = @Parameter(name = "errors", type = Map.class)
	)
	public void getErrorsAction(IRequester requester, InterfaceInvocation request, IResponse response) {
		// The handler reads nothing from the request or the requester and declares no checked
		// exceptions.
		response.addParam("errors", ErrorCodes.getMessages());
	}
}
