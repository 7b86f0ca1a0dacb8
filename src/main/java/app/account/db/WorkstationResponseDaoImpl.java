/*
 * Stores WorkstationResponse objects in an SQLite table named WorkstationResponse through Room,
 * and reads them back. The constructor builds an insert adapter and an update adapter that share
 * one WorkstationMapper. Each adapter maps the entity's twenty fields to ordered placeholders,
 * turning the lock state into an integer, the system attributes into JSON text and booleans into 1
 * or 0. insertWorkstations writes a whole list in one transaction as a suspending call.
 * getWorkstationsByPairingUid runs a filtered SELECT off the caller's thread and rebuilds each row
 * with the reverse conversions. The column order in every SQL string must stay in step with the
 * bind and read indices.
 */
package app.account.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;

import app.account.LockStatus;

import com.bravora.android.sdk.api.models.response.WorkstationResponse;
import com.bravora.android.sdk.api.models.response.WorkstationSystemAttributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Implements WorkstationDao with methods that return Object and take a Continuation, so Kotlin
 * callers use them as suspend functions and receive results through CoroutinesRoom.execute.
 */
public final class WorkstationResponseDaoImpl implements app.account.db.WorkstationDao {
  /**
   * The database that both adapters compile their statements against, and that the transaction in
   * insertWorkstations runs on.
   */
  private final RoomDatabase database;

  private final EntityInsertionAdapter<WorkstationResponse> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<WorkstationResponse> updateAdapter;

  /**
   * Converts the state and systemAttributes columns for the two adapters and for the read path;
   * all of them must use the same mapping so that a stored ordinal or JSON string decodes back to
   * the value that was written.
   */
  private final WorkstationMapper converters = new WorkstationMapper();

