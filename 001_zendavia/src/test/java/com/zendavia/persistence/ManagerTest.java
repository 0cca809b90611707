/*
 * Drives the persistence managers directly against the database to check their query rules: dotted
 * paths through related entities, per-field comparison operators, enum keys matched by name,
 * get-or-create, what survives a removal and how HQL binds parameters. Every manager comes from
 * one shared default ManagersFactory. Users and resources are made through the server helpers, so
 * the tests also need the running server, plus message types and resource 1 already in the
 * database. clear is called between the writes and the reads that check them.
 */
package com.zendavia.persistence;

import static com.zendavia.TestServer.newEmail;
import static com.zendavia.TestServer.newUser;
import static com.zendavia.TestServer.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendavia.persistence.entities.IPAddress;
import com.zendavia.persistence.entities.Locale;
import com.zendavia.persistence.entities.Resource;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.geo.City;
import com.zendavia.persistence.entities.geo.Region;
import com.zendavia.persistence.entities.messages.Message;
import com.zendavia.persistence.entities.messages.MessageType;
import com.zendavia.persistence.entities.users.Profile;
import com.zendavia.persistence.entities.users.Session;
import com.zendavia.persistence.managers.FormManager;
import com.zendavia.persistence.managers.Manager;
import com.zendavia.persistence.managers.ManagerException;
import com.zendavia.persistence.managers.MessageManager;
import com.zendavia.persistence.managers.ManagersFactory;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The query rules of the managers, against MariaDB.
 */
class ManagerTest {

    /**
     * Shared by every test; getForEntity gives the generic Manager for an entity class and
     * getManager a named manager subclass.
     */
    private static final ManagersFactory factory = ManagersFactory.getDefault();

    @Test
    void pathsOperatorsAndEnumNamesSelectTheRightRows() throws Exception {
        newUser(newEmail(), "x");
        MessageType type = factory.getForEntity(MessageType.class).findOneBy("key", "ACCOUNT_SEND_NEW_PASS");
        assertEquals("ACCOUNT_SEND_NEW_PASS", type.getKey().name());
        Manager messages = factory.getForEntity(Message.class);
        // The three arrays line up by index: type.id = type, resource.id = 1 and cloned IS null,
        // which picks the uncloned message of this type for resource 1; its null cloned reads back
        // as 0.
        Message template = messages.findOneMatched(new String[] {"type.id", "resource.id", "cloned"},
                new Object[] {type.getId(), 1, null}, new String[] {"=", "=", "IS"});
        assertEquals(type.getId(), template.getType().getId());
        assertEquals(0, template.getCloned());
        assertEquals(1, template.getResource().getId());
        // Without operators each pair is compared by equality.
        List<Message> clones = messages.findMatches(new String[] {"resource.id", "cloned"}, new Object[] {1, 1});
        assertTrue(clones.stream().allMatch(m -> m.getCloned() == 1 && m.getResource().getId() == 1));
        // A path ending in the enum key is matched against the enum constant's name as a string.
        assertTrue(messages.<Message>findBy("type.key", "ACCOUNT_CONFIRMATION_TYPE").stream()
                .allMatch(m -> m.getType().getKey().name().equals("ACCOUNT_CONFIRMATION_TYPE")));
        // The <> operator on id returns some message other than the template.
        assertNotEquals(template.getId(), messages.<Message>findOneMatched(new String[] {"id"},
                new Object[] {template.getId()}, new String[] {"<>"}).getId());
        // An operator string outside the accepted ones makes the call throw ManagerException.
        assertThrows(ManagerException.class, () -> messages.findOneMatched(new String[] {"id"},
                new Object[] {1}, new String[] {"; drop"}));
        // The templates and clones of resource 1 load into its set.
        assertTrue(factory.getForEntity(Resource.class).<Resource>find(1).getMailers().size() > clones.size());
    }

    @Test
    void aResourceWithoutItsOwnTemplateGetsTheOneForNoResource() throws Exception {
        MessageType type = factory.getForEntity(MessageType.class).findOneBy("key", "ACCOUNT_CONFIRMATION_TYPE");
        Integer other = (Integer) ok("resources", "save", Map.of("resource", Map.of("user", newUser(newEmail(), "x"),
                "address", 2130706433L, "api_key", newEmail()))).get("resource_id");
        // The new resource has no template of its own for this type, so findByresource returns one
        // whose resource is null.
        assertNull(factory.getManager(MessageManager.class).findByresource(type,
                factory.getForEntity(Resource.class).find(other)).getResource());
    }

    @Test
    void getOrCreateStoresOnceAndProfilesFollowTheirUser() throws Exception {
        // A short clock-based abbreviation so the locale is new; the second getOrCreateBy finds
        // the stored row and returns the same id.
        String abbr = "t" + System.nanoTime() % 100000;
        Locale created = factory.getForEntity(Locale.class).getOrCreateBy("abbr", abbr);
        assertEquals(created.getId(), factory.getForEntity(Locale.class).<Locale>getOrCreateBy("abbr", abbr).getId());
        Integer uid = newUser(newEmail(), "x");
        factory.clear();
        User user = factory.getForEntity(User.class).find(uid);
        // A dotted path to the user returns the profile already linked to that user rather than a
        // new one.
        Profile profile = factory.getForEntity(Profile.class).getOrCreateBy("user.id", uid);
        assertEquals(user.getProfile().getId(), profile.getId());
        assertEquals(uid, profile.getUser().getId());
    }

    @Test
    void aRemovedSessionOrCityLeavesWhatItSharesAndAnAddressIsFoundByValue() throws Exception {
        Integer uid = newUser(newEmail(), "x");
        Session session = new Session(factory.getForEntity(User.class).find(uid));
        // Saving then removing a session must leave its user in place.
        session.save();
        session.remove();
        Region region = new Region();
        region.save();
        // Two cities share one region; removing the first must leave the region and the second
        // city.
        City first = new City(), second = new City();
        first.setRegion(region);
        second.setRegion(region);
        first.save();
        second.save();
        first.remove();
        factory.clear();
        assertNotNull(factory.getForEntity(User.class).find(uid));
        assertNotNull(factory.getForEntity(Region.class).find(region.getId()));
        assertNotNull(factory.getForEntity(City.class).find(second.getId()));
        IPAddress local = new IPAddress();
        local.setAddress(2130706433L);
        // An unsaved instance with only the address set is found, so isExists matches on the value
        // and not on an id.
        assertTrue(factory.getForEntity(IPAddress.class).isExists(local));
    }

    @Test
    void hqlBindsItsParameters() throws Exception {
        FormManager forms = factory.getManager(FormManager.class);
        // The quote-laden text is bound as one parameter value and matches no abbreviation, so the
        // result is empty.
        assertEquals(List.of(), forms.executeQuery("from " + Locale.class.getName() + " l where l.abbr = :a",
                new String[] {"a"}, new Object[] {"' or '1'='1"}));
        // A plain value binds the same way and selects exactly one locale id.
        assertEquals(1, forms.executeQuery("select l.id from " + Locale.class.getName() + " l where l.abbr = :a",
                new String[] {"a"}, new Object[] {"en"}).size());
    }
}
