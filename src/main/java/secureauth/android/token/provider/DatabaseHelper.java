package secureauth.android.token.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The token app's account database; its columns are the ones the migration reads back.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "secureauth.db";
    /**
     * Raising this runs onUpgrade, which is empty, so an existing table keeps its old columns.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * IF NOT EXISTS lets the statement run against a database that already has the table.
     */
    public static final String CREATE_ACCOUNTS = "CREATE TABLE IF NOT EXISTS accounts ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "created INTEGER, updated INTEGER, pos INTEGER, name TEXT, url TEXT, regId TEXT, "
            + "enrollmentType INTEGER, enrolledOn INTEGER, serverTime INTEGER, otpSeed TEXT, "
            + "otpPeriod INTEGER, otpLen INTEGER, pinConfig TEXT, accountName TEXT, issuer TEXT, "
            + "issuerIconUri TEXT)";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static boolean deleteDatabase(Context context) {
        // Returns false when there was no database file to delete.
        return context.deleteDatabase(DATABASE_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ACCOUNTS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
