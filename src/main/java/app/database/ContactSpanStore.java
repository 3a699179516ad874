/*
 * Loads the contact spans linked to one profile id from the shared AppDatabase. The query runs on
 * the caller's thread, and the result is posted through MutableLiveData as an ArrayList.
 */
package app.database;

import android.content.Context;

import app.medicalid.db.ContactSpan;

import androidx.lifecycle.MutableLiveData;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Query;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ContactSpanStore {

    public final AppDatabase database;
    public final ExecutorService executor;
    public static ContactSpanStore instance;

    public ContactSpanStore(Context context) {
        this.database = AppDatabase.getInstance(context);
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Matches spans whose profileId equals the given id. When none match, an empty list is posted.
     */
    public void getSpansForContact(final Long contactId, final MutableLiveData output) {
        Query query = Query.select(ContactSpan.allColumns)
                .where(ContactSpan.profileId.eq(contactId));

        SquidCursor cursor = database.query(ContactSpan.class, query);

        // The list is sized from the cursor's row count, so filling it needs no resizing.
        ArrayList<ContactSpan> spans = new ArrayList<>(cursor.getCount());

        try {
            while (cursor.moveToNext()) {
                spans.add(new ContactSpan(cursor));
            }
        } finally {
            // The cursor is closed even if building a ContactSpan throws. In that case nothing is
            // posted.
            cursor.close();
        }

        output.postValue(spans);
    }
}