  public WorkstationResponseDaoImpl(RoomDatabase database) {
    this.database = database;
    // Each entity passed in becomes one row; when a uniqueness constraint conflicts, the existing
    // row is replaced instead of the insert failing.
    this.insertionAdapter = new EntityInsertionAdapter<WorkstationResponse>(database) {
      @Override
      public String createQuery() {
        // Lists twenty columns with twenty placeholders, and placeholder n takes whatever bind
        // sets at index n, so adding or reordering a column means changing this list and every
        // bind index together.
        return "INSERT OR REPLACE INTO `WorkstationResponse` (`id`,`uniqueWorkstationId`,`uniqueDeviceId`,`name`,`username`,`state`,`systemAttributes`,`userId`,`paired`,`lastIPAddress`,`publicKey`,`domainName`,`operatingSystem`,`uniqueUserId`,`pinned`,`persistent`,`encryptedTotpSeed`,`totpSeed`,`pairingUid`,`content`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, WorkstationResponse entity) {
        // id is a primitive long bound with no null check; in the update adapter the same value is
        // bound again to pick the target row.
        statement.bindLong(1, entity.getId());
        // Nullable text columns all follow this pattern: SQL NULL when the getter returns null,
        // otherwise the string, so bindString is only ever given non-null values.
        if (entity.getUniqueWorkstationId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUniqueWorkstationId());
        }
        if (entity.getUniqueDeviceId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getUniqueDeviceId());
        }
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getName());
        }
        if (entity.getUsername() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getUsername());
        }
        // The mapper may return null for the state; that is stored as SQL NULL instead of an
        // ordinal, and stateFromOrdinal receives the same null on read.
        final Integer _tmp = converters.stateToOrdinal(entity.getState());
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp);
        }
        // systemAttributes is stored as the JSON text the mapper produces, and a null result is
        // stored as NULL.
        final String _tmp_1 = converters.attributesToJson(entity.getSystemAttributes());
        if (_tmp_1 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_1);
        }
        statement.bindLong(8, entity.getUserId());
        // paired is a primitive boolean stored as 1 for true and 0 for false, so this path never
        // writes NULL to the column.
        final int _tmp_2 = entity.getPaired() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        if (entity.getLastIPAddress() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getLastIPAddress());
        }
        if (entity.getPublicKey() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getPublicKey());
        }
        if (entity.getDomainName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getDomainName());
        }
        if (entity.getOperatingSystem() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getOperatingSystem());
        }
        if (entity.getUniqueUserId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getUniqueUserId());
        }
        final int _tmp_3 = entity.getPinned() ? 1 : 0;
        statement.bindLong(15, _tmp_3);
        // persistent is a nullable Boolean with three stored forms: NULL when unset, 1 for true
        // and 0 for false; the read path keeps NULL apart from false.
        final Integer _tmp_4;
        if (entity.getPersistent() == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = entity.getPersistent() ? 1 : 0;
        }
        if (_tmp_4 == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, _tmp_4);
        }
        if (entity.getEncryptedTotpSeed() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getEncryptedTotpSeed());
        }
        if (entity.getTotpSeed() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getTotpSeed());
        }
        if (entity.getPairingUid() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getPairingUid());
        }
        // content is bound last at index 20, matching the final column in the list.
        if (entity.getContent() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getContent());
        }
      }
    };
    // Rewrites every column of the row whose id matches; OR ABORT makes a constraint violation
    // abort the statement instead of replacing another row.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<WorkstationResponse>(database) {
      @Override
      public String createQuery() {
        // The SET list uses placeholders 1 to 20 in the same order as the insert, and the
        // twenty-first placeholder is the WHERE id.
        return "UPDATE OR ABORT `WorkstationResponse` SET `id` = ?,`uniqueWorkstationId` = ?,`uniqueDeviceId` = ?,`name` = ?,`username` = ?,`state` = ?,`systemAttributes` = ?,`userId` = ?,`paired` = ?,`lastIPAddress` = ?,`publicKey` = ?,`domainName` = ?,`operatingSystem` = ?,`uniqueUserId` = ?,`pinned` = ?,`persistent` = ?,`encryptedTotpSeed` = ?,`totpSeed` = ?,`pairingUid` = ?,`content` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, WorkstationResponse entity) {
        // Indices 1 to 20 are bound exactly as in the insert adapter, so when a column changes,
        // both bind methods must change in the same way.
        statement.bindLong(1, entity.getId());
        if (entity.getUniqueWorkstationId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUniqueWorkstationId());
        }
        if (entity.getUniqueDeviceId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getUniqueDeviceId());
        }
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getName());
        }
        if (entity.getUsername() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getUsername());
        }
        final Integer _tmp = converters.stateToOrdinal(entity.getState());
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp);
        }
        final String _tmp_1 = converters.attributesToJson(entity.getSystemAttributes());
        if (_tmp_1 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_1);
        }
        statement.bindLong(8, entity.getUserId());
        final int _tmp_2 = entity.getPaired() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        if (entity.getLastIPAddress() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getLastIPAddress());
        }
        if (entity.getPublicKey() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getPublicKey());
        }
        if (entity.getDomainName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getDomainName());
        }
        if (entity.getOperatingSystem() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getOperatingSystem());
        }
        if (entity.getUniqueUserId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getUniqueUserId());
        }
        final int _tmp_3 = entity.getPinned() ? 1 : 0;
        statement.bindLong(15, _tmp_3);
        final Integer _tmp_4;
        if (entity.getPersistent() == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = entity.getPersistent() ? 1 : 0;
        }
        if (_tmp_4 == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, _tmp_4);
        }
        if (entity.getEncryptedTotpSeed() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getEncryptedTotpSeed());
        }
        if (entity.getTotpSeed() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getTotpSeed());
        }
        if (entity.getPairingUid() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getPairingUid());
        }
        if (entity.getContent() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getContent());
        }
        // Binds id again for the WHERE clause, so an entity with id 7 updates the row with id 7;
        // because SET also writes the same id, the key is left unchanged.
        statement.bindLong(21, entity.getId());
      }
    };
  }

  // This DAO needs no extra type converter classes.
  public static List<Class<?>> emptyClassList() {
    // Returns the shared immutable empty list, so callers cannot add to it.
    return Collections.emptyList();
  }

  @Override
  public Object insertWorkstations(final List<WorkstationResponse> workstations,
      Continuation<? super Unit> continuation) {
    // The true flag marks the work as a write transaction, so Room runs the Callable on its
    // transaction executor and the caller's coroutine suspends instead of blocking.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // The explicit transaction makes the batch all-or-nothing. If any insert throws,
        // setTransactionSuccessful is skipped and endTransaction in the finally block rolls back
        // every row already written in this call. An empty list commits a transaction that writes
        // no rows.
        database.beginTransaction();
        try {
          insertionAdapter.insert(workstations);
          database.setTransactionSuccessful();
          // Unit.INSTANCE is Kotlin's empty result, which the Continuation expects when the write
          // finishes.
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getWorkstationsByPairingUid(String pairingUids,
      Continuation<? super List<WorkstationResponse>> continuation) {
    // Matches rows by equality on the pairingUid column; several rows may share one value, so the
    // result is a list.
    final String _sql = "SELECT * FROM WorkstationResponse WHERE pairingUid=?";
    // Takes a pooled query object sized for one argument; it has to be released once the cursor is
    // done with it, which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds SQL NULL, and because pairingUid=NULL is never true in SQL, such a
    // call returns an empty list, not the rows whose pairingUid is null.
    if (pairingUids == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pairingUids);
    }
    // Lets cancellation of the calling coroutine cancel the query while it is running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag means no transaction is opened for this read.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<WorkstationResponse>>() {
      @Override
      public List<WorkstationResponse> call() {
        // The false flag reads straight from the live cursor without first copying its rows into
        // memory.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Looks up each column position once by name before the loop, because SELECT * fixes no
          // positions in this code; if a column is missing, getColumnIndexOrThrow throws instead
          // of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUniqueWorkstationId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueWorkstationId");
          final int _cursorIndexOfUniqueDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueDeviceId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfSystemAttributes = CursorUtil.getColumnIndexOrThrow(_cursor, "systemAttributes");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfPaired = CursorUtil.getColumnIndexOrThrow(_cursor, "paired");
          final int _cursorIndexOfLastIPAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "lastIPAddress");
          final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "publicKey");
          final int _cursorIndexOfDomainName = CursorUtil.getColumnIndexOrThrow(_cursor, "domainName");
          final int _cursorIndexOfOperatingSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "operatingSystem");
          final int _cursorIndexOfUniqueUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueUserId");
          final int _cursorIndexOfPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "pinned");
          final int _cursorIndexOfPersistent = CursorUtil.getColumnIndexOrThrow(_cursor, "persistent");
          final int _cursorIndexOfEncryptedTotpSeed = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptedTotpSeed");
          final int _cursorIndexOfTotpSeed = CursorUtil.getColumnIndexOrThrow(_cursor, "totpSeed");
          final int _cursorIndexOfPairingUid = CursorUtil.getColumnIndexOrThrow(_cursor, "pairingUid");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          // Presizes the list to the row count; when no row matches, the result is an empty list,
          // never null.
          final List<WorkstationResponse> _result = new ArrayList<WorkstationResponse>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WorkstationResponse _item;
            // id, and userId below, are read as primitive longs with no null check.
            final long _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUniqueWorkstationId;
            if (_cursor.isNull(_cursorIndexOfUniqueWorkstationId)) {
              _tmpUniqueWorkstationId = null;
            } else {
              _tmpUniqueWorkstationId = _cursor.getString(_cursorIndexOfUniqueWorkstationId);
            }
            final String _tmpUniqueDeviceId;
            if (_cursor.isNull(_cursorIndexOfUniqueDeviceId)) {
              _tmpUniqueDeviceId = null;
            } else {
              _tmpUniqueDeviceId = _cursor.getString(_cursorIndexOfUniqueDeviceId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpUsername;
            if (_cursor.isNull(_cursorIndexOfUsername)) {
              _tmpUsername = null;
            } else {
              _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            }
            // Reads the state as a nullable Integer first, so a NULL column reaches
            // stateFromOrdinal as null and not as 0.
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfState);
            }
            final LockStatus _tmpState;
            _tmpState = converters.stateFromOrdinal(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfSystemAttributes)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfSystemAttributes);
            }
            final WorkstationSystemAttributes _tmpSystemAttributes;
            // attributesFromJson reverses attributesToJson, and a NULL column passes null to it.
            _tmpSystemAttributes = converters.attributesFromJson(_tmp_1);
            final long _tmpUserId;
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            final boolean _tmpPaired;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfPaired);
            // Any non-zero value reads as true: 1 gives true and 0 gives false.
            _tmpPaired = _tmp_2 != 0;
            final String _tmpLastIPAddress;
            if (_cursor.isNull(_cursorIndexOfLastIPAddress)) {
              _tmpLastIPAddress = null;
            } else {
              _tmpLastIPAddress = _cursor.getString(_cursorIndexOfLastIPAddress);
            }
            final String _tmpPublicKey;
            if (_cursor.isNull(_cursorIndexOfPublicKey)) {
              _tmpPublicKey = null;
            } else {
              _tmpPublicKey = _cursor.getString(_cursorIndexOfPublicKey);
            }
            final String _tmpDomainName;
            if (_cursor.isNull(_cursorIndexOfDomainName)) {
              _tmpDomainName = null;
            } else {
              _tmpDomainName = _cursor.getString(_cursorIndexOfDomainName);
            }
            final String _tmpOperatingSystem;
            if (_cursor.isNull(_cursorIndexOfOperatingSystem)) {
              _tmpOperatingSystem = null;
            } else {
              _tmpOperatingSystem = _cursor.getString(_cursorIndexOfOperatingSystem);
            }
            final String _tmpUniqueUserId;
            if (_cursor.isNull(_cursorIndexOfUniqueUserId)) {
              _tmpUniqueUserId = null;
            } else {
              _tmpUniqueUserId = _cursor.getString(_cursorIndexOfUniqueUserId);
            }
            final boolean _tmpPinned;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfPinned);
            _tmpPinned = _tmp_3 != 0;
            final Boolean _tmpPersistent;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfPersistent)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfPersistent);
            }
            // Keeps the three-way value the adapters write: NULL gives null, 0 gives false and 1
            // gives true.
            if (_tmp_4 == null) {
              _tmpPersistent = null;
            } else {
              _tmpPersistent = _tmp_4 != 0;
            }
            final String _tmpEncryptedTotpSeed;
            if (_cursor.isNull(_cursorIndexOfEncryptedTotpSeed)) {
              _tmpEncryptedTotpSeed = null;
            } else {
              _tmpEncryptedTotpSeed = _cursor.getString(_cursorIndexOfEncryptedTotpSeed);
            }
            final String _tmpTotpSeed;
            if (_cursor.isNull(_cursorIndexOfTotpSeed)) {
              _tmpTotpSeed = null;
            } else {
              _tmpTotpSeed = _cursor.getString(_cursorIndexOfTotpSeed);
            }
            final String _tmpPairingUid;
            if (_cursor.isNull(_cursorIndexOfPairingUid)) {
              _tmpPairingUid = null;
            } else {
              _tmpPairingUid = _cursor.getString(_cursorIndexOfPairingUid);
            }
            // The constructor takes the first nineteen columns in table order. content is not
            // among its parameters and is applied through setContent afterwards, so a new column
            // must be added either to the constructor call or to a setter call here.
            _item = new WorkstationResponse(_tmpId, _tmpUniqueWorkstationId, _tmpUniqueDeviceId, _tmpName, _tmpUsername, _tmpState, _tmpSystemAttributes, _tmpUserId, _tmpPaired, _tmpLastIPAddress, _tmpPublicKey, _tmpDomainName, _tmpOperatingSystem, _tmpUniqueUserId, _tmpPinned, _tmpPersistent, _tmpEncryptedTotpSeed, _tmpTotpSeed, _tmpPairingUid);
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            _item.setContent(_tmpContent);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Releasing after the cursor is closed returns the query object to Room's pool; both
          // calls run whether the loop finishes or throws.
          _statement.release();
        }
      }
    }, continuation);
  }
}
