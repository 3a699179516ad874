package app.database;

import android.content.Context;

import app.medicalid.db.ContactSpan;

import d.j.a.b.h_2;
import d.j.a.e.q;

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
     * contactId is matched against ContactSpan.profileId, so pass the owning profile's row id.
     */
    public void getSpansForContact(final Long contactId, final b.q.p output) {
        q query = q.m(ContactSpan.allColumns)
                .n(ContactSpan.profileId.k(contactId));

        h_2 cursor = database.J(ContactSpan.class, query);

        ArrayList<ContactSpan> spans = new ArrayList<>(cursor.getCount());

        try {
            while (cursor.moveToNext()) {
                spans.add(new ContactSpan(cursor));
            }
        } finally {
            // Closed even if building a ContactSpan throws; output is not updated in that case.
            cursor.c.close();
        }

        output.h(spans);
    }
}
