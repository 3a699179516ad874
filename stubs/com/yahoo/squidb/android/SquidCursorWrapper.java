// Stand-in for SquiDB's com.yahoo.squidb.android.SquidCursorWrapper: an android Cursor seen as an
// ICursor. Written from this project's callers.
package com.yahoo.squidb.android;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.yahoo.squidb.data.ICursor;

public class SquidCursorWrapper extends CursorWrapper implements ICursor {

    public SquidCursorWrapper(Cursor cursor) {
        super(cursor);
    }
}
