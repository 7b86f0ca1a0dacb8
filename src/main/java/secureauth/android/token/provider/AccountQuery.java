package secureauth.android.token.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A table and a selection built from parts; each part is ANDed with the ones set before.
 */
public class AccountQuery {

    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<>();

    public void setTable(String table) {
        this.table = table;
    }

    public void setSelection(String part, String... args) {
        // Null or empty parts add nothing, so optional filters can be passed without checks.
        if (part == null || part.isEmpty()) {
            return;
        }
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        // Parenthesised so an OR inside a part cannot bind across the AND, e.g. (a=? OR b=?) AND
        // (c=?).
        selection.append('(').append(part).append(')');
        if (args != null) {
            // Args are appended in call order, which must match the order of the ? marks across
            // parts.
            selectionArgs.addAll(Arrays.asList(args));
        }
    }

    public Cursor query(SQLiteDatabase db, String[] projection, String sortOrder) {
        return db.query(table, projection, selection(), args(), null, null, sortOrder);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, selection(), args());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(table, selection(), args());
    }

    private String selection() {
        // A null selection and null args make the statement act on every row.
        return selection.length() == 0 ? null : selection.toString();
    }

    private String[] args() {
        return selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]);
    }
}
