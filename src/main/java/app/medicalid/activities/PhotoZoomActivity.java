/*
 * Shows one photo full screen above the lock screen, taken from the source chosen by the launch
 * extras. A "profileId" extra goes through a loader that reads the profile's photo column, while a
 * "contactUri" extra has the contact's photo stream read directly in onCreate. Both paths hand the
 * image to a PhotoLoader from createPhotoLoader, which shows it in photoView. Tapping the
 * container leaves the screen. Layout, database and settings come from ProfileActivity.onCreate,
 * which runs first.
 */
package app.medicalid.activities;

import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import app.medicalid.R;
import app.medicalid.db.model.Profile;
import app.medicalid.util.ImageLoader;
import app.medicalid.util.PhotoLoader;

import com.crashlytics.android.Crashlytics;
import com.google.common.io.ByteStreams;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Query;
import com.yahoo.squidb.support.SquidSupportCursorLoader;

import java.io.IOException;
import java.io.InputStream;

public final class PhotoZoomActivity extends ProfileActivity
        implements LoaderManager.LoaderCallbacks {

    /**
     * The bundle must hold "profileId"; the query selects only the photo column of the profile
     * whose id matches it, using the database set up by ProfileActivity.
     */
    @Override
    public Loader<SquidCursor<Profile>> onCreateLoader(int id, Bundle bundle) {
        Query query = Query
                .a(Profile.PHOTO)
                .a(Profile.ID.a(bundle.getLong("profileId")));
        return new SquidSupportCursorLoader<>(
                getApplicationContext(), database, Profile.class, query);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Get profile
        SquidCursor<Profile> cursor = (SquidCursor<Profile>) data;
        // The cursor is expected to hold that profile's row; the photo URI built from it is loaded
        // into photoView, which onCreate assigned before loading started.
        cursor.moveToFirst();
        Profile profile = new Profile(cursor);

        // Show picture
        Uri url = profile.getPhotoUri(getApplicationContext());
        createPhotoLoader().load(photoView, url);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_photo_zoom;
    }

    /**
     * FLAG_SHOW_WHEN_LOCKED is added once the window is attached, letting the photo appear over
     * the lock screen.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Show the picture on top of the lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);

        // Close on tap
        View layout = findViewById(R.id.container);
        assert layout != null;
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.support.v4.app.a_2.b(PhotoZoomActivity.this);
            }
        });

        photoView = (ImageView) findViewById(R.id.photo);

        // Parse extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // "profileId" wins when both keys are present; with no extras at all nothing is loaded
            // and the activity stays open.
            if (extras.containsKey("profileId")) {
                d().a(extras, this);
            } else if (extras.containsKey("contactUri")) {
                Uri uri = extras.getParcelable("contactUri");

                // Asks for the high-resolution contact photo when there is one. A null stream
                // means the contact has no photo, so the screen closes. The bytes are read on the
                // main thread.
                InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(
                        getContentResolver(), uri, true);
                if (in == null) {
                    finish();
                } else {
                    try {
                        byte[] data = ByteStreams.toByteArray(in);
                        createPhotoLoader().load(photoView, data);
                    } catch (IOException e) {
                        Crashlytics.logException(e);
                    } finally {
                        try {
                            in.close();
                        } catch (IOException e) {
                            Crashlytics.logException(e);
                        }
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "Missing extra parameter", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Each call builds a fresh loader sized from photo_diameter_large, full screen and keeping the
     * aspect ratio.
     */
    private ImageLoader createPhotoLoader() {
        return new PhotoLoader(PhotoZoomActivity.this, R.dimen.photo_diameter_large)
                .fullScreen()
                .keepAspectRatio()
                .build();
    }

    private ImageView photoView;
}
