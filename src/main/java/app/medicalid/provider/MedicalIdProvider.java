/*
 * Gives other apps read access, through content URIs under the "app.medicalid.provider" authority,
 * to the app database's contact span, alert contact, profile and widget tables and to the app's
 * shared preferences. The static UriMatcher turns each URI into a match code. For tables, query
 * passes that code to a per-table builder that turns projection, selection and sort into a squidb
 * Query, which then runs on the database; for preferences, it fills a MatrixCursor from
 * AppSettings. openFile serves files from the app's external pictures directory, while insert,
 * update and delete change nothing. onCreate sets the database and settings fields, which query
 * needs.
 */
package app.medicalid.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import app.database.AppDatabase;
import app.database.AppSettings;
import app.medicalid.db.AlertContact;
import app.medicalid.db.ContactSpan;
import app.medicalid.db.Profile;
import app.medicalid.db.Widget;

import com.google.common.collect.ImmutableMap;
import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.sql.Field;
import com.yahoo.squidb.sql.Function;
import com.yahoo.squidb.sql.Query;
import com.yahoo.squidb.utility.ContentProviderQueryBuilder;
import com.yahoo.squidb.utility.ProjectionMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * Content provider supporting sharing {@link AppDatabase} data.
 */
public class MedicalIdProvider extends ContentProvider {

    /**
     * Maps each URI path to one of the MATCH codes below; "#" matches a numeric row id, so
     * "profiles/7" gives MATCH_PROFILES_ID. Any path not listed gives NO_MATCH, which getType and
     * query reject with UnsupportedOperationException.
     */
    public static final UriMatcher uriMatcher;

    /**
     * Each table has its own hundred; the code one higher is the single-row form of the same
     * table.
     */
    private static final int MATCH_CONTACTSPANS = 100;
    private static final int MATCH_CONTACTSPANS_ID = 101;

    private static final int MATCH_EMERGENCYCONTACTS = 200;
    private static final int MATCH_EMERGENCYCONTACTS_ID = 201;

    private static final int MATCH_PROFILES = 300;
    private static final int MATCH_PROFILES_ID = 301;

    private static final int MATCH_WIDGETS = 400;
    private static final int MATCH_WIDGETS_ID = 401;

    private static final int MATCH_SHARED_PREFERENCES = 500;

    private static final int MATCH_SHARED_PREFERENCES_SETTING_LOCKSCREEN_MODE = 601;
    private static final int MATCH_SHARED_PREFERENCES_SETTING_LOCKSCREEN_ENABLED = 602;

    // type codes of shared preference values
    private static final int TYPE_BOOLEAN = 0;
    /**
     * These codes are written into the "sharedPreferencesType" column by query and read back by
     * putPreferenceValue, so both sides depend on the same numbers.
     */
    private static final int TYPE_FLOAT = 1;
    private static final int TYPE_INT = 2;
    private static final int TYPE_LONG = 3;
    private static final int TYPE_STRING = 4;


    /**
     * Each table projection is filled in the static block with all of that table's columns;
     * countProjection holds only the "_count" column.
     */
    public static final ProjectionMap contactSpanProjection = new ProjectionMap();
    public static final ProjectionMap emergencyContactProjection = new ProjectionMap();
    public static final ProjectionMap profileProjection = new ProjectionMap();
    public static final ProjectionMap widgetProjection = new ProjectionMap();

    public static final ProjectionMap countProjection = new ProjectionMap();

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("app.medicalid.provider", "contactspans",
                MATCH_CONTACTSPANS);
        uriMatcher.addURI("app.medicalid.provider", "contactspans/#",
                MATCH_CONTACTSPANS_ID);

        uriMatcher.addURI("app.medicalid.provider", "emergencycontacts",
                MATCH_EMERGENCYCONTACTS);
        uriMatcher.addURI("app.medicalid.provider", "emergencycontacts/#",
                MATCH_EMERGENCYCONTACTS_ID);

