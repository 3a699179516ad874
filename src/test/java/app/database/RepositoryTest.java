/*
 * Runs the repository and store classes against a real database opened through the shared
 * AppDatabase singleton. Their read methods report results by posting into a MutableLiveData
 * passed in, so every result is fetched with posted, which drains the main looper before reading
 * the value. The tests rely on repositories, stores and direct database calls sharing one
 * instance, so rows written one way are seen the other.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import app.avatar.ContactList;
import app.medicalid.db.AlertContact;
import app.medicalid.db.ContactNumber;
import app.medicalid.db.ContactSpan;
import app.medicalid.db.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Profiles, contact spans and alert contacts through the repositories and stores. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppDatabase.instance = null;
    }

    @After
    public void tearDown() {
        // Closed without a null check, so every test must open the database, through getInstance
        // or a repository.
        AppDatabase.instance.close();
        AppDatabase.instance = null;
    }

    private static <T> T posted(MutableLiveData<T> data) {
        // Runs pending main-looper tasks so a value sent with postValue has been set before
        // getValue reads it.
        ShadowLooper.idleMainLooper();
        return data.getValue();
    }

    /**
     * Builds an unsaved span with lookup key "key-" plus the name and one Mobile number.
     */
    private static ContactSpan span(String name, String number) {
        ContactSpan span = new ContactSpan();
        span.set(ContactSpan.name, name);
        span.set(ContactSpan.contactLookupKey, "key-" + name);
        span.setNumbers(new ArrayList<>(Arrays.asList(new ContactNumber(number, "Mobile"))));
        return span;
    }

    @Test
    public void profilesAreSavedReadReorderedAndDeletedWithTheirSpans() {
        ProfileRepository repository = new ProfileRepository(context);
        MutableLiveData<Long> created = new MutableLiveData<>();
        repository.createFirstProfileIfNone(created);
        long first = posted(created);
        // The second call must post an explicit null: the LiveData still holds the first id, so
        // posting nothing would fail the assertion.
        repository.createFirstProfileIfNone(created);
        assertNull("only the first profile is created", posted(created));

        Profile second = new Profile();
        second.set(Profile.firstName, "Zoe");
        repository.database.persist(second);
        // setProfileValue writes one column of the profile with the given row id; here it renames
        // the first profile to Ann.
        repository.setProfileValue(Profile.firstName, "Ann", first);
        assertEquals(2, new ProfileCounter(context).countProfiles());

        // Both start at the last position, so creation order decides; a smaller position goes first.
        repository.setProfileValue(Profile.viewPosition, 0, second.getRowId());
        MutableLiveData<List<Profile>> all = new MutableLiveData<>();
        repository.getAllProfiles(all);
        List<Profile> profiles = posted(all);
        assertEquals("Zoe", profiles.get(0).getFirstName());
        assertEquals("Ann", profiles.get(1).getFirstName());
        MutableLiveData<Profile> defaultProfile = new MutableLiveData<>();
        repository.getDefaultProfile(defaultProfile);
        assertEquals(second.getRowId(), posted(defaultProfile).getRowId());

        // Saving Dan and Eve and then Fay for the same profile must leave only Fay, with her
        // number and type read back equal.
        assertTrue(repository.saveContacts(Arrays.asList(span("Dan", "555 1234"), span("Eve", "555 9876")), first));
        assertTrue(repository.saveContacts(Arrays.asList(span("Fay", "555 0000")), first));
        MutableLiveData<List<ContactSpan>> spans = new MutableLiveData<>();
        new ContactSpanStore(context).getSpansForContact(first, spans);
        List<ContactSpan> saved = posted(spans);
        assertEquals("saving replaces the profile's spans", 1, saved.size());
        assertEquals("Fay", saved.get(0).get(ContactSpan.name));
        assertEquals(Arrays.asList(new ContactNumber("555 0000", "Mobile")), saved.get(0).getNumbers());
        assertTrue(repository.saveContacts(new ArrayList<>(), first));
        new ContactSpanStore(context).getSpansForContact(first, spans);
        assertTrue("an empty list clears them", posted(spans).isEmpty());
        // Fay is saved again so the delete below has a span to remove along with the profile.
        repository.saveContacts(Arrays.asList(span("Fay", "555 0000")), first);

        assertTrue(repository.deleteProfile(first));
        assertEquals(1, new ProfileCounter(context).countProfiles());
        new ContactSpanStore(context).getSpansForContact(first, spans);
        assertTrue(posted(spans).isEmpty());
        assertNull(repository.database.fetch(Profile.class, first));
    }

    @Test
    public void alertContactsAreListedAndCounted() {
        AppDatabase db = AppDatabase.getInstance(context);
        AlertContact contact = new AlertContact();
        contact.set(AlertContact.name, "Dan");
        contact.addNumber("555 1234");
        contact.addNumber("555 1234");
        contact.addNumber("555 9876");
        assertTrue(db.persist(contact));
        // A contact with no numbers is stored too; it counts in getAlerts but is left out of
        // loadAlerts.
        assertTrue(db.persist(new AlertContact()));

        AlertContactStore store = new AlertContactStore(context);
        MutableLiveData<ContactList> list = new MutableLiveData<>();
        store.loadAlerts(list);
        ContactList alerts = posted(list);
        assertEquals("a contact without numbers is left out of the list", 1, alerts.size());
        // Dan's number, added twice, appears once in the listed numbers.
        assertEquals(Arrays.asList("555 1234", "555 9876"), alerts.get(0).getNumbers());

        MutableLiveData<Integer> count = new MutableLiveData<>();
        store.getAlerts(count);
        assertEquals(Integer.valueOf(2), posted(count));

        assertTrue(db.delete(AlertContact.class, contact.getRowId()));
        assertFalse("a second delete finds no row", db.delete(AlertContact.class, contact.getRowId()));
        store.getAlerts(count);
        assertEquals(Integer.valueOf(1), posted(count));
    }
}
