/*
 * Exercises the field type, field, group, group form and profile form actions of the running
 * server end to end, each test building its own records through small helpers that call save and
 * return the new id. The helpers chain: fieldType feeds field, fields feed group, and a group with
 * some of its fields feeds form, so records must be made in that order. Every name and key comes
 * from unique, so records left by earlier runs or made by other tests do not trip the duplicate
 * checks. Failures are checked by the error code string that error returns for a call.
 */
package com.zendavia.groups;

import static com.zendavia.TestServer.error;
import static com.zendavia.TestServer.newEmail;
import static com.zendavia.TestServer.newUser;
import static com.zendavia.TestServer.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * Groups, field types, fields, group forms and profile forms through the running server.
 */
class GroupsTest {

    /**
     * Run tag in base 36 from the nanosecond clock, shared by every name this class makes, so two
     * runs against the same database get different names.
     */
    private static final String RUN = Long.toString(System.nanoTime(), 36);
    /**
     * Static and atomic so each unique call in a run gets its own suffix, even when tests share
     * it.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    /**
     * Builds name-RUN-n, for example field-<run>-3 on the third call; incrementAndGet runs before
     * use, so numbering starts at 1.
     */
    private static String unique(String name) {
        return name + "-" + RUN + "-" + counter.incrementAndGet();
    }

    /**
     * Returns the id the save reports; given an id in params the save updates that type and
     * reports the same id.
     */
    private static Object fieldType(Map<String, Object> params) throws Exception {
        return ok("field_types", "save", params).get("field_type_id");
    }

    /**
     * Uses one unique string as both name and key, so fields made here never clash on either.
     */
    private static Object field(Object type) throws Exception {
        String name = unique("field");
        return ok("fields", "save", Map.of("field", Map.of("name", name, "type", type, "key", name, "description", "d")))
                .get("field_id");
    }

    /**
     * The fields list keeps argument order, and a call with no arguments makes a group with no
     * fields.
     */
    private static Object group(Object... fields) throws Exception {
        return ok("groups", "save", Map.of("group", Map.of("name", unique("group"), "description", "d",
                "fields", List.of(fields)))).get("group_id");
    }

    /**
     * Name and key are both set to key; the fields must belong to group, since the server answers
     * EXCEPTION_INVALID_RECORD for a field of another group.
     */
    private static Object form(Object group, String key, Object... fields) throws Exception {
        return ok("group_forms", "save", Map.of("group_form", Map.of("name", key, "key", key, "group", group,
                "fields", List.of(fields), "description", "d"))).get("group_form_id");
    }

    /**
     * Copies and sorts a list of ids so comparisons ignore the order the server returns them in;
     * the unchecked cast is only tested when sort compares the elements as Integers.
     */
    @SuppressWarnings("unchecked")
    private static List<?> sorted(Object list) {
        List<Integer> result = new ArrayList<Integer>((List<Integer>) list);
        Collections.sort(result);
        return result;
    }

    @Test
    void fieldTypesAreSavedWithTheirParentListedAndRemoved() throws Exception {
        String rootKey = unique("text");
        Object root = fieldType(Map.of("key", rootKey));
        String key = unique("email");
        Object child = fieldType(Map.of("key", key, "parent", root));
        // A type saved with a parent reads back with a parent entry holding the parent's id.
        assertEquals(Map.of("id", child, "key", key, "parent", root),
                ok("field_types", "get", Map.of("field_type_id", child)).get("field_type"));
        // Updating by id, with the type itself given as parent, keeps the parent.
        assertEquals(child, fieldType(Map.of("id", child, "key", key + "2", "parent", child)));
        assertEquals(Map.of("id", child, "key", key + "2", "parent", root),
                ok("field_types", "get", Map.of("field_type_id", child)).get("field_type"));

        Map<String, Object> list = ok("field_types", "get_list", Map.of());
        List<?> types = (List<?>) list.get("field_types");
        // count equals the number of returned types, so this list is not paged.
        assertEquals(types.size(), list.get("count"));
        // The root type was saved without a parent, so its entry has only id and key and no parent
        // entry at all.
        assertTrue(types.contains(Map.of("id", root, "key", rootKey)));

        // Once the child is removed, every call that names it by id fails the same way: as the
        // target, as the parent of a new type or as the id to update.
        ok("field_types", "remove", Map.of("field_type_id", child));
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", error("field_types", "get", Map.of("field_type_id", child)));
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", error("field_types", "remove", Map.of("field_type_id", child)));
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", error("field_types", "save", Map.of("key", unique("x"), "parent", child)));
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", error("field_types", "save", Map.of("key", unique("x"), "id", child)));
    }

