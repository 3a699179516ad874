package app.database;

import android.content.Context;

import app.avatar.ContactList;
import app.medicalid.db.AlertContact;

import d.j.a.b.h_2;
import d.j.a.e.q;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AlertContactStore {

    public final AppDatabase database;
    public final ExecutorService executor;

    public AlertContactStore(Context context) {
        this.database = AppDatabase.getInstance(context);
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Hands on whatever database.j returns, without reading rows here.
     */
    public void getAlerts(final b.q.p output) {
        output.h(database.j(AlertContact.class));
    }

    /**
     * Reads every AlertContact row into a list sized from the cursor count.
     */
    public void loadAlerts(final b.q.p output) {
        q query = q.m(AlertContact.allColumns);

        h_2 cursor = database.J(AlertContact.class, query);

        ContactList alerts = new ContactList(cursor.getCount());

        try {
            while (cursor.moveToNext()) {
                alerts.add(new AlertContact(cursor));
            }
        } finally {
            // Closed in finally, so a row that fails to build does not leak the cursor. output
            // only receives the list after the cursor is closed.
            cursor.c.close();
        }

        output.h(alerts);
    }
}