        uriMatcher.addURI("app.medicalid.provider", "profiles",
                MATCH_PROFILES);
        uriMatcher.addURI("app.medicalid.provider", "profiles/#",
                MATCH_PROFILES_ID);

        uriMatcher.addURI("app.medicalid.provider", "widgets",
                MATCH_WIDGETS);
        uriMatcher.addURI("app.medicalid.provider", "widgets/#",
                MATCH_WIDGETS_ID);

        uriMatcher.addURI("app.medicalid.provider", "sharedpreferences",
                MATCH_SHARED_PREFERENCES);

        // Only these two preference keys have single-value URIs; every other preference can be
        // read only through the whole-list "sharedpreferences" URI.
        uriMatcher.addURI("app.medicalid.provider",
                "sharedpreferences/settings/app.medicalid.prefs.LOCKSCREEN_MODE",
                MATCH_SHARED_PREFERENCES_SETTING_LOCKSCREEN_MODE);
        uriMatcher.addURI("app.medicalid.provider",
                "sharedpreferences/settings/app.medicalid.prefs.LOCKSCREEN_ENABLED",
                MATCH_SHARED_PREFERENCES_SETTING_LOCKSCREEN_ENABLED);

        contactSpanProjection.putAll(ContactSpan.allColumns);
        emergencyContactProjection.putAll(AlertContact.allColumns);
        profileProjection.putAll(Profile.allColumns);
        widgetProjection.putAll(Widget.allColumns);

