/*
 * Serves the accounts table through a content provider. A UriMatcher sorts incoming URIs into a
 * whole-collection shape and a single-item shape, and createQuery turns that match into an
 * AccountQuery, which query, update and delete then give the caller's selection. Inserts stamp
 * both creation and update times, and updates refresh the update time. Deleting with
 * AccountsContract.CONTENT_URI removes the whole database file and makes a new helper. Each write
 * notifies the content resolver, and query registers its cursor on the requested URI so the cursor
 * can hear those notices.
 */
package secureauth.android.token.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class SecureAuthProvider extends ContentProvider {

    /**
     * Built once when the class loads. It gives ACCOUNTS for "accounts", ACCOUNTS_ID for
     * "accounts/" followed by any single path segment, and NO_MATCH for anything else.
     */
    private static final UriMatcher URI_MATCHER = buildUriMatcher();

    /**
     * Set in onCreate and replaced after a full delete, so each method reads this field again on
     * every call.
     */
    private DatabaseHelper dbHelper;

    private static final int ACCOUNTS = 100;
    private static final int ACCOUNTS_ID = 101;

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "com.branonor.authenticate";

        matcher.addURI(authority, "accounts", ACCOUNTS);
        matcher.addURI(authority, "accounts/*", ACCOUNTS_ID);

        return matcher;
    }

    /**
     * A full delete returns 1 rather than a row count. Any other URI goes through createQuery, so
     * an unmatched URI throws.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int value = 0;
        final Context context = getContext();
        if (uri.equals(AccountsContract.CONTENT_URI)) {
            // delete all accounts by deleting the entire DB
            dbHelper.close();
            DatabaseHelper.deleteDatabase(context);
            dbHelper = new DatabaseHelper(context);
            value = 1;
        } else {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            AccountQuery query = createQuery(uri);
            query.setSelection(selection, selectionArgs);
            value = query.delete(db);
        }

        if (context != null) {
            context.getContentResolver().notifyChange(uri, null, false);
        }
        return value;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        // Gives the MIME type for the two matched shapes and null for anything else.
        switch (URI_MATCHER.match(uri)) {
            case ACCOUNTS:
                type = "vnd.android.cursor.dir/vnd.secureauth.accounts";
                break;
            case ACCOUNTS_ID:
                type = "vnd.android.cursor.item/vnd.secureauth.accounts";
                break;
            default:
                type = null;
                break;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final Context context = getContext();
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        Uri insertUri;

        final int match = URI_MATCHER.match(uri);
        long currentTime = System.currentTimeMillis();
        // Only the collection URI inserts rows. An item URI or any unmatched URI falls to default
        // and throws before a row is written.
        switch (match) {
            default:
                throw new UnsupportedOperationException("Unsupported uri: " + uri);
            case ACCOUNTS: {
                // A caller-supplied position is kept. The position defaults to 0 when the caller
                // did not supply one.
                if (!values.containsKey("pos")) {
                    values.put("pos", 0);
                }
                // Both stamps use the same millisecond, so a new row has created equal to updated,
                // and they replace any caller-supplied values.
                values.put("created", currentTime);
                values.put("updated", currentTime);
                // insertOrThrow raises SQLException on failure instead of returning -1, so
                // buildUri gets a real row id.
                long id = db.insertOrThrow("accounts", null, values);
                insertUri = AccountsContract.Account.buildUri(id);
            }
            break;
        }

        // Observers are told about the new row's URI, not the collection URI that was passed in.
        if (context != null) {
            context.getContentResolver().notifyChange(insertUri, null, false);
        }
        return insertUri;
    }


    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        AccountQuery query = createQuery(uri);
        query.setSelection(selection, selectionArgs);
        Cursor cursor = query.query(db, projection, sortOrder);
        final Context context = getContext();
        if (context != null) {
            // Lets this cursor learn of later writes that notify the same URI.
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final Context context = getContext();
        long currentTime = System.currentTimeMillis();
        // Changes the caller's ContentValues in place and overwrites any "updated" value they
        // passed.
        values.put("updated", currentTime);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        AccountQuery query = createQuery(uri);
        query.setSelection(selection, selectionArgs);
        int value = query.update(db, values);
        getContext().getContentResolver().notifyChange(uri, null, false);
        return value;
    }

    private AccountQuery createQuery(Uri uri) {
        AccountQuery query = new AccountQuery();
        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case ACCOUNTS: {
                query.setTable("accounts");
            }
            break;
            case ACCOUNTS_ID: {
                // For an item URI, the row is chosen by _id matching the id that extractId takes
                // from the URI.
                String id = AccountsContract.AccountId.extractId(uri);
                query.setTable("accounts");
                query.setSelection("_id=?", id);
            }
            break;
            default:
                // Any URI outside the two patterns stops query, update and delete here.
                throw new UnsupportedOperationException("Unsupported uri: " + uri);
        }

        return query;
    }

}
