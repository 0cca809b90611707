/*
 * Handles the "field_types" calls: read one field type by id, create or update one, remove one,
 * and list all of them. Each handler reaches FieldType records through the default ManagersFactory
 * manager. A lookup that finds nothing becomes EXCEPTION_RECORD_NOT_EXISTS, and results are
 * written into the response as named params.
 */
package com.zendavia.api.interfaces;

import static com.zendavia.exceptions.ErrorCode.EXCEPTION_RECORD_NOT_EXISTS;

import com.zendavia.api.AbstractController;
import com.zendavia.api.annotations.InvokationController;
import com.zendavia.api.annotations.InvokeHandler;
import com.zendavia.api.annotations.Parameter;
import com.zendavia.api.annotations.ParametersList;
import com.zendavia.api.annotations.ResponseDefinition;
import com.zendavia.api.annotations.ResponseError;
import com.zendavia.exceptions.ErrorCode;
import com.zendavia.io.protocols.vanilla.request.InterfaceInvocation;
import com.zendavia.io.request.RequestProcessingException;
import com.zendavia.io.response.IResponse;
import com.zendavia.persistence.entities.Resource;
import com.zendavia.persistence.entities.fields.FieldType;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.managers.ManagersFactory;

import java.util.List;

/**
 * 
 * FieldTypesInterface
 * 
 */
@InvokationController(name = "field_types")
public class FieldTypesInterface extends AbstractController {

	/**
	 * 
	 * Returns requested field type
	 * 
	 */
	@InvokeHandler(name = "get")
	@ParametersList(
			params = {
				@Parameter(name = "field_type_id", type = Integer.class, optionality = false)
			}
	)
	@ResponseDefinition(
		params = {
			@Parameter(name = "field_type", type = FieldType.class, optionality = false)	
		},
		errors = {
			@ResponseError(code = EXCEPTION_RECORD_NOT_EXISTS)	
		}
	)
	public void getAction(
			IRequester requester, 
			InterfaceInvocation invoke, 
			IResponse response) throws Throwable {
		FieldType type = ManagersFactory.getDefault().getForEntity(FieldType.class)
				.find(invoke.getInteger("field_type_id"));
		// A find that yields null is reported as a record-not-exists error rather than as an empty
		// response.
		if (null == type) {
			throw new RequestProcessingException(EXCEPTION_RECORD_NOT_EXISTS);
		}
		response.addParam("field_type", type);
	}
	
	/**
	 * 
	 * Saves field type
	 * 
	 */
	@InvokeHandler(name = "save")
	@ParametersList(
			root = "field_type",
			params = {
				@Parameter(name = "key", type = Integer.class, optionality = false),
				@Parameter(name = "parent", type = Integer.class, optionality = true)	
			}
	)
	public void saveAction(
			Resource requester,	
			InterfaceInvocation invoke,
			IResponse response) throws Throwable {
		FieldType type;
		// The "id" param decides between update and create. When it is present and non-null, that
		// record is loaded and must exist. Otherwise a new FieldType is built, so a payload with
		// "id" set to null also creates a new type.
		if (invoke.hasParam("id") && null != invoke.getInteger("id")) {
			type = ManagersFactory.getDefault().getForEntity(FieldType.class)
				.find(invoke.getInteger("id"));
			if (null == type) throw new RequestProcessingException(EXCEPTION_RECORD_NOT_EXISTS);
		} else {
			type = new FieldType();
		}
		type.setKey(invoke.getString("key"));

		try {
			Integer parent = invoke.getInteger("parent");
			if (null != parent) {
				// A parent equal to the type's own id is skipped, so a type is never made its own
				// parent. An absent or null parent leaves any current parent unchanged.
				if (!parent.equals(type.getId())) {
					FieldType pType = ManagersFactory.getDefault()
							.getForEntity(FieldType.class)
							.find(parent);
					if (null == pType) throw new RequestProcessingException(EXCEPTION_RECORD_NOT_EXISTS);
					type.setParent(pType);
				}
			}
		} catch (NumberFormatException e) {
			throw new RequestProcessingException(ErrorCode.EXCEPTION_INVALID_RECORD);
		}

		type.save();
		// The id is read only after save(), so the response carries the id the type has once it is
		// stored.
		response.addParam("field_type_id", type.getId());		
	}
	
	/**
	 * 
	 * Removes field type
	 * 
	 * @param requester
	 * @param invoke
	 * @param response
	 * @throws Throwable
	 */
	@InvokeHandler(name = "remove")
	public void removeAction(IRequester requester, InterfaceInvocation invoke,
			IResponse response) throws Throwable {
		FieldType type = ManagersFactory.getDefault().getForEntity(FieldType.class)
				.find(invoke.getInteger("field_type_id"));
		// Removal needs an existing record; an unknown field_type_id fails before remove() is
		// called.
		if (null == type) throw new RequestProcessingException(EXCEPTION_RECORD_NOT_EXISTS);
		type.remove();
	}
	
	/**
	 * 
	 * Returns list of field type
	 * 
	 * @param requester
	 * @param invoke
	 * @param response
	 * @throws Throwable
	 */
	@InvokeHandler(name = "get_list")
	public void getListAction(Resource requester, InterfaceInvocation invoke, IResponse response) throws Throwable {
		List<FieldType> types = ManagersFactory.getDefault().getForEntity(FieldType.class).findAll();
		// "count" is the size of the full list returned by findAll; no paging or filtering is
		// applied.
		response.addParam("count", types.size());
		response.addParam("field_types", types);
	}
}
