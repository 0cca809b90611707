/*
 * Serves the "group_forms" calls: saving a form for a group together with its set of fields,
 * removing, listing and fetching forms, storing submitted form values as properties of a user's
 * profile, and rendering a user's profile through a form chosen by key. A FormField links a Form
 * to a GroupField, which ties a Field to a group. Save and process resolve field ids to
 * GroupFields the same way: they prefer one in the form's group and fall back to any GroupField
 * for that field.
 */
package com.zendavia.api.interfaces;

import static com.zendavia.exceptions.ErrorCode.EXCEPTION_INVALID_RECORD;
import static com.zendavia.exceptions.ErrorCode.EXCEPTION_RECORD_ALREADY_EXISTS;
import static com.zendavia.exceptions.ErrorCode.EXCEPTION_RECORD_NOT_EXISTS;
import static com.zendavia.exceptions.ErrorCode.EXCEPTION_WRONG_REQUEST_BODY;

import com.zendavia.api.AbstractController;
import com.zendavia.api.annotations.InvokationController;
import com.zendavia.api.annotations.InvokeHandler;
import com.zendavia.api.annotations.Parameter;
import com.zendavia.api.annotations.ParametersList;
import com.zendavia.api.annotations.ResponseDefinition;
import com.zendavia.api.annotations.ResponseError;
import com.zendavia.exceptions.ErrorCode;
import com.zendavia.exceptions.ExceptionWithCode;
import com.zendavia.io.protocols.vanilla.request.InterfaceInvocation;
import com.zendavia.io.request.RequestProcessingException;
import com.zendavia.io.response.IResponse;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.groups.Form;
import com.zendavia.persistence.entities.groups.Group;
import com.zendavia.persistence.entities.groups.GroupField;
import com.zendavia.persistence.entities.groups.forms.FormField;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.entities.users.Profile;
import com.zendavia.persistence.entities.users.Property;
import com.zendavia.persistence.managers.FormFieldManager;
import com.zendavia.persistence.managers.FormManager;
import com.zendavia.persistence.managers.Manager;
import com.zendavia.persistence.managers.ManagersFactory;
import com.zendavia.render.RenderersFactory;
import com.zendavia.render.json.renderers.ProfileRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;

/**
 * 
 * GroupFormsInterface
 * 
 */
@InvokationController(name = "group_forms")
public class GroupFormsInterface extends AbstractController {

	private static final Logger log = Logger.getLogger(GroupFormsInterface.class);
	