        // map the "_count" column to COUNT(*), aliased when the name differs
        countProjection.put("_count", Function.rawFunction("COUNT(*)"));
    }

    /**
     * Both are set in onCreate; query reads them on every call.
     */
    public AppDatabase database;
    public AppSettings settings;


    public final Query buildContactSpansQuery(String[] projection, String selection,
                                          String[] selectionArgs, String sortOrder) {
        // A projection of exactly {"_count"} switches to the count map, so the query returns
        // COUNT(*) over the table instead of rows. The other three build methods work the same way
        // and differ only in their table and column map.
        ProjectionMap projectionMap = isCountProjection(projection) ? countProjection
                : contactSpanProjection;

        ContentProviderQueryBuilder queryBuilder = new ContentProviderQueryBuilder();
        queryBuilder.setStrict(true);
        queryBuilder.setProjectionMap(projectionMap);
        queryBuilder.setDataSource(ContactSpan.tableInfo);
        return queryBuilder.build(projection, selection, selectionArgs, sortOrder);
    }

    public final Query buildEmergencyContactsQuery(String[] projection, String selection,
                                               String[] selectionArgs, String sortOrder) {
        ProjectionMap projectionMap = isCountProjection(projection) ? countProjection
                : emergencyContactProjection;

        ContentProviderQueryBuilder queryBuilder = new ContentProviderQueryBuilder();
        queryBuilder.setStrict(true);
        queryBuilder.setProjectionMap(projectionMap);
        queryBuilder.setDataSource(AlertContact.tableInfo);
        return queryBuilder.build(projection, selection, selectionArgs, sortOrder);
    }

    public final Query buildProfilesQuery(String[] projection, String selection,
                                      String[] selectionArgs, String sortOrder) {
        ProjectionMap projectionMap = isCountProjection(projection) ? countProjection
                : profileProjection;

        ContentProviderQueryBuilder queryBuilder = new ContentProviderQueryBuilder();
        queryBuilder.setStrict(true);
        queryBuilder.setProjectionMap(projectionMap);
        queryBuilder.setDataSource(Profile.tableInfo);
        return queryBuilder.build(projection, selection, selectionArgs, sortOrder);
    }

    public final Query buildWidgetsQuery(String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        ProjectionMap projectionMap = isCountProjection(projection) ? countProjection
                : widgetProjection;

        ContentProviderQueryBuilder queryBuilder = new ContentProviderQueryBuilder();
        queryBuilder.setStrict(true);
        queryBuilder.setProjectionMap(projectionMap);
        queryBuilder.setDataSource(Widget.tableInfo);
        return queryBuilder.build(projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Deleting is not supported.
     *
     * @return always 0
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // not implemented yet
        return 0;
    }

    /**
     * Returns the MIME type of the data at the given URI.
     *
     * @param uri the URI to query.
     * @return a MIME type string
     * @throws UnsupportedOperationException if the URI is not known
     */
    @Override
    public String getType(Uri uri) {
        // Whole-table URIs get a "dir" type and single-row URIs an "item" type; the two
        // single-preference URIs share one item type.
        switch (uriMatcher.match(uri)) {
            case MATCH_CONTACTSPANS:
                return "vnd.android.cursor.dir/vnd.squidb.contactspans";
            case MATCH_CONTACTSPANS_ID:
                return "vnd.android.cursor.item/vnd.squidb.contactspans";
            case MATCH_EMERGENCYCONTACTS:
                return "vnd.android.cursor.dir/vnd.squidb.emergencycontacts";
            case MATCH_EMERGENCYCONTACTS_ID:
                return "vnd.android.cursor.item/vnd.squidb.emergencycontacts";
            case MATCH_PROFILES:
                return "vnd.android.cursor.dir/vnd.squidb.profiles";
            case MATCH_PROFILES_ID:
                return "vnd.android.cursor.item/vnd.squidb.profiles";
            case MATCH_WIDGETS:
                return "vnd.android.cursor.dir/vnd.squidb.widgets";
            case MATCH_WIDGETS_ID:
                return "vnd.android.cursor.item/vnd.squidb.widgets";
            case MATCH_SHARED_PREFERENCES:
                return "vnd.android.cursor.dir/vnd.squidb.sharedpreferences";
            case MATCH_SHARED_PREFERENCES_SETTING_LOCKSCREEN_MODE:
            case MATCH_SHARED_PREFERENCES_SETTING_LOCKSCREEN_ENABLED:
                return "vnd.android.cursor.item/vnd.squidb.sharedpreferences";
            default:
                throw new UnsupportedOperationException("Unknown URI: " + uri);
        }
    }

    /**
     * Inserting is not supported.
     *
     * @return always null
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // not implemented
        return null;
    }

    /**
     * Invoked on the UI thread when the content provider is started.
     */
    @Override
    public boolean onCreate() {
        // Opens the shared AppDatabase instance; returning true reports that the provider started.
        database = AppDatabase.getInstance(getContext());
        settings = new AppSettings(getContext());
        return true;
    }

    /**
     * Returns a read-only file descriptor for the picture identified by the uri
     *
     * @param uri the uri referencing the file
     * @param mode the mode that the file will be used
     * @return a read-only file descriptor
     * @throws java.io.FileNotFoundException if there is no file associated with the uri
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Files are served only from the app's external pictures directory; getExternalFilesDir
        // returns null when that storage is unavailable, and this is checked below.
        @SuppressWarnings("ConstantConditions") File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The decoded last path segment of the URI names the file inside that directory.
        File file = new File(dir,
                uri.getLastPathSegment());

        try {
            // Comparing canonical paths resolves ".." and links. With dir /x/Pictures, the segment
            // "photo.jpg" resolves to /x/Pictures/photo.jpg and passes, while "../notes.txt"
            // resolves to /x/notes.txt and fails. The added separator also rejects a sibling path
            // such as /x/Pictures2/a, whose text only begins like the directory's.
            if (dir == null) {
                throw new IllegalStateException();
            } else if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                // reject paths that leave the pictures directory
                throw new IllegalArgumentException();
            }
        } catch (IOException e) {
            // getCanonicalPath can throw IOException; it is rethrown as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }

        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }

        // The file is always opened read-only, whatever mode the caller asked for.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Answers queries on the database tables and on selected shared preferences. An optional
     * "limit" query parameter limits the number of rows returned from the tables.
     *
     * @param uri           The URI to query.
     * @param projection    The list of columns to put into the cursor.
     * @param selection     A selection criteria to apply when filtering rows.
     * @param selectionArgs Whenever a question mark (?) appears in the selection, values will
     *                      subsequently be drawn from this array of values.
     * @param sortOrder     How the rows in the cursor should be sorted.
     * @return the Cursor containing query results
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Query query;
        // Each single-row code reuses its table's builder and adds a rowId condition on top of the
        // selection; ContentUris.parseId takes the id from the last path segment, so
        // "contactspans/12" gives 12.
        switch (uriMatcher.match(uri)) {
            case MATCH_CONTACTSPANS:
                query = buildContactSpansQuery(projection, selection, selectionArgs, sortOrder);
                break;
            case MATCH_CONTACTSPANS_ID:
                query = buildContactSpansQuery(projection, selection, selectionArgs, sortOrder);
                query.where(ContactSpan.rowId.eq(ContentUris.parseId(uri)));
                break;
            case MATCH_EMERGENCYCONTACTS:
                query = buildEmergencyContactsQuery(projection, selection, selectionArgs,
                        sortOrder);
                break;
            case MATCH_EMERGENCYCONTACTS_ID:
                query = buildEmergencyContactsQuery(projection, selection, selectionArgs,
                        sortOrder);
                query.where(AlertContact.rowId.eq(ContentUris.parseId(uri)));
                break;
            case MATCH_PROFILES:
                query = buildProfilesQuery(projection, selection, selectionArgs, sortOrder);
                break;
            case MATCH_PROFILES_ID:
                query = buildProfilesQuery(projection, selection, selectionArgs, sortOrder);
                query.where(Profile.rowId.eq(ContentUris.parseId(uri)));
                break;
            case MATCH_WIDGETS:
                query = buildWidgetsQuery(projection, selection, selectionArgs, sortOrder);
                break;
            case MATCH_WIDGETS_ID:
                query = buildWidgetsQuery(projection, selection, selectionArgs, sortOrder);
                query.where(Widget.rowId.eq(ContentUris.parseId(uri)));
                break;
            case MATCH_SHARED_PREFERENCES: {
                // Returns one row per stored preference, holding its key, its value as text and
                // its type code, so a true boolean "k" becomes ("k", "true", 0). This branch
                // returns directly, so the limit parameter does not apply to it.
                Map<String, ?> allPrefs = settings.defaultPrefs.getAll();

                String[] columns = new String[]{
                        "sharedPreferencesKey",
                        "sharedPreferencesValue",
                        "sharedPreferencesType"
                };
                MatrixCursor cursor = new MatrixCursor(columns, allPrefs.size());
                for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
                    Object value = entry.getValue();
                    String stringValue;
                    // Each value is turned into text according to its type; any other type, such
                    // as a string set, fails the whole query with IllegalArgumentException.
                    if (value instanceof Boolean) {
                        stringValue = Boolean.toString((Boolean) value);
                    } else if (value instanceof Float) {
                        stringValue = Float.toString((Float) value);
                    } else if (value instanceof Integer) {
                        stringValue = Integer.toString((Integer) value);
                    } else if (value instanceof Long) {
                        stringValue = Long.toString((Long) value);
                    } else if (value instanceof String) {
                        stringValue = (String) value;
                    } else {
                        throw new IllegalArgumentException("Object type not managed: " + value.getClass());
                    }

                    int type;
                    // The type checks run in the same order as above, so each code matches the
                    // text form chosen for its value.
                    if (value instanceof Boolean) {
                        type = TYPE_BOOLEAN;
                    } else if (value instanceof Float) {
                        type = TYPE_FLOAT;
                    } else if (value instanceof Integer) {
                        type = TYPE_INT;
                    } else if (value instanceof Long) {
                        type = TYPE_LONG;
                    } else if (value instanceof String) {
                        type = TYPE_STRING;
                    } else {
                        throw new IllegalArgumentException("Object type not managed: " + value.getClass());
                    }

                    Object[] values = new Object[]{
                            entry.getKey(),
                            stringValue,
                            type
                    };
                    cursor.addRow(values);
                }
                return cursor;
            }
            case MATCH_SHARED_PREFERENCES_SETTING_LOCKSCREEN_MODE: {
                // Each single-preference URI returns a one-row cursor whose only column is named
                // after the preference key; the mode is given as its id, and the lock screen flag
                // below as 1 or 0.
                Integer lockscreenMode = settings.getLockscreenMode().id;
                return toMatrixCursor(ImmutableMap.of("app.medicalid.prefs.LOCKSCREEN_MODE", lockscreenMode));
            }
            case MATCH_SHARED_PREFERENCES_SETTING_LOCKSCREEN_ENABLED: {
                Integer lockscreenEnabled = settings.isLockscreenEnabled() ? 1 : 0;
                return toMatrixCursor(ImmutableMap.of("app.medicalid.prefs.LOCKSCREEN_ENABLED", lockscreenEnabled));
            }
            default:
                throw new UnsupportedOperationException("Unsupported URI: " + uri);
        }
        // With no "limit" parameter, the query has no limit. Otherwise the trimmed text is parsed
        // as an int and turned back into a field, so "?limit= 20 " gives LIMIT 20; text that is
        // not a number throws NumberFormatException, which this method does not catch.
        Field<Integer> limitParam = Query.NO_LIMIT;
        String limit = uri.getQueryParameter("limit");
        if (!TextUtils.isEmpty(limit)) {
            limitParam = Field.field(Integer.toString(Integer.parseInt(limit.trim())));
        }
        query.limit(limitParam);
        // The query runs on the database using the generic AbstractModel type, and the caller
        // receives the underlying Android cursor.
        return (Cursor) database.query(AbstractModel.class, query).getCursor();
    }

    /**
     * Updating is not supported.
     *
     * @return always 0
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // not implemented yet
        return 0;
    }

    /**
     * Writes a text value into the editor using the given type code, the reverse of the encoding
     * query uses; for example ("x", "42", TYPE_INT) puts the int 42. Boolean.parseBoolean gives
     * false for any text other than "true" in any case, while the int, long and float parsers
     * throw NumberFormatException on bad text. An unknown code throws IllegalArgumentException,
     * and committing the editor is left to the caller.
     */
    public static final void putPreferenceValue(SharedPreferences.Editor editor, String key,
                                                String value, int type) {
        switch (type) {
            case TYPE_STRING:
                editor.putString(key, value);
                break;
            case TYPE_BOOLEAN:
                editor.putBoolean(key, Boolean.parseBoolean(value));
                break;
            case TYPE_INT:
                editor.putInt(key, Integer.parseInt(value));
                break;
            case TYPE_LONG:
                editor.putLong(key, Long.parseLong(value));
                break;
            case TYPE_FLOAT:
                editor.putFloat(key, Float.parseFloat(value));
                break;
            default:
                throw new IllegalArgumentException("Object type not managed: " + type);
        }
    }

    public final boolean isCountProjection(String[] projection) {
        // True only for a projection that is exactly one column named "_count"; null, empty or
        // longer projections use the table's normal column map.
        return projection != null && projection.length == 1 && "_count".equals(projection[0]);
    }

    public final <T> MatrixCursor toMatrixCursor(ImmutableMap<String, T> inputs) {
        // Builds a cursor with one column per map key and a single row. ImmutableMap iterates in
        // insertion order, so the values added below line up with their column names.
        MatrixCursor cursor = new MatrixCursor(inputs.keySet().toArray(new String[inputs.size()]), 1);
        MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
        Iterator iterator = inputs.values().iterator();
        while (iterator.hasNext()) {
            rowBuilder.add(iterator.next());
        }
        return cursor;
    }

}