    @Test
    void fieldsAreSavedReadListedAndRemoved() throws Exception {
        Object type = fieldType(Map.of("key", unique("type")));
        String name = unique("city");
        Object id = ok("fields", "save", Map.of("field", Map.of("name", name, "type", type, "key", "city",
                "description", "where"))).get("field_id");
        assertEquals(Map.of("id", id, "name", name, "type", type, "key", "city", "description", "where"),
                ok("fields", "get", Map.of("field_id", id)).get("field"));
        assertFalse(((List<?>) ok("fields", "get_list", Map.of()).get("fields")).isEmpty());

        // A second field with an existing name fails even with a different key and description.
        assertEquals("EXCEPTION_RECORD_ALREADY_EXISTS", error("fields", "save", Map.of("field",
                Map.of("name", name, "type", type, "key", "k", "description", ""))));
        // -1 is used here and below as an id that no record has; an unknown type makes the save
        // fail as missing.
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", error("fields", "save", Map.of("field",
                Map.of("name", unique("f"), "type", -1, "key", "k", "description", ""))));
        // A request with no field object fails as a processing error, not as a missing record.
        assertEquals("EXCEPTION_REQUEST_PROCESSING_ERROR", error("fields", "save", Map.of()));

        ok("fields", "remove", Map.of("field_id", id));
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", error("fields", "get", Map.of("field_id", id)));
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", error("fields", "remove", Map.of("field_id", id)));
    }

    @Test
    void groupsAreSavedWithFieldsPagedAndRemoved() throws Exception {
        Object type = fieldType(Map.of("key", unique("type")));
        Object a = field(type), b = field(type);
        String name = unique("group");
        Integer id = (Integer) ok("groups", "save", Map.of("group", Map.of("name", name, "description", "d",
                "fields", List.of(a, b)))).get("group_id");
        Map<?, ?> group = (Map<?, ?>) ok("groups", "get", Map.of("group_id", id)).get("group");
        assertEquals(name, group.get("name"));
        assertEquals(sorted(List.of(a, b)), sorted(group.get("fields")));
        // get_list on fields with a group_id returns just that group's fields.
        assertEquals(sorted(List.of(a, b)), sorted(ok("fields", "get_list", Map.of("group_id", id)).get("fields")));
        // Saving with the id replaces the group's field list rather than adding to it, so only a
        // remains afterwards.
        ok("groups", "save", Map.of("group", Map.of("id", id, "name", name, "description", "d", "fields", List.of(a))));
        assertEquals(List.of(a), ((Map<?, ?>) ok("groups", "get", Map.of("group_id", id)).get("group")).get("fields"));

        // Group names must be unique: a save carrying only an existing name fails.
        assertEquals("EXCEPTION_GROUP_ALREADY_EXISTS", error("groups", "save", Map.of("group", Map.of("name", name))));
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", error("groups", "save", Map.of("group",
                Map.of("name", unique("group"), "fields", List.of(-1)))));
        // Listing the fields of an unknown group fails rather than returning an empty list.
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", error("fields", "get_list", Map.of("group_id", -1)));

        // One group a page: pages is the number of groups, the last page holds one, the next none.
        int total = ((Number) ok("groups", "get_list", Map.of("page", 0, "count", 1)).get("pages")).intValue();
        // With 5 groups and count 1, pages is 5: page 4 holds one group and page 5 an empty list.
        assertEquals(1, ok("groups", "get_list", Map.of("page", total - 1, "count", 1)).get("size"));
        assertEquals(List.of(), ok("groups", "get_list", Map.of("page", total, "count", 1)).get("groups"));
        // Count 6 with 5 groups gives one page, and count 0 gives zero pages rather than an error.
        assertEquals(1, ((Number) ok("groups", "get_list", Map.of("page", 0, "count", total + 1)).get("pages")).intValue());
        assertEquals(0, ((Number) ok("groups", "get_list", Map.of("page", 0, "count", 0)).get("pages")).intValue());
        // With count equal to total the single page holds every group, and the list holds group
        // ids, so the new id must be among them.
        Map<String, Object> all = ok("groups", "get_list", Map.of("page", 0, "count", total));
        assertEquals(total, all.get("size"));
        assertTrue(((List<?>) all.get("groups")).contains(id));

        // Groups report a missing record with their own code, EXCEPTION_GROUP_NOT_EXISTS, unlike
        // fields, field types and forms.
        ok("groups", "remove", Map.of("group_id", id));
        assertEquals("EXCEPTION_GROUP_NOT_EXISTS", error("groups", "get", Map.of("group_id", id)));
        assertEquals("EXCEPTION_GROUP_NOT_EXISTS", error("groups", "remove", Map.of("group_id", id)));
    }

    @Test
    void groupFormsAreSavedFromTheirGroupsFieldsListedAndRemoved() throws Exception {
        Object type = fieldType(Map.of("key", unique("type")));
        Object a = field(type), b = field(type), other = field(type);
        Object group = group(a, b);
        // A second group owning other, so other exists but is not a field of group, which the
        // INVALID_RECORD case below relies on.
        group(other);
        String key = unique("form");
        Object id = form(group, key, a);
        assertEquals(Map.of("id", id, "name", key, "key", key, "group", group, "fields", List.of(a), "description", "d"),
                ok("group_forms", "get", Map.of("group_form_id", id)).get("group_form"));
        // Filtering by group_id returns only this group's forms; count is 1 because the group was
        // just made.
        Map<String, Object> list = ok("group_forms", "get_list", Map.of("group_id", group));
        assertEquals(1, list.get("count"));
        assertEquals(id, ((Map<?, ?>) ((List<?>) list.get("group_forms")).get(0)).get("id"));
        // Without a group_id the list spans every group and still includes the new form.
        assertTrue(((List<?>) ok("group_forms", "get_list", Map.of()).get("group_forms")).stream()
                .anyMatch(form -> id.equals(((Map<?, ?>) form).get("id"))));
        // Saving with the id replaces the form's field list, here a by b.
        ok("group_forms", "save", Map.of("group_form", Map.of("id", id, "name", key, "key", key, "group", group, "fields", List.of(b))));
        assertEquals(List.of(b), ((Map<?, ?>) ok("group_forms", "get", Map.of("group_form_id", id)).get("group_form")).get("fields"));

        // Same key and group as the stored form but no id, so the save is a duplicate.
        Map<String, Object> again = Map.of("name", key, "key", key, "group", group, "fields", List.of(b));
        assertEquals("EXCEPTION_RECORD_ALREADY_EXISTS", error("group_forms", "save", Map.of("group_form", again)));
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", error("group_forms", "save", Map.of("group_form",
                Map.of("name", "n", "key", "k", "group", -1, "fields", List.of(a)))));
        // A form without a group is a malformed body, while the next save shows a form without
        // fields is accepted.
        assertEquals("EXCEPTION_WRONG_REQUEST_BODY", error("group_forms", "save", Map.of("group_form",
                Map.of("name", "n", "key", "k", "fields", List.of(a)))));
        assertTrue(ok("group_forms", "save", Map.of("group_form", Map.of("name", key + "-bare", "key", key + "-bare",
                "group", group))).containsKey("group_form_id"));
        // other belongs only to the second group, so it cannot be placed on a form of this group.
        assertEquals("EXCEPTION_INVALID_RECORD", error("group_forms", "save", Map.of("group_form",
                Map.of("name", "n", "key", "k", "group", group, "fields", List.of(other)))));
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", error("group_forms", "save", Map.of("group_form",
                Map.of("name", "n", "key", "k", "group", group, "fields", List.of(-1)))));

        ok("group_forms", "remove", Map.of("group_form_id", id));
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", error("group_forms", "get", Map.of("group_form_id", id)));
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", error("group_forms", "remove", Map.of("group_form_id", id)));
    }

    @Test
    void processedFormIsStoredOnTheProfileAndReadBack() throws Exception {
        Integer user = newUser(newEmail(), "5f4dcc3b5aa765d61d8327deb882cf99");
        Object type = fieldType(Map.of("key", unique("type")));
        Object a = field(type), b = field(type), c = field(type);
        Object group = group(a, b, c);
        String key = unique("form");
        Object form = form(group, key, a, b);
        Map<String, Object> read = Map.of("user_id", user, "key", key);
        // Before anything is processed the profile form lists just the form's fields a and b.
        assertEquals(sorted(List.of(a, b)), sorted(profileForm(read).get("fields")));

        // Processing answers with the ids of the stored properties, one here for the single
        // submitted value.
        List<?> ids = (List<?>) ok("group_forms", "process", Map.of("user_id", user, "form", Map.of("id", form,
                "fields", List.of(Map.of("id", a, "value", "Paris"))))).get("fields");
        assertEquals(1, ids.size());
        // A second value for the same field replaces the stored property.
        assertEquals(ids, ok("group_forms", "process", Map.of("user_id", user, "form", Map.of("id", form,
                "fields", List.of(Map.of("id", a, "value", "Rome"))))).get("fields"));
        Map<?, ?> profile = profileForm(read);
        assertEquals(form, profile.get("id"));
        // The form reads back with a twice and b once: the two process calls for a left a single
        // extra entry.
        assertEquals(sorted(List.of(a, a, b)), sorted(profile.get("fields")));

        // A process call needs a form, and the form needs a fields list; missing either is a wrong
        // body.
        assertEquals("EXCEPTION_WRONG_REQUEST_BODY", error("group_forms", "process", Map.of("user_id", user)));
        assertEquals("EXCEPTION_WRONG_REQUEST_BODY", error("group_forms", "process", Map.of("user_id", user,
                "form", Map.of("id", form))));
        // Unknown form, user or field ids all fail as missing; c is in the group but not on the
        // form, so it is invalid.
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", process(user, -1, a));
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", process(-1, form, a));
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", process(user, form, -1));
        assertEquals("EXCEPTION_INVALID_RECORD", process(user, form, c));
        // Reading a profile form fails as missing for an unknown user and for a key no form has.
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", error("group_forms", "get_profile_form", Map.of("user_id", -1, "key", key)));
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", error("group_forms", "get_profile_form",
                Map.of("user_id", user, "key", unique("none"))));
    }

    @Test
    void fieldOfTwoGroupsServesTheFormsOfEach() throws Exception {
        Integer user = newUser(newEmail(), "5f4dcc3b5aa765d61d8327deb882cf99");
        Object shared = field(fieldType(Map.of("key", unique("type"))));
        group(shared);
        Object form = form(group(shared), unique("form"), shared);
        // A null from error marks a call that produced no error code, so a field in two groups is
        // accepted on a form of the second group.
        assertEquals(null, process(user, form, shared));
    }

    @Test
    void removingAFormOrGroupKeepsTheFieldsOthersUse() throws Exception {
        Integer user = newUser(newEmail(), "5f4dcc3b5aa765d61d8327deb882cf99");
        Object type = fieldType(Map.of("key", unique("type")));
        Object a = field(type), b = field(type);
        Object group = group(a, b);
        Object filled = form(group, unique("form"), a, b);
        // The form now has a stored value for a before it is removed.
        assertEquals(null, process(user, filled, a));
        ok("group_forms", "remove", Map.of("group_form_id", filled));
        assertEquals("EXCEPTION_RECORD_NOT_EXISTS", error("group_forms", "get", Map.of("group_form_id", filled)));
        // A second form with no stored values; removing both forms still leaves a and b on the
        // group.
        Object empty = form(group, unique("form"), a);
        ok("group_forms", "remove", Map.of("group_form_id", empty));
        assertEquals(sorted(List.of(a, b)), sorted(((Map<?, ?>) ok("groups", "get", Map.of("group_id", group)).get("group")).get("fields")));

        // a now belongs to two groups; removing the first keeps a on the other and leaves b
        // readable by id, so fields outlive the groups that held them.
        Object other = group(a);
        ok("groups", "remove", Map.of("group_id", group));
        assertEquals(List.of(a), ((Map<?, ?>) ok("groups", "get", Map.of("group_id", other)).get("group")).get("fields"));
        ok("fields", "get", Map.of("field_id", b));
    }

    /**
     * Submits the value v for one field on one form and returns the error code, or null when the
     * call gives none.
     */
    private static Object process(Object user, Object form, Object field) throws Exception {
        return error("group_forms", "process", Map.of("user_id", user, "form", Map.of("id", form,
                "fields", List.of(Map.of("id", field, "value", "v")))));
    }

    private static Map<?, ?> profileForm(Map<String, Object> params) throws Exception {
        // get_profile_form returns the form as a JSON string, so it is parsed into a map to read
        // its id and fields.
        return new ObjectMapper().readValue((String) ok("group_forms", "get_profile_form", params).get("group_form"), Map.class);
    }
}
