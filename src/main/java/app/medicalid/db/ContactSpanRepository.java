/*
 * Loads the contact spans of one profile off the calling thread and hands them back through a
 * LiveData holder. The one shared instance owns a single-thread executor, so loads run one at a
 * time in request order.
 */
package app.medicalid.db;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.o;

import app.medicalid.db.model.ContactSpan;

import com.yahoo.squidb.a.i;
import com.yahoo.squidb.d.s;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ContactSpanRepository {
    private final Database database;
    private final ExecutorService executor;

    private static ContactSpanRepository instance;

    private ContactSpanRepository(Context context) {
        this.database = Database.getInstance(context);
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The context from the
     * first call is the one kept.
     */
    public static synchronized ContactSpanRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ContactSpanRepository(context);
        }
        return instance;
    }

    private void loadSpans(Long profileId, o<List<ContactSpan>> spans) {
        s select = s.a(ContactSpan.fields).a(ContactSpan.profileIdField.a(profileId));
        i cursor = this.database.a(ContactSpan.class, select);
        List<ContactSpan> spanList = new ArrayList<>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                spanList.add(new ContactSpan(cursor));
            }
        } finally {
            cursor.close();
        }
        // The list is handed over only after the cursor is closed. A profile with no spans gets an
        // empty list.
        spans.a(spanList);
    }

    public final LiveData<List<ContactSpan>> getSpans(Long profileId) {
        o<List<ContactSpan>> spans = new o<>();
        // Returns the still-empty holder at once; it is filled when the queued load finishes.
        this.executor.execute(() -> loadSpans(profileId, spans));
        return spans;
    }
}
