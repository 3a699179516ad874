// Stand-in for SquiDB's com.yahoo.squidb.support.SquidSupportCursorLoader (squidb-support-loader,
// here on androidx.loader): loads a query's SquidCursor off the main thread. Written from this
// project's callers.
package com.yahoo.squidb.support;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.SquidDatabase;
import com.yahoo.squidb.sql.Query;

public class SquidSupportCursorLoader<T extends AbstractModel> extends AsyncTaskLoader<SquidCursor<T>> {

    private final SquidDatabase database;
    private final Class<T> modelClass;
    private final Query query;
    private SquidCursor<T> cursor;

    public SquidSupportCursorLoader(Context context, SquidDatabase database, Class<T> modelClass, Query query) {
        super(context);
        this.database = database;
        this.modelClass = modelClass;
        this.query = query;
    }

    @Override
    public SquidCursor<T> loadInBackground() {
        // The cursor gets no content observer or notification URI here, unlike SquiDB's loader,
        // which registers an observer (and any notification URI set on the loader) on each loaded
        // cursor so that later data changes force a reload.
        SquidCursor<T> result = database.query(modelClass, query);
        result.getCount(); // fill the window here, off the main thread
        return result;
    }

    @Override
    public void deliverResult(SquidCursor<T> data) {
        if (isReset()) {
            if (data != null) {
                data.close();
            }
            return;
        }
        SquidCursor<T> old = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(SquidCursor<T> data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
