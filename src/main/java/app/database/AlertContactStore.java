/*
 * Reads alert contacts from the shared AppDatabase instance and hands results to callers through
 * MutableLiveData.postValue, which can be called from any thread. Both methods run the query on
 * the calling thread. One posts only a row count, and the other posts a ContactList built from
 * every row.
 */
package app.database;

import android.content.Context;

import app.avatar.ContactList;
import app.medicalid.db.AlertContact;

import androidx.lifecycle.MutableLiveData;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Query;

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
     * Hands on the number of alert contacts, without reading rows here.
     */
    public void getAlerts(final MutableLiveData output) {
        output.postValue(database.countAll(AlertContact.class));
    }

    /**
     * Selects every column of every alert contact. With no rows, an empty ContactList is posted.
     */
    public void loadAlerts(final MutableLiveData output) {
        Query query = Query.select(AlertContact.allColumns);

        SquidCursor cursor = database.query(AlertContact.class, query);

        ContactList alerts = new ContactList(cursor.getCount());

        try {
            while (cursor.moveToNext()) {
                alerts.add(new AlertContact(cursor));
            }
        } finally {
            // Closing in finally releases the cursor even if building an AlertContact throws. In
            // that case the exception propagates and nothing is posted.
            cursor.close();
        }

        output.postValue(alerts);
    }
}