	/**
	 * 
	 * Saves group form
	 * 
	 * @param requester
	 * @param request
	 * @param response
	 * @throws Throwable
	 */
	@InvokeHandler(name = "save")
	@ParametersList(
			root = "group_form",
			params = {
				@Parameter(name = "name", type = String.class, optionality = false),
				@Parameter(name = "key", type = String.class, optionality = false),
				@Parameter(name = "group", type = Integer.class, optionality = false),
				@Parameter(name = "parent", type = Integer.class, optionality = true),
				@Parameter(name = "fields", type = Iterable.class, optionality = true),
				@Parameter(name = "description", type = Integer.class, optionality = true)
			}
	)
	@ResponseDefinition(
		errors = {
			@ResponseError(code = EXCEPTION_RECORD_NOT_EXISTS),
			@ResponseError(code = ErrorCode.EXCEPTION_INVALID_RECORD),
			@ResponseError(code = ErrorCode.EXCEPTION_RECORD_ALREADY_EXISTS)
		},
		params = {
			@Parameter(name = "group_form_id", type = Integer.class)
		}
	)
	public void saveAction(IRequester requester, InterfaceInvocation request, IResponse response) throws Throwable {
		FormManager formsManager = ManagersFactory.getDefault().getManager(FormManager.class);
		Manager groupsManager = ManagersFactory.getDefault().getForEntity(Group.class);
		Map<String, Object> data = request.getMap("group_form");
		Group group = null;
		// "group" is mandatory, and a payload without it is rejected as a wrong request body. Its
		// value is cast to Integer, so it must arrive as an integer rather than as a string.
		if (data.containsKey("group")) {
			group = groupsManager.find((Integer) data.get("group"));
		} else {
			throw new RequestProcessingException(EXCEPTION_WRONG_REQUEST_BODY);
		}
		if (null == group) throw new RequestProcessingException(EXCEPTION_RECORD_NOT_EXISTS);
		Form form;
		// Without an "id", a new form is created, and its name must not already be used by a form
		// of the same group. With an "id", the existing form is loaded and must exist.
		if (null == data.get("id")) {
			Form f = formsManager.forGroupByName(group, String.valueOf(data.get("name")));
			if (null != f) throw new RequestProcessingException(EXCEPTION_RECORD_ALREADY_EXISTS);
			form = new Form();
		} else {
			form = formsManager.find(Integer.parseInt(String.valueOf(data.get("id"))));
			if (null == form) throw new RequestProcessingException(EXCEPTION_RECORD_NOT_EXISTS);
		}
		form.setGroup(group);
		form.setName(String.valueOf(data.get("name")));
		form.setKey(String.valueOf(data.get("key")));
		// A missing description is stored as null. Name and key go through String.valueOf, which
		// yields "null" for a missing entry.
		form.setDescription(Objects.toString(data.get("description"), null));
		// The field list is reconciled only when "fields" is present. Leaving it out keeps the
		// current fields, while an empty list drops every existing field.
		if (data.containsKey("fields")) {			
			List<Integer> fields = new ArrayList<Integer>();
			// Entries are parsed through String.valueOf, so 7 and "7" both become 7. A non-numeric
			// entry raises NumberFormatException before the form's field set is touched.
			for(Object field: (List<?>) data.get("fields")) {
				fields.add(Integer.parseInt(String.valueOf(field)));
			}
			List<FormField> dropped = new ArrayList<FormField>();
			// Existing form fields whose underlying Field id is absent from the request are
			// collected for removal. For example, a form holding fields 3 and 4 with a request of
			// [4, 7] marks field 3 as dropped.
			for(FormField field: form.getFields()) {
				boolean found = false;
				for (Integer fId: fields) {
					if (field.getField().getField().getId().equals(fId)) {
						found = true;
						break;
					}
				}
				if (!found) dropped.add(field);
			}
			for(Integer fieldId: fields) {
				// The GroupField is first sought in the form's group, and if none matches, any
				// GroupField for the field is taken. A field that exists only in another group
				// therefore gives EXCEPTION_INVALID_RECORD, and a field with no GroupField at all
				// gives EXCEPTION_RECORD_NOT_EXISTS.
				GroupField f = ManagersFactory.getDefault()
						.getForEntity(GroupField.class)
						.findOneMatched(new String[] {"field.id", "group.id"}, new Object[] {fieldId, group.getId()});
				if (null == f) f = ManagersFactory.getDefault().getForEntity(GroupField.class).findOneBy("field.id", fieldId);
				if (null == f) throw new ExceptionWithCode(EXCEPTION_RECORD_NOT_EXISTS);
				if (!f.getGroup().getId().equals(form.getGroup().getId())) {
					throw new ExceptionWithCode(EXCEPTION_INVALID_RECORD);
				} else {
					// FormFieldManager.getBy supplies the FormField linking this GroupField to the
					// form, and the hasField check keeps an already linked field from being added
					// a second time.
					FormField ff = ManagersFactory.getDefault().getManager(FormFieldManager.class)
							.getBy(f, form);
					if (!form.hasField(ff)) form.addField(ff);
				}
			}
			// Dropped fields are handled only after every requested id has resolved, so an unknown
			// or foreign id aborts the save before any existing field is detached. Each dropped
			// FormField is also removed as a record, not just unlinked from the form.
			for (FormField field: dropped) {
				form.removeField(field);
				field.remove();
			}
		}
		form.save();
		response.addParam("group_form_id", form.getId());
	}
	
