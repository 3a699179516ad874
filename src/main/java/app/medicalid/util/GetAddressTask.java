/*
 * Runs LocationUtils.getAddress on a background thread and returns the address string to
 * subclasses; only the first Location passed in is used.
 */
package app.medicalid.util;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

public abstract class GetAddressTask extends AsyncTask<Location, Void, String> {

    private final Context context;

    public GetAddressTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Location... params) {
        return LocationUtils.getAddress(context, params[0]);
    }

}
