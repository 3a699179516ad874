/*
 * Tests AlertContactActivity's list of alert contacts with Robolectric. A fake contacts provider
 * answers the contact picker, and the test adds two contacts, reorders them by drag and removes
 * one. Each contact is picked through the activity's floating button, and the pick intent is
 * answered with a data URI that the provider resolves to Bob or Carol. Each step polls with
 * SmsAlertActivityTest.waitFor until the adapter or the database reaches the expected count, and
 * only then checks the bound rows. The database singleton is closed and cleared after each test.
 */
package app.medicalid.sms_alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.avatar.SwipeFadeCallback;
import app.database.AppDatabase;
import app.medicalid.R;
import app.medicalid.db.AlertContact;

@RunWith(RobolectricTestRunner.class)
public class AlertContactActivityTest {

    /** The device's contacts: phone data rows 1 (Bob) and 2 (Carol). */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only data URIs are answered, and any other path gets a null cursor. The last path
            // segment is the data row id: "1" gives Bob, and any other id gives Carol.
            if (!uri.getPath().startsWith("/data/")) return null;
            String id = uri.getLastPathSegment();
            MatrixCursor cursor = new MatrixCursor(projection);
            List<Object> row = new ArrayList<>();
            // Columns are filled in the order the caller asks for them. The lookup key becomes
            // "key" plus the id, the display name becomes the name, and every other column gets
            // the phone number. For example, id 2 gives "key2", "Carol" and "+4433333".
            for (String column : projection) {
                if (column.equals(ContactsContract.Contacts.LOOKUP_KEY)) row.add("key" + id);
                else if (column.equals(Phone.DISPLAY_NAME)) row.add(id.equals("1") ? "Bob" : "Carol");
                else row.add(id.equals("1") ? "+4411111" : "+4433333");
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @After
    public void closeDatabase() {
        // Closing and clearing the static instance makes the next test, which runs under a new
        // Application, open its own database instead of reusing this one.
        AppDatabase.instance.close();
        AppDatabase.instance = null;
    }

    private static List<String> shownNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads the name at each adapter position from its bound view holder. Every position must
        // be laid out, or findViewHolderForAdapterPosition returns null and this throws.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            names.add(((TextView) holder.itemView.findViewById(R.id.name_textview)).getText().toString());
        }
        return names;
    }

    private static void pick(AlertContactActivity activity, String dataId) {
        activity.findViewById(R.id.floating_action_button).performClick();
        // The click must have started an activity for result, and the request is checked to be a
        // phone pick before a result is delivered.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(Phone.CONTENT_TYPE, request.intent.getType());
        Uri picked = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, dataId);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void contactsArePickedReorderedAndRemoved() throws Exception {
        // Registers the fake provider under the contacts authority so the activity's queries reach
        // it. SEND_SMS is granted before the activity is built.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        AlertContactActivity activity = Robolectric.buildActivity(AlertContactActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // With no contacts stored yet, the empty view must show first.
        SmsAlertActivityTest.waitFor(() -> activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);

        pick(activity, "1");
        SmsAlertActivityTest.waitFor(() -> list.getAdapter().getItemCount() == 1);
        pick(activity, "2");
        SmsAlertActivityTest.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Runs the posted layout work so that the empty view's visibility and both rows are
        // current before they are read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(List.of("Bob", "Carol"), shownNames(list));
        LinearLayout numbers = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.numbers_linearlayout);
        assertEquals("+4433333", ((TextView) numbers.getChildAt(0)).getText().toString());

        // drag Carol above Bob
        SwipeFadeCallback drag = new SwipeFadeCallback((AlertContactActivityFragment.ContactAdapter) list.getAdapter());
        // onMove from position 0 to position 1 swaps the two rows, which puts Carol first.
        assertTrue(drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1)));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Carol", "Bob"), shownNames(list));

        // remove Carol
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon_remove).performClick();
        // Waits for the removal to reach the database first. It then runs a second of main-looper
        // time so delayed UI work can fire, and only after that expects the adapter to shrink to
        // one row.
        SmsAlertActivityTest.waitFor(() -> AppDatabase.getInstance(activity).countAll(AlertContact.class) == 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SmsAlertActivityTest.waitFor(() -> list.getAdapter().getItemCount() == 1);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Bob"), shownNames(list));
    }
}