	/**
	 * 
	 * Removes existing group form
	 * 
	 * @param requester
	 * @param request
	 * @param response
	 * @throws Throwable
	 */
	@InvokeHandler(name = "remove")
	@ResponseDefinition(
			errors = {
				@ResponseError(code = EXCEPTION_RECORD_NOT_EXISTS)
			}	
	)
	public void removeAction(
			IRequester requester, 
			InterfaceInvocation request, 
			IResponse response) throws Throwable {
		Form form = ManagersFactory.getDefault().getForEntity(Form.class)
			.find(request.getInteger("group_form_id"));
		if (null == form) throw new RequestProcessingException(EXCEPTION_RECORD_NOT_EXISTS);	
		form.remove();
	}
	
	/**
	 * 
	 * Returns all groups forms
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
							name = "group_forms", 
							type = Form.class
					)
			}
	)
	public void getListAction(IRequester requester, InterfaceInvocation invoke, IResponse response) throws Throwable {
		List<Form> forms;
		// With a group_id param only that group's forms are returned, otherwise every form.
		// "count" falls back to 0 when no list comes back.
		if (invoke.hasParam("group_id")) {
			forms = ManagersFactory.getDefault().getForEntity(Form.class)
				.findBy("group.id", invoke.getInteger("group_id"));
		} else {
			forms = ManagersFactory.getDefault().getForEntity(Form.class).findAll();
		}
		response.addParam("group_forms", forms);
		response.addParam("count", null != forms ? forms.size() : 0);
	}
	
	/**
	 * 
	 * Retrieves specified group form
	 * 
	 * @param requester
	 * @param request
	 * @param response
	 * @throws Throwable
	 */
	@InvokeHandler
	@ResponseDefinition(
			params = {
					@Parameter(name = "group_form", type = Form.class)
			},
			errors = {
					@ResponseError(code = EXCEPTION_RECORD_NOT_EXISTS)
			}
	)
	public void getAction(
			IRequester requester, 
			InterfaceInvocation request, 
			IResponse response) throws Throwable {
		Form form = ManagersFactory.getDefault().getForEntity(Form.class)
				.find(request.getInteger("group_form_id"));
		if (null == form) throw new RequestProcessingException(
				EXCEPTION_RECORD_NOT_EXISTS);	
		response.addParam("group_form", form);
	}

