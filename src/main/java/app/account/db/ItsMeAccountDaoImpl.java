/*
 * Stores ItsMeAccount objects in the SQLite table ItsMeAccount through Room and reads them back,
 * either as one-shot suspend calls or as Flows that re-run their query whenever the table changes.
 * Writes go through one insertion adapter, one deletion adapter and five shared single-purpose
 * statements, and each write method opens its own transaction. Reads run a SELECT, look up the
 * column indexes once and rebuild each row field by field. Both directions share the converters
 * and listConverter fields, so the JSON and integer encodings written by the bind methods are the
 * ones the read loops decode. Rows are matched by pairingUId, and updateLastUsed writes the
 * lastModified column that observeAccount and getFirstAccount sort on.
 */
package app.account.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;

import app.pairing.model.AccountProvider;
import app.pairing.model.PairingSource;
import app.pairing.model.SessionStatus;

import com.bravora.android.sdk.api.account.ItsMeAccount;
import com.bravora.android.sdk.api.license.ItsMeLicense;
import com.bravora.android.sdk.api.models.response.UserProfileResponse;
import com.bravora.android.sdk.api.models.response.UserSettingsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Implements AccountDao2 over a RoomDatabase, and each interface method hands its work to
 * CoroutinesRoom. The work comes back either as a suspend call that resumes through the
 * Continuation or as a Flow.
 */
public final class ItsMeAccountDaoImpl implements AccountDao2 {
  /**
   * Target of every query and transaction, and the database each adapter and shared statement is
   * built against.
   */
  private final RoomDatabase database;

  /**
   * Writes a whole account with INSERT OR REPLACE. When the new row conflicts with a stored one on
   * a unique key, such as a matching pairingUId, SQLite removes the old row and inserts the new
   * one instead of failing.
   */
  private final EntityInsertionAdapter<ItsMeAccount> insertionAdapter;

  /**
   * Encodes license, settings and profile as JSON strings and the three enums as integers, in both
   * directions. The same instance serves every bind and every read, so the formats written and
   * decoded match.
   */
  private final EnumAndJsonConverters converters = new EnumAndJsonConverters();

  /**
   * Turns linkedPairingUIds into a single JSON text column and back.
   */
  private final StringListConverter listConverter = new StringListConverter();

  /**
   * Deletes rows matched on pairingUId alone, so the other fields of the passed account play no
   * part in which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<ItsMeAccount> deletionAdapter;

  /**
   * Rewrites every column of the row whose pairingUId equals the entity's. UPDATE OR ABORT makes a
   * constraint violation abort the statement and undo its changes rather than replace rows.
   */
  private final EntityDeletionOrUpdateAdapter<ItsMeAccount> updateAdapter;

  /**
   * Shared statements are compiled once and reused: callers acquire one, bind it, execute it and
   * release it. Each of these five touches only the columns its SQL names.
   */
  private final SharedSQLiteStatement updateLastModifiedStatement;

  /**
   * Sets only the status column and leaves the rest of the row as stored.
   */
  private final SharedSQLiteStatement updateStatusStatement;

  /**
   * Replaces only the userProfileResponse JSON, leaving license, settings and the other columns
   * untouched.
   */
  private final SharedSQLiteStatement updateProfileStatement;

  /**
   * Deletes by a pairingUId value rather than by entity, so a caller needs only the key.
   */
  private final SharedSQLiteStatement deleteByIdStatement;

