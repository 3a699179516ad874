/*
 * Base for screens whose layout is chosen by the subclass: onCreate sets the content view from
 * getLayoutResId, then creates the shared AppDatabase handle and an AppSettings. Subclasses must
 * call super.onCreate before using findViewById, database or settings.
 */
package app.medicalid.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import app.medicalid.db.AppDatabase;
import app.medicalid.db.AppSettings;

public abstract class ProfileActivity extends AppCompatActivity {

    /**
     * The cast assumes the id names an EditText; a view of another type throws ClassCastException.
     */
    protected final EditText findEditText(int resId) { return (EditText) findViewById(resId); }

    public final TextView findTextView(int resId) {
        return (TextView) findViewById(resId);
    }

    public abstract int getLayoutResId();

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(getLayoutResId());
        Context context = getApplicationContext();
        database = AppDatabase.getInstance(context);
        settings = new AppSettings(context);
    }

    // Database access
    protected AppDatabase database;

    // Shared preferences
    public AppSettings settings;
}