	/**
	 * 
	 * Processes group form with specified values and saves it as user profile data
	 * 
	 * @param requester
	 * @param request
	 * @param response
	 * @throws Throwable
	 */
	@InvokeHandler(name = "process")
	@ParametersList(
			root = "form",
			params = {
				@Parameter(name = "id", type = Integer.class),
				@Parameter(name = "sessionToken", type = String.class),
				@Parameter(name = "fields", type = Iterable.class),
			}
	)
	@ResponseDefinition(
			errors = {
					@ResponseError(
							code = EXCEPTION_WRONG_REQUEST_BODY
					),	
					@ResponseError(
							code = EXCEPTION_RECORD_NOT_EXISTS
					),
					@ResponseError(
							code = EXCEPTION_INVALID_RECORD
					)
			}
	)
	@SuppressWarnings("unchecked")
	public void processAction(
			IRequester requester, 
			InterfaceInvocation request, 
			IResponse response) throws Throwable {
		// The payload must be a "form" map that contains "fields". Each entry of that list is a
		// map holding the "id" of a Field and the "value" to store.
		if (!request.hasParam("form")) throw new RequestProcessingException(EXCEPTION_WRONG_REQUEST_BODY);
		Map<String, Object> data = request.getMap("form");
		if (!data.containsKey("fields")) throw new RequestProcessingException(EXCEPTION_WRONG_REQUEST_BODY);
		Form form = ManagersFactory.getDefault()
			.getForEntity(Form.class)
			.find((Integer) data.get("id"));
		if (null == form) throw new RequestProcessingException(EXCEPTION_RECORD_NOT_EXISTS);
		// The user comes from the top-level "user_id" param rather than from the form map. The
		// user's profile is fetched or created through getOrCreateBy before any value is stored.
		User user = ManagersFactory.getDefault()
				.getForEntity(User.class)
				.find(request.getInteger("user_id"));
		if (null == user) throw new RequestProcessingException(EXCEPTION_RECORD_NOT_EXISTS);
		Profile profile = ManagersFactory.getDefault()
				.getForEntity(Profile.class)
				.getOrCreateBy("user.id", user.getId());
		List<Map<String, Object>> fields = (List<Map<String, Object>>) data.get("fields");
		// resultIds keeps the input order: resultIds[i] holds the id of the property saved for
		// fields[i], so two submitted entries yield a two-element array.
		Integer[] resultIds = new Integer[fields.size()];
		for(int i = 0; i < fields.size(); i++) {
			Map<String, Object> field = fields.get(i);
			GroupField groupField = ManagersFactory.getDefault()
				.getForEntity(GroupField.class)
				.findOneMatched(new String[] {"field.id", "group.id"}, new Object[] {field.get("id"), form.getGroup().getId()});
			if (null == groupField) groupField = ManagersFactory.getDefault().getForEntity(GroupField.class).findOneBy("field.id", field.get("id"));
			if (null == groupField) throw new RequestProcessingException(EXCEPTION_RECORD_NOT_EXISTS);
			FormField ff = ManagersFactory.getDefault()
					.getManager(FormFieldManager.class)
					.getBy(groupField, form);
			// Unlike save, processing never adds fields. Every submitted field must already be
			// linked to the form, otherwise the request fails with EXCEPTION_INVALID_RECORD.
			if (!form.hasField(ff)) throw new RequestProcessingException(EXCEPTION_INVALID_RECORD);
			// An existing property matched by the user's id and the field's id is reused,
			// otherwise a new Property is created. In both cases it is pointed at the profile and
			// the field before saving.
			Property property = ManagersFactory.getDefault()
					.getForEntity(Property.class)
					.findOneMatched(new String[] {"profile.id", "field.id"}, new Object[] {
							user.getId(), 
							groupField.getField().getId()});
			if (null == property) property = new Property();
			property.setProfile(profile);
			property.setField(groupField.getField());
			// The value is stored as text via String.valueOf, so the number 5 becomes "5" and a
			// missing value becomes "null".
			property.setValue(String.valueOf(field.get("value")));
			// save() is called as each entry is processed, so a failure on a later entry comes
			// after save() has already run for the earlier ones.
			property.save();
			resultIds[i] = property.getId();
		}
		response.addParam("fields", resultIds);
	}
	
	/**
	 * 
	 * Returns user profile by particular form
	 * 
	 * @param requester
	 * @param invoke
	 * @param response
	 * @throws Throwable
	 */
	@InvokeHandler(name = "get_profile_form")
	@ParametersList(
			params = {
				@Parameter(
						name = "user_id",
						type = Integer.class,
						optionality = false
				),
				@Parameter(
						name = "key",
						type = String.class,
						optionality = false
				)
			}
	)
	@ResponseDefinition(
			params = {
				@Parameter(
						name = "group_form",
						type = Form.class,
						optionality = false
				)
			},
			errors = {
					@ResponseError(code = EXCEPTION_RECORD_NOT_EXISTS)
			}
	)
	public void getProfileFormAction(
			IRequester requester,
			InterfaceInvocation invoke, 
			IResponse response) throws Throwable {
		User user = ManagersFactory.getDefault()
				.getForEntity(User.class)
				.find(invoke.getInteger("user_id"));
		if (null == user) throw new RequestProcessingException(EXCEPTION_RECORD_NOT_EXISTS);
		// The form is found by its key alone, across all groups, and ProfileRenderer renders it
		// against the user's profile.
		Form form = ManagersFactory.getDefault()
				.getForEntity(Form.class)
				.findOneBy("key", invoke.getString("key"));
		if (null == form) throw new RequestProcessingException(EXCEPTION_RECORD_NOT_EXISTS);
		response.addParam(
				"group_form",
				RenderersFactory.getDefault()
					.getRenderer(ProfileRenderer.class)
					.render(user.getProfile(), form));
	}
}