  /**
   * Has no placeholders, so deleteAllAccounts binds nothing before executing it.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  /**
   * Only builds the adapters and statements against the given database; no SQL runs here. Each SQL
   * text is compiled later, when its statement is first acquired.
   */
  public ItsMeAccountDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<ItsMeAccount>(__db) {
      @Override
      public String createQuery() {
        // The twelve placeholders follow the column order, and bind below must fill positions 1 to
        // 12 in exactly this order. Adding a column means changing both this list and every bind
        // index after it.
        return "INSERT OR REPLACE INTO `ItsMeAccount` (`pairingUId`,`license`,`lastModified`,`email`,`userSettings`,`oldAccount`,`enrollmentType`,`status`,`accountType`,`issuer`,`linkedPairingUIds`,`userProfileResponse`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ItsMeAccount entity) {
        // Nullable strings are bound as SQL NULL when absent, because bindString rejects null.
        if (entity.getPairingUId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getPairingUId());
        }
        final String _tmp;
        // The converter may yield null for the license, which is then stored as NULL. The read
        // loops pass that NULL back into licenseFromJson.
        _tmp = converters.licenseToJson(entity.getLicense());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        // lastModified is a primitive long and is always bound. It is the sort key for the
        // newest-account queries.
        statement.bindLong(3, entity.getLastModified());
        if (entity.getEmail() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getEmail());
        }
        final String _tmp_1;
        _tmp_1 = converters.settingsToJson(entity.getUserSettings());
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_1);
        }
        final int _tmp_2;
        // Booleans are stored as 1 or 0, and the readers treat any nonzero value as true.
        _tmp_2 = entity.getOldAccount() ? 1 : 0;
        statement.bindLong(6, _tmp_2);
        // Enum columns are bound straight from the converter's int with no null branch, so the
        // converter alone decides what a null enum value becomes.
        statement.bindLong(7, converters.enrollmentTypeToInt(entity.getEnrollmentType()));
        statement.bindLong(8, converters.accountStatusToInt(entity.getStatus()));
        statement.bindLong(9, converters.accountTypeToInt(entity.getAccountType()));
        if (entity.getIssuer() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getIssuer());
        }
        final String _tmp_3;
        // The whole list is stored as one JSON string, and a null result from the converter
        // becomes NULL.
        _tmp_3 = listConverter.listToJson(entity.getLinkedPairingUIds());
        if (_tmp_3 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = converters.profileToJson(entity.getUserProfileResponse());
        if (_tmp_4 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_4);
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ItsMeAccount>(__db) {
      @Override
      public String createQuery() {
        // Only the key is bound. If the entity's pairingUId is null, the comparison with NULL
        // matches no row in SQL, so nothing is deleted and the adapter counts 0.
        return "DELETE FROM `ItsMeAccount` WHERE `pairingUId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ItsMeAccount entity) {
        if (entity.getPairingUId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getPairingUId());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ItsMeAccount>(__db) {
      @Override
      public String createQuery() {
        // Thirteen placeholders: twelve SET values, then the key in the WHERE clause.
        return "UPDATE OR ABORT `ItsMeAccount` SET `pairingUId` = ?,`license` = ?,`lastModified` = ?,`email` = ?,`userSettings` = ?,`oldAccount` = ?,`enrollmentType` = ?,`status` = ?,`accountType` = ?,`issuer` = ?,`linkedPairingUIds` = ?,`userProfileResponse` = ? WHERE `pairingUId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ItsMeAccount entity) {
        if (entity.getPairingUId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getPairingUId());
        }
        final String _tmp;
        _tmp = converters.licenseToJson(entity.getLicense());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        statement.bindLong(3, entity.getLastModified());
        if (entity.getEmail() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getEmail());
        }
        final String _tmp_1;
        _tmp_1 = converters.settingsToJson(entity.getUserSettings());
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_1);
        }
        final int _tmp_2;
        _tmp_2 = entity.getOldAccount() ? 1 : 0;
        statement.bindLong(6, _tmp_2);
        statement.bindLong(7, converters.enrollmentTypeToInt(entity.getEnrollmentType()));
        statement.bindLong(8, converters.accountStatusToInt(entity.getStatus()));
        statement.bindLong(9, converters.accountTypeToInt(entity.getAccountType()));
        if (entity.getIssuer() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getIssuer());
        }
        final String _tmp_3;
        _tmp_3 = listConverter.listToJson(entity.getLinkedPairingUIds());
        if (_tmp_3 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = converters.profileToJson(entity.getUserProfileResponse());
        if (_tmp_4 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_4);
        }
        // Position 13 binds the same pairingUId again as the lookup key. This adapter can
        // therefore change the other fields but cannot move a row to a new key.
        if (entity.getPairingUId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getPairingUId());
        }
      }
    };
    this.updateLastModifiedStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Binds lastModified first and pairingUId second, the order updateLastUsed follows.
        final String _query = "UPDATE ItsMeAccount SET lastModified=? WHERE pairingUId = ?";
        return _query;
      }
    };
    this.updateStatusStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE ItsMeAccount SET status=? WHERE pairingUId = ?";
        return _query;
      }
    };
    this.updateProfileStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE ItsMeAccount SET userProfileResponse=? WHERE pairingUId = ?";
        return _query;
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on the key in the same way deletionAdapter does, but takes the key value
        // directly.
        final String _query = "DELETE FROM ItsMeAccount where pairingUId = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ItsMeAccount";
        return _query;
      }
    };
  }

  /**
   * Reports no converter classes for the database to provide. This DAO builds its own
   * EnumAndJsonConverters and StringListConverter as fields instead.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Returns a Flow of the full table that Room re-queries whenever ItsMeAccount is invalidated,
   * such as after insertAccount or any update or delete here. An empty table emits an empty list,
   * never null.
   */
  @Override
  public Flow<List<ItsMeAccount>> observeAccounts() {
    final String _sql = "SELECT * FROM ItsMeAccount";
    // The pooled query object is shared by every re-run of the Callable below, so it is released
    // in finalize rather than after the first run. Releasing it earlier would hand it back to the
    // pool while the flow still needs it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the query is not wrapped in a transaction. The table array names the table the
    // flow listens to for invalidation.
    return CoroutinesRoom.createFlow(database, false, new String[] {"ItsMeAccount"}, new Callable<List<ItsMeAccount>>() {
      @Override
      public List<ItsMeAccount> call() {
        // The cursor is closed in finally, so an exception while decoding a row still frees it.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow
          // throws IllegalArgumentException if the result lacks a column, so a schema mismatch
          // fails at once instead of reading the wrong field.
          final int _cursorIndexOfPairingUId = CursorUtil.getColumnIndexOrThrow(_cursor, "pairingUId");
          final int _cursorIndexOfLicense = CursorUtil.getColumnIndexOrThrow(_cursor, "license");
          final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfUserSettings = CursorUtil.getColumnIndexOrThrow(_cursor, "userSettings");
          final int _cursorIndexOfOldAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "oldAccount");
          final int _cursorIndexOfEnrollmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "enrollmentType");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfAccountType = CursorUtil.getColumnIndexOrThrow(_cursor, "accountType");
          final int _cursorIndexOfIssuer = CursorUtil.getColumnIndexOrThrow(_cursor, "issuer");
          final int _cursorIndexOfLinkedPairingUIds = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedPairingUIds");
          final int _cursorIndexOfUserProfileResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfileResponse");
          // getCount only presizes the list, and each moveToNext adds exactly one account. Rows
          // arrive in whatever order SQLite returns them, since the query has no ORDER BY.
          final List<ItsMeAccount> _result = new ArrayList<ItsMeAccount>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ItsMeAccount _item;
            final String _tmpPairingUId;
            // Each nullable text column is checked with isNull first, so a stored NULL becomes a
            // Java null without going through getString.
            if (_cursor.isNull(_cursorIndexOfPairingUId)) {
              _tmpPairingUId = null;
            } else {
              _tmpPairingUId = _cursor.getString(_cursorIndexOfPairingUId);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfLicense)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfLicense);
            }
            final ItsMeLicense _tmpLicense;
            // The raw JSON, or null, goes through the same converter instance that encoded it.
            _tmpLicense = converters.licenseFromJson(_tmp);
            final long _tmpLastModified;
            _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUserSettings)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfUserSettings);
            }
            final UserSettingsResponse _tmpUserSettings;
            _tmpUserSettings = converters.settingsFromJson(_tmp_1);
            final boolean _tmpOldAccount;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfOldAccount);
            // Example: a stored 1 gives true and 0 gives false; any other nonzero integer also
            // reads as true.
            _tmpOldAccount = _tmp_2 != 0;
            final PairingSource _tmpEnrollmentType;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfEnrollmentType);
            // The stored int is mapped back through the converter. This mapping must mirror
            // enrollmentTypeToInt, or rows come back with the wrong enum.
            _tmpEnrollmentType = converters.intToEnrollmentType(_tmp_3);
            final SessionStatus _tmpStatus;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfStatus);
            _tmpStatus = converters.intToAccountStatus(_tmp_4);
            final AccountProvider _tmpAccountType;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAccountType);
            _tmpAccountType = converters.intToAccountType(_tmp_5);
            final String _tmpIssuer;
            if (_cursor.isNull(_cursorIndexOfIssuer)) {
              _tmpIssuer = null;
            } else {
              _tmpIssuer = _cursor.getString(_cursorIndexOfIssuer);
            }
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfLinkedPairingUIds)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfLinkedPairingUIds);
            }
            final List<String> _tmpLinkedPairingUIds;
            _tmpLinkedPairingUIds = listConverter.listFromJson(_tmp_6);
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfUserProfileResponse)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfUserProfileResponse);
            }
            final UserProfileResponse _tmpUserProfileResponse;
            _tmpUserProfileResponse = converters.profileFromJson(_tmp_7);
            // Arguments are passed by position, so they must line up with ItsMeAccount's
            // constructor parameters. Swapping two strings such as email and issuer would compile
            // and silently mix the fields.
            _item = new ItsMeAccount(_tmpPairingUId,_tmpLicense,_tmpLastModified,_tmpEmail,_tmpUserSettings,_tmpOldAccount,_tmpEnrollmentType,_tmpStatus,_tmpAccountType,_tmpIssuer,_tmpLinkedPairingUIds,_tmpUserProfileResponse);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Runs when the Callable is garbage collected, which happens once the flow no longer holds
      // it. At that point the shared query can go back to Room's pool.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * One-shot form of observeAccounts: runs the same SELECT once on Room's query path and resumes
   * the caller with the list. An empty table gives an empty list rather than null.
   */
  @Override
  public Object getAccounts(final Continuation<? super List<ItsMeAccount>> $completion) {
    final String _sql = "SELECT * FROM ItsMeAccount";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cancellation signal lets CoroutinesRoom cancel the running query if the calling
    // coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<ItsMeAccount>>() {
      @Override
      public List<ItsMeAccount> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfPairingUId = CursorUtil.getColumnIndexOrThrow(_cursor, "pairingUId");
          final int _cursorIndexOfLicense = CursorUtil.getColumnIndexOrThrow(_cursor, "license");
          final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfUserSettings = CursorUtil.getColumnIndexOrThrow(_cursor, "userSettings");
          final int _cursorIndexOfOldAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "oldAccount");
          final int _cursorIndexOfEnrollmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "enrollmentType");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfAccountType = CursorUtil.getColumnIndexOrThrow(_cursor, "accountType");
          final int _cursorIndexOfIssuer = CursorUtil.getColumnIndexOrThrow(_cursor, "issuer");
          final int _cursorIndexOfLinkedPairingUIds = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedPairingUIds");
          final int _cursorIndexOfUserProfileResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfileResponse");
          final List<ItsMeAccount> _result = new ArrayList<ItsMeAccount>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ItsMeAccount _item;
            final String _tmpPairingUId;
            if (_cursor.isNull(_cursorIndexOfPairingUId)) {
              _tmpPairingUId = null;
            } else {
              _tmpPairingUId = _cursor.getString(_cursorIndexOfPairingUId);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfLicense)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfLicense);
            }
            final ItsMeLicense _tmpLicense;
            _tmpLicense = converters.licenseFromJson(_tmp);
            final long _tmpLastModified;
            _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUserSettings)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfUserSettings);
            }
            final UserSettingsResponse _tmpUserSettings;
            _tmpUserSettings = converters.settingsFromJson(_tmp_1);
            final boolean _tmpOldAccount;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfOldAccount);
            _tmpOldAccount = _tmp_2 != 0;
            final PairingSource _tmpEnrollmentType;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfEnrollmentType);
            _tmpEnrollmentType = converters.intToEnrollmentType(_tmp_3);
            final SessionStatus _tmpStatus;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfStatus);
            _tmpStatus = converters.intToAccountStatus(_tmp_4);
            final AccountProvider _tmpAccountType;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAccountType);
            _tmpAccountType = converters.intToAccountType(_tmp_5);
            final String _tmpIssuer;
            if (_cursor.isNull(_cursorIndexOfIssuer)) {
              _tmpIssuer = null;
            } else {
              _tmpIssuer = _cursor.getString(_cursorIndexOfIssuer);
            }
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfLinkedPairingUIds)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfLinkedPairingUIds);
            }
            final List<String> _tmpLinkedPairingUIds;
            _tmpLinkedPairingUIds = listConverter.listFromJson(_tmp_6);
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfUserProfileResponse)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfUserProfileResponse);
            }
            final UserProfileResponse _tmpUserProfileResponse;
            _tmpUserProfileResponse = converters.profileFromJson(_tmp_7);
            _item = new ItsMeAccount(_tmpPairingUId,_tmpLicense,_tmpLastModified,_tmpEmail,_tmpUserSettings,_tmpOldAccount,_tmpEnrollmentType,_tmpStatus,_tmpAccountType,_tmpIssuer,_tmpLinkedPairingUIds,_tmpUserProfileResponse);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike the flow, this query runs only once, so it goes back to the pool right after
          // the cursor closes.
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Emits the account with the highest lastModified, or null when the table is empty, and emits
   * again on every change to the table. Example: for rows with lastModified 100 and 250 it emits
   * the 250 row; after updateLastUsed sets the first to 300, the flow re-runs and emits that row
   * instead. Rows with equal lastModified have no defined order.
   */
  @Override
  public Flow<ItsMeAccount> observeAccount() {
    final String _sql = "SELECT * FROM ItsMeAccount ORDER BY lastModified DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(database, false, new String[] {"ItsMeAccount"}, new Callable<ItsMeAccount>() {
      @Override
      public ItsMeAccount call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfPairingUId = CursorUtil.getColumnIndexOrThrow(_cursor, "pairingUId");
          final int _cursorIndexOfLicense = CursorUtil.getColumnIndexOrThrow(_cursor, "license");
          final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfUserSettings = CursorUtil.getColumnIndexOrThrow(_cursor, "userSettings");
          final int _cursorIndexOfOldAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "oldAccount");
          final int _cursorIndexOfEnrollmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "enrollmentType");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfAccountType = CursorUtil.getColumnIndexOrThrow(_cursor, "accountType");
          final int _cursorIndexOfIssuer = CursorUtil.getColumnIndexOrThrow(_cursor, "issuer");
          final int _cursorIndexOfLinkedPairingUIds = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedPairingUIds");
          final int _cursorIndexOfUserProfileResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfileResponse");
          final ItsMeAccount _result;
          // LIMIT 1 allows at most one row. When moveToFirst returns false the table was empty,
          // and the result is null.
          if (_cursor.moveToFirst()) {
            final String _tmpPairingUId;
            if (_cursor.isNull(_cursorIndexOfPairingUId)) {
              _tmpPairingUId = null;
            } else {
              _tmpPairingUId = _cursor.getString(_cursorIndexOfPairingUId);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfLicense)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfLicense);
            }
            final ItsMeLicense _tmpLicense;
            _tmpLicense = converters.licenseFromJson(_tmp);
            final long _tmpLastModified;
            _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUserSettings)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfUserSettings);
            }
            final UserSettingsResponse _tmpUserSettings;
            _tmpUserSettings = converters.settingsFromJson(_tmp_1);
            final boolean _tmpOldAccount;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfOldAccount);
            _tmpOldAccount = _tmp_2 != 0;
            final PairingSource _tmpEnrollmentType;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfEnrollmentType);
            _tmpEnrollmentType = converters.intToEnrollmentType(_tmp_3);
            final SessionStatus _tmpStatus;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfStatus);
            _tmpStatus = converters.intToAccountStatus(_tmp_4);
            final AccountProvider _tmpAccountType;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAccountType);
            _tmpAccountType = converters.intToAccountType(_tmp_5);
            final String _tmpIssuer;
            if (_cursor.isNull(_cursorIndexOfIssuer)) {
              _tmpIssuer = null;
            } else {
              _tmpIssuer = _cursor.getString(_cursorIndexOfIssuer);
            }
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfLinkedPairingUIds)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfLinkedPairingUIds);
            }
            final List<String> _tmpLinkedPairingUIds;
            _tmpLinkedPairingUIds = listConverter.listFromJson(_tmp_6);
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfUserProfileResponse)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfUserProfileResponse);
            }
            final UserProfileResponse _tmpUserProfileResponse;
            _tmpUserProfileResponse = converters.profileFromJson(_tmp_7);
            _result = new ItsMeAccount(_tmpPairingUId,_tmpLicense,_tmpLastModified,_tmpEmail,_tmpUserSettings,_tmpOldAccount,_tmpEnrollmentType,_tmpStatus,_tmpAccountType,_tmpIssuer,_tmpLinkedPairingUIds,_tmpUserProfileResponse);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Follows the same lifetime rule as observeAccounts: the query is shared across re-runs and
      // is released only when the Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Looks up one account by its pairingUId and resumes with null when no row matches. A null
   * pairingUId is bound as NULL, and since a comparison with NULL is never true in SQL, this also
   * yields null.
   */
  @Override
  public Object getAccount(final String pairingUId,
      final Continuation<? super ItsMeAccount> $completion) {
    final String _sql = "SELECT * FROM ItsMeAccount WHERE pairingUId = ?";
    // The 1 is the number of placeholders the pooled query must hold. Binding happens here, before
    // execute, so the Callable only runs the prepared query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pairingUId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pairingUId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<ItsMeAccount>() {
      @Override
      public ItsMeAccount call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfPairingUId = CursorUtil.getColumnIndexOrThrow(_cursor, "pairingUId");
          final int _cursorIndexOfLicense = CursorUtil.getColumnIndexOrThrow(_cursor, "license");
          final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfUserSettings = CursorUtil.getColumnIndexOrThrow(_cursor, "userSettings");
          final int _cursorIndexOfOldAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "oldAccount");
          final int _cursorIndexOfEnrollmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "enrollmentType");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfAccountType = CursorUtil.getColumnIndexOrThrow(_cursor, "accountType");
          final int _cursorIndexOfIssuer = CursorUtil.getColumnIndexOrThrow(_cursor, "issuer");
          final int _cursorIndexOfLinkedPairingUIds = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedPairingUIds");
          final int _cursorIndexOfUserProfileResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfileResponse");
          final ItsMeAccount _result;
          // Only the first matching row is decoded, and any further rows are ignored.
          if (_cursor.moveToFirst()) {
            final String _tmpPairingUId;
            if (_cursor.isNull(_cursorIndexOfPairingUId)) {
              _tmpPairingUId = null;
            } else {
              _tmpPairingUId = _cursor.getString(_cursorIndexOfPairingUId);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfLicense)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfLicense);
            }
            final ItsMeLicense _tmpLicense;
            _tmpLicense = converters.licenseFromJson(_tmp);
            final long _tmpLastModified;
            _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUserSettings)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfUserSettings);
            }
            final UserSettingsResponse _tmpUserSettings;
            _tmpUserSettings = converters.settingsFromJson(_tmp_1);
            final boolean _tmpOldAccount;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfOldAccount);
            _tmpOldAccount = _tmp_2 != 0;
            final PairingSource _tmpEnrollmentType;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfEnrollmentType);
            _tmpEnrollmentType = converters.intToEnrollmentType(_tmp_3);
            final SessionStatus _tmpStatus;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfStatus);
            _tmpStatus = converters.intToAccountStatus(_tmp_4);
            final AccountProvider _tmpAccountType;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAccountType);
            _tmpAccountType = converters.intToAccountType(_tmp_5);
            final String _tmpIssuer;
            if (_cursor.isNull(_cursorIndexOfIssuer)) {
              _tmpIssuer = null;
            } else {
              _tmpIssuer = _cursor.getString(_cursorIndexOfIssuer);
            }
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfLinkedPairingUIds)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfLinkedPairingUIds);
            }
            final List<String> _tmpLinkedPairingUIds;
            _tmpLinkedPairingUIds = listConverter.listFromJson(_tmp_6);
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfUserProfileResponse)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfUserProfileResponse);
            }
            final UserProfileResponse _tmpUserProfileResponse;
            _tmpUserProfileResponse = converters.profileFromJson(_tmp_7);
            _result = new ItsMeAccount(_tmpPairingUId,_tmpLicense,_tmpLastModified,_tmpEmail,_tmpUserSettings,_tmpOldAccount,_tmpEnrollmentType,_tmpStatus,_tmpAccountType,_tmpIssuer,_tmpLinkedPairingUIds,_tmpUserProfileResponse);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // This query runs only once, so it is returned to the pool as soon as the cursor is
          // closed.
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Inserts or replaces one account inside a write transaction. The flows listen to this table, so
   * every observer re-runs after the commit.
   */
  @Override
  public Object insertAccount(final ItsMeAccount account,
      final Continuation<? super Unit> $completion) {
    // true selects Room's transaction path for the callable, but the transaction itself is opened
    // inside the callable.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // setTransactionSuccessful must come before endTransaction. If the insert throws, the flag
        // is never set and endTransaction rolls the write back.
        database.beginTransaction();
        try {
          // The adapter acquires its statement, runs bind with this account and executes the
          // INSERT OR REPLACE.
          insertionAdapter.insert(account);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Returns once with the row that has the largest lastModified, the same row observeAccount
   * emits, or null when the table is empty. Despite the name, the row is chosen by lastModified,
   * not by insertion order.
   */
  @Override
  public Object getFirstAccount(final Continuation<? super ItsMeAccount> $completion) {
    final String _sql = "SELECT * FROM ItsMeAccount ORDER BY lastModified DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<ItsMeAccount>() {
      @Override
      public ItsMeAccount call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfPairingUId = CursorUtil.getColumnIndexOrThrow(_cursor, "pairingUId");
          final int _cursorIndexOfLicense = CursorUtil.getColumnIndexOrThrow(_cursor, "license");
          final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfUserSettings = CursorUtil.getColumnIndexOrThrow(_cursor, "userSettings");
          final int _cursorIndexOfOldAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "oldAccount");
          final int _cursorIndexOfEnrollmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "enrollmentType");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfAccountType = CursorUtil.getColumnIndexOrThrow(_cursor, "accountType");
          final int _cursorIndexOfIssuer = CursorUtil.getColumnIndexOrThrow(_cursor, "issuer");
          final int _cursorIndexOfLinkedPairingUIds = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedPairingUIds");
          final int _cursorIndexOfUserProfileResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfileResponse");
          final ItsMeAccount _result;
          if (_cursor.moveToFirst()) {
            final String _tmpPairingUId;
            if (_cursor.isNull(_cursorIndexOfPairingUId)) {
              _tmpPairingUId = null;
            } else {
              _tmpPairingUId = _cursor.getString(_cursorIndexOfPairingUId);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfLicense)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfLicense);
            }
            final ItsMeLicense _tmpLicense;
            _tmpLicense = converters.licenseFromJson(_tmp);
            final long _tmpLastModified;
            _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUserSettings)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfUserSettings);
            }
            final UserSettingsResponse _tmpUserSettings;
            _tmpUserSettings = converters.settingsFromJson(_tmp_1);
            final boolean _tmpOldAccount;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfOldAccount);
            _tmpOldAccount = _tmp_2 != 0;
            final PairingSource _tmpEnrollmentType;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfEnrollmentType);
            _tmpEnrollmentType = converters.intToEnrollmentType(_tmp_3);
            final SessionStatus _tmpStatus;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfStatus);
            _tmpStatus = converters.intToAccountStatus(_tmp_4);
            final AccountProvider _tmpAccountType;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAccountType);
            _tmpAccountType = converters.intToAccountType(_tmp_5);
            final String _tmpIssuer;
            if (_cursor.isNull(_cursorIndexOfIssuer)) {
              _tmpIssuer = null;
            } else {
              _tmpIssuer = _cursor.getString(_cursorIndexOfIssuer);
            }
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfLinkedPairingUIds)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfLinkedPairingUIds);
            }
            final List<String> _tmpLinkedPairingUIds;
            _tmpLinkedPairingUIds = listConverter.listFromJson(_tmp_6);
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfUserProfileResponse)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfUserProfileResponse);
            }
            final UserProfileResponse _tmpUserProfileResponse;
            _tmpUserProfileResponse = converters.profileFromJson(_tmp_7);
            _result = new ItsMeAccount(_tmpPairingUId,_tmpLicense,_tmpLastModified,_tmpEmail,_tmpUserSettings,_tmpOldAccount,_tmpEnrollmentType,_tmpStatus,_tmpAccountType,_tmpIssuer,_tmpLinkedPairingUIds,_tmpUserProfileResponse);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Changes only the status of the row with this pairingUId. A key that matches nothing updates
   * zero rows without error, and the caller gets no count back.
   */
  @Override
  public Object updateAccountStatus(final String pairingUId, final SessionStatus status,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // Acquiring borrows the shared compiled statement. It must be released in finally so the
        // next caller can reuse it, even if execution throws.
        final SupportSQLiteStatement _stmt = updateStatusStatement.acquire();
        // Status is encoded with the same accountStatusToInt the insert path uses, so readers
        // decode it with intToAccountStatus.
        _stmt.bindLong(1, converters.accountStatusToInt(status));
        int _argIndex = 2;
        if (pairingUId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, pairingUId);
        }
        // The statement is bound before the transaction opens, so only its execution sits inside
        // the transaction.
        database.beginTransaction();
        try {
          // executeUpdateDelete returns the number of changed rows, and that count is discarded
          // here.
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          updateStatusStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Removes every row with one statement in one transaction. Afterwards observeAccounts emits an
   * empty list and observeAccount emits null.
   */
  @Override
  public Object deleteAllAccounts(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // endTransaction runs before release, so the statement is returned only after the commit
          // or rollback has finished.
          database.endTransaction();
          deleteAllStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Deletes each passed account by pairingUId in one transaction and returns the number of rows
   * actually removed. Example: three accounts, one of them already gone, give 2; an empty array
   * gives 0. If any delete throws, none of them commit.
   */
  @Override
  public Object deleteAccounts(final ItsMeAccount[] accounts,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() {
        int _total = 0;
        database.beginTransaction();
        try {
          // handleMultiple runs the delete once per element and adds up the affected-row counts.
          _total +=deletionAdapter.handleMultiple(accounts);
          database.setTransactionSuccessful();
          return _total;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Writes lastUsed into the lastModified column, which is what observeAccount and getFirstAccount
   * sort on. Giving an account the newest value makes it the one they return.
   */
  @Override
  public Object updateLastUsed(final String pairingUId, final long lastUsed,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        final SupportSQLiteStatement _stmt = updateLastModifiedStatement.acquire();
        int _argIndex = 1;
        // Bind order follows the SQL: position 1 is the timestamp and position 2 is the key.
        _stmt.bindLong(_argIndex, lastUsed);
        _argIndex = 2;
        if (pairingUId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, pairingUId);
        }
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          updateLastModifiedStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Replaces only the stored profile JSON of one account. If the converter returns null for the
   * profile, NULL is stored, and later reads pass that NULL back into profileFromJson.
   */
  @Override
  public Object updateProfile(final String pairingUId,
      final UserProfileResponse userProfileResponse,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        final SupportSQLiteStatement _stmt = updateProfileStatement.acquire();
        int _argIndex = 1;
        final String _tmp;
        // Uses the same profileToJson as the insertion adapter, so rows written by either path
        // decode the same way.
        _tmp = converters.profileToJson(userProfileResponse);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 2;
        if (pairingUId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, pairingUId);
        }
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          updateProfileStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Deletes the row whose pairingUId matches the given account, in its own transaction. A missing
   * row is not an error, and nothing is returned.
   */
  @Override
  public Object deleteAccount(final ItsMeAccount account,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          // Deletes the account's row through the deletion adapter.
          deletionAdapter.handle(account);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Returns the number of stored accounts. COUNT(*) always yields exactly one non-null row, so an
   * empty table gives 0.
   */
  @Override
  public Object getAccountCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM ItsMeAccount";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            // Column 0 is the only result column, so it is read by position rather than by name.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
