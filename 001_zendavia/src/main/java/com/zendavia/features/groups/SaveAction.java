/*
 * Creates or updates a group from the request's group map and returns the group's id under
 * group_id. A map without an id means create, and the name must not already be taken; a map with
 * an id updates that existing group. When a fields list is present, the group's field links are
 * synchronised to exactly that set of field ids: unlisted links are removed and listed fields not
 * yet linked are added. The group is saved last.
 */
package com.zendavia.features.groups;

import com.zendavia.exceptions.ErrorCode;
import com.zendavia.exceptions.ExceptionWithCode;
import com.zendavia.features.AbstractFeatureAspect;
import com.zendavia.features.IFeatureInteractor;
import com.zendavia.features.InteractionException;
import com.zendavia.features.InteractionResult;
import com.zendavia.features.annotations.FeatureAspect;
import com.zendavia.io.request.RequestProcessingException;
import com.zendavia.persistence.entities.groups.Field;
import com.zendavia.persistence.entities.groups.Group;
import com.zendavia.persistence.entities.groups.GroupField;
import com.zendavia.persistence.managers.GroupFieldManager;
import com.zendavia.persistence.managers.ManagersFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@FeatureAspect(name = "save", feature = "groups")
public class SaveAction extends AbstractFeatureAspect{

	@SuppressWarnings("unchecked")
	@Override
	public InteractionResult interact(IFeatureInteractor interactor)
			throws InteractionException {
		try {
			InteractionResult response = new InteractionResult();
			Group group;
			// data must hold name and description. An id, when given, must be an Integer to
			// survive the cast below. Each fields entry may be any value whose string form parses
			// as an integer.
			Map<String,Object> data = (Map<String, Object>)this.getMapAttribute("group");
			if (null == data.get("id")) {
				group = ManagersFactory.getDefault().getForEntity(Group.class).findOneBy(
						"name", data.get("name"));
				if(group != null) {
					throw new RequestProcessingException(ErrorCode.EXCEPTION_GROUP_ALREADY_EXISTS);
				}else {
					group = new Group();
				}
			} else {
				group = ManagersFactory.getDefault().getForEntity(Group.class).find((Integer)data.get("id"));
				if (group == null) {
					throw new RequestProcessingException(ErrorCode.EXCEPTION_GROUP_NOT_EXISTS);
				}
			}

			// String.valueOf turns a missing name or description into the text "null" rather than
			// leaving it empty.
			group.setName(String.valueOf(data.get("name")));
			group.setDescription(String.valueOf(data.get("description")));
			if (data.containsKey("fields")) {
				List<Integer> fields = new ArrayList<Integer>();
				for(Object field : (List<Object>)data.get("fields")) {
					fields.add(Integer.parseInt(String.valueOf(field)));
				}
				// Iterating over a copy lets removeField change the group's field collection
				// without breaking the loop. For example, with fields [1, 3] and current links to
				// fields 1 and 2, only the link to 2 is removed and deleted.
				for (GroupField field : new ArrayList<GroupField>(group.getFields())) {
					boolean found = false;
					for(Integer fieldId : fields) {
						if(field.getField().getId().equals(fieldId)) {
							found = true;
						}
					}
					if (!found) {
						group.removeField(field.getField());
						field.remove();
					}
				}
				// Each requested id must name an existing Field. An unknown id aborts before
				// group.save() with EXCEPTION_RECORD_NOT_EXISTS, but remove() has already been
				// called on any links dropped above.
				for(Integer fieldId : fields) {
					Field field = ManagersFactory.getDefault().getForEntity(Field.class).find(fieldId);
					if (field == null) {
						throw new RequestProcessingException(
								ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
					}
					if(!group.hasField(field)) {
						group.addField(ManagersFactory.getDefault().getManager(GroupFieldManager.class).getBy(field, group));
					}
				}
			}
			group.save();
			response.addAttribute("group_id", group.getId());
			return response;
		} catch (ExceptionWithCode e) {
			// Only the code is passed on here, not the exception itself.
			throw new InteractionException(e.getCode());
		} catch (Throwable e) {
			throw new InteractionException();
		}
	}

}
