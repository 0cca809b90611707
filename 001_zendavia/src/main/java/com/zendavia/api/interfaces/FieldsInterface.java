/*
 * Handles the "fields" calls over Field records: fetch one by id, list ids either for all fields
 * or for one group, create or update a field from a "field" map, and remove one. Records are
 * reached through the ManagersFactory default instance, with FieldManager supplying group-scoped
 * ids. A referenced Field, FieldType or Group that does not exist fails the call with
 * EXCEPTION_RECORD_NOT_EXISTS.
 */
package com.zendavia.api.interfaces;

import static com.zendavia.exceptions.ErrorCode.EXCEPTION_RECORD_ALREADY_EXISTS;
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
import com.zendavia.persistence.entities.fields.FieldType;
import com.zendavia.persistence.entities.groups.Field;
import com.zendavia.persistence.entities.groups.Group;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.managers.FieldManager;
import com.zendavia.persistence.managers.ManagersFactory;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;

/**
 * 
 * Fields Interface
 * 
 */
@InvokationController(name = "fields")
public class FieldsInterface extends AbstractController {

	private static final Logger log = Logger.getLogger(FieldsInterface.class);
	
	/**
	 * 
	 * Retrieves field info 
	 * 
	 * @param requester
	 * @param invoke
	 * @param response
	 * @throws Throwable
	 */
	@InvokeHandler(name = "get")
	@ParametersList(
			params = {
				@Parameter(name = "field_id", type = Integer.class, optionality = false)
			}
	)
	@ResponseDefinition(
		params = {
			@Parameter(name = "field", type = Field.class)	
		},
		errors = {
			@ResponseError(code = EXCEPTION_RECORD_NOT_EXISTS)		
		}
	)
	public void getAction(
			IRequester requester, 
			InterfaceInvocation invoke, 
			IResponse response) throws Throwable {
		// The param goes through String.valueOf and then parseInt, so both the number 12 and the
		// string "12" resolve to id 12. Anything non-numeric raises NumberFormatException at this
		// point.
		Field field = ManagersFactory.getDefault()
				.getForEntity(Field.class)
				.find(Integer.parseInt(String.valueOf(invoke.getParam("field_id"))));
		if (null == field) throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
		response.addParam("field", field);
	}
	
	/**
	 * 
	 * Returns field ids, limited to the given group when one is specified
	 * 
	 * @param requester
	 * @param invoke
	 * @param response
	 * @throws Throwable
	 */
	@InvokeHandler(name = "get_list")
	@ResponseDefinition(
		params = {
			@Parameter(
					optionality = false,
					name = "fields",
					type = List.class
			),
			@Parameter(
					optionality = false,
					name = "count",
					type = Integer.class
			)
		}		
	)
	public void getListAction(IRequester requester, InterfaceInvocation invoke, IResponse response) throws Throwable {
		List<Integer> fields;
		// A missing group_id and a group_id of 0 both select the unscoped branch, which asks the
		// manager for ids with the argument 30. Any other value must name an existing group.
		if (null == invoke.getInteger("group_id") || 0 == invoke.getInteger("group_id")) {
			fields = ManagersFactory.getDefault()
					.getForEntity(Field.class)
					.getIds(30);
		} else {
			Group group = ManagersFactory.getDefault()
					.getForEntity(Group.class)
					.find(invoke.getInteger("group_id"));
			if (null == group) throw new RequestProcessingException(EXCEPTION_RECORD_NOT_EXISTS);
			// Group-scoped ids come from FieldManager.getIdsBy, and "count" is always the size of
			// whichever list was chosen.
			fields = ManagersFactory.getDefault().getManager(FieldManager.class)
					.getIdsBy(group);
		}	
		response.addParam("fields", fields);		
		response.addParam("count", fields.size());
	}
	
	/**
	 * 
	 * Save new or updates existing field 
	 * 
	 * @param requester
	 * @param invoke
	 * @param response
	 * @throws Throwable
	 */
	@InvokeHandler(name = "save")
	@ResponseDefinition(
		params = {
			@Parameter(name = "field_id", optionality = false, type = Integer.class)	
		},
		errors = {
			@ResponseError(code = ErrorCode.EXCEPTION_REQUEST_PROCESSING_ERROR),
			@ResponseError(code = EXCEPTION_RECORD_ALREADY_EXISTS),
			@ResponseError(code = EXCEPTION_RECORD_NOT_EXISTS)
		}	
	)
	public void saveAction(IRequester requester, InterfaceInvocation invoke, IResponse response) throws Throwable {
		// The whole payload lives under the "field" key. Without that key nothing is read and a
		// generic processing error is returned.
		if (!invoke.hasParam("field")) throw new RequestProcessingException(ErrorCode.EXCEPTION_REQUEST_PROCESSING_ERROR);
		Map<String, Object> field = invoke.getMap("field");
		Field record;
		// With an "id", the existing record is updated and must exist. Without one, the name must
		// be unused, as checked by findOneBy("name"), so a second create with the same name fails
		// with EXCEPTION_RECORD_ALREADY_EXISTS.
		if (field.containsKey("id")) {
			record = ManagersFactory.getDefault()
					.getForEntity(Field.class)
					.find(Integer.parseInt(field.get("id").toString()));
			if (null == record) throw new RequestProcessingException(EXCEPTION_RECORD_NOT_EXISTS);
		} else {
			record = ManagersFactory.getDefault()
				.getForEntity(Field.class)
				.findOneBy("name", field.get("name").toString());
			if (null != record) throw new RequestProcessingException(EXCEPTION_RECORD_ALREADY_EXISTS);			
			record = new Field();		
		}
		// The "type" entry is parsed as an integer id and must name an existing FieldType before
		// any property of the record is changed.
		FieldType type = ManagersFactory.getDefault()
				.getForEntity(FieldType.class)
				.find(Integer.parseInt(field.get("type").toString()));
		if (null == type) throw new RequestProcessingException(EXCEPTION_RECORD_NOT_EXISTS);
		record.setName(field.get("name").toString());
		record.setType(type);
		record.setKey(field.get("key").toString());
		// Objects.toString with a null default stores an absent description as null rather than as
		// the text "null".
		record.setDescription(Objects.toString(field.get("description"), null));
		// The record is saved through its DAO, and its id is read afterwards, so the response
		// reports the id it has after saving.
		record.getDAO().save(record);
		response.addParam("field_id", record.getId());
	} 

	/**
	 * 
	 * Removes specified field 
	 * 
	 * @param requester
	 * @param invoke
	 * @param response
	 * @throws Throwable
	 */
	@InvokeHandler(name = "remove")
	@ParametersList(
		params = {
			@Parameter(name = "field_id", optionality = false, type = Integer.class)
		}	
	)
	@ResponseDefinition(
		errors = {
			@ResponseError(code = EXCEPTION_RECORD_NOT_EXISTS)
		}	
	)
	public void removeAction(IRequester requester, InterfaceInvocation invoke, IResponse response) throws Throwable {
		Field f = ManagersFactory.getDefault()
			.getForEntity(Field.class)
			.find((Integer) invoke.getParam("field_id"));
		if (null == f) throw new RequestProcessingException(EXCEPTION_RECORD_NOT_EXISTS);
		f.remove();
	}
}
