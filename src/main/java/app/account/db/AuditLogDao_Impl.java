/*
 * Stores and reads audit log records in a Room/SQLite table named AuditLogResponse. Writes go
 * through two statement adapters built in the constructor: an insert-or-replace and an update
 * keyed on logUuid. Both bind the fifteen columns in one fixed order and turn four object fields
 * into strings through a shared AuditLogConverters instance. Each DAO method hands a Callable to
 * CoroutinesRoom.execute together with the caller's Continuation. Writes wrap the adapter call in
 * an explicit transaction; reads run a pooled query, map each cursor row back into an
 * AuditLogResponse through the matching converters, and release the cursor and statement in a
 * finally block. The write and read sides must agree on column names and converter pairs, or a
 * stored object will not come back as it went in.
 */
package app.account.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse;
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogSa;
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogTfa;
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogWorkstation;
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogWorkstationEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements AuditLogDao on top of a RoomDatabase. Its only state is the database handle, two
 * write adapters and one converter instance, all set once at construction and shared by every call
 * afterwards.
 */
@SuppressWarnings({ "unchecked", "deprecation" })
public final class AuditLogDao_Impl implements AuditLogDao {
  // Database handle used to open transactions and run queries. Both adapters are created against
  // it, so their compiled statements belong to this database.
  private final RoomDatabase __db;

  // Compiles the INSERT OR REPLACE statement and binds one AuditLogResponse per execution.
  // insertAuditLog and insertAuditLogs both use it, so both follow the same conflict rule.
  private final EntityInsertionAdapter<AuditLogResponse> __insertionAdapterOfAuditLogResponse;

  // Shared by both binders and by every read mapping, so a value written through a ...ToJson
  // method is read back through the ...FromJson method of the same instance. Its field initializer
  // runs before the constructor body, so the anonymous adapters built there already see it set.
  private final AuditLogConverters __auditLogConverters = new AuditLogConverters();

  // Compiles the UPDATE statement and binds sixteen parameters: the fifteen column values, then
  // the row key used by the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<AuditLogResponse> __updateAdapterOfAuditLogResponse;

  // Builds both adapters against the given database. Neither adapter touches the database until a
  // DAO method calls insert or handle.
  public AuditLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAuditLogResponse = new EntityInsertionAdapter<AuditLogResponse>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that when the new row clashes with an existing one on a uniqueness
        // constraint, SQLite deletes the old row and inserts this one instead of failing, so
        // inserting an already stored log overwrites it. The fifteen placeholders are numbered 1
        // to 15 in column order, and the bind method below must fill them in that order.
        return "INSERT OR REPLACE INTO `AuditLogResponse` (`logUuid`,`logId`,`location`,`logType`,`workstation`,`workstationEvent`,`tfa`,`sa`,`event`,`time`,`applicationType`,`application`,`description`,`pairingUid`,`content`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 15 in the same order as the column list. Each value is bound
      // either as text or, when the getter returns null, as SQL NULL, so a missing value is stored
      // as NULL instead of being handed to bindString.
      @Override
      public void bind(final SupportSQLiteStatement statement, final AuditLogResponse value) {
        if (value.getLogUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getLogUuid());
        }
        if (value.getLogId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getLogId());
        }
        if (value.getLocation() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getLocation());
        }
        if (value.getLogType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getLogType());
        }
        // The four object-valued fields (workstation, workstationEvent, tfa, sa) are stored as
        // whatever string the converter returns for them. A null converter result is stored as
        // NULL in that column.
        final String _tmp = __auditLogConverters.workstationToJson(value.getWorkstation());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp);
        }
        final String _tmp_1 = __auditLogConverters.workstationEventToJson(value.getWorkstationEvent());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_1);
        }
        final String _tmp_2 = __auditLogConverters.tfaToJson(value.getTfa());
        if (_tmp_2 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_2);
        }
        final String _tmp_3 = __auditLogConverters.saToJson(value.getSa());
        if (_tmp_3 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_3);
        }
        // The remaining columns, event through content, are plain strings. The getter getDesc
        // feeds the column named description, and the read side maps that column back into the
        // constructor's desc position.
        if (value.getEvent() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getEvent());
        }
        if (value.getTime() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getTime());
        }
        if (value.getApplicationType() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getApplicationType());
        }
        if (value.getApplication() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getApplication());
        }
        if (value.getDesc() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, value.getDesc());
        }
        if (value.getPairingUid() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, value.getPairingUid());
        }
        if (value.getContent() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, value.getContent());
        }
      }
    };
    // UPDATE OR ABORT: if the change breaks a constraint, the statement is undone and an exception
    // propagates, so updateAuditLog never reaches setTransactionSuccessful and its transaction
    // rolls back. Every column, including logUuid itself, is rewritten from the object.
    this.__updateAdapterOfAuditLogResponse = new EntityDeletionOrUpdateAdapter<AuditLogResponse>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `AuditLogResponse` SET `logUuid` = ?,`logId` = ?,`location` = ?,`logType` = ?,`workstation` = ?,`workstationEvent` = ?,`tfa` = ?,`sa` = ?,`event` = ?,`time` = ?,`applicationType` = ?,`application` = ?,`description` = ?,`pairingUid` = ?,`content` = ? WHERE `logUuid` = ?";
      }

      // Binds the same fifteen values as the insert binder at positions 1 to 15, then the key at
      // 16. An object whose logUuid is null binds NULL at position 16. Because `logUuid = NULL` is
      // never true in SQL, that update changes no row.
      @Override
      public void bind(final SupportSQLiteStatement statement, final AuditLogResponse value) {
        if (value.getLogUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getLogUuid());
        }
        if (value.getLogId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getLogId());
        }
        if (value.getLocation() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getLocation());
        }
        if (value.getLogType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getLogType());
        }
        // Uses the same converter calls as the insert binder, so a row written by either statement
        // stores these four columns in the same string form.
        final String _tmp = __auditLogConverters.workstationToJson(value.getWorkstation());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp);
        }
        final String _tmp_1 = __auditLogConverters.workstationEventToJson(value.getWorkstationEvent());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_1);
        }
        final String _tmp_2 = __auditLogConverters.tfaToJson(value.getTfa());
        if (_tmp_2 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_2);
        }
        final String _tmp_3 = __auditLogConverters.saToJson(value.getSa());
        if (_tmp_3 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_3);
        }
        if (value.getEvent() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getEvent());
        }
        if (value.getTime() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getTime());
        }
        if (value.getApplicationType() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getApplicationType());
        }
        if (value.getApplication() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getApplication());
        }
        if (value.getDesc() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, value.getDesc());
        }
        if (value.getPairingUid() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, value.getPairingUid());
        }
        if (value.getContent() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, value.getContent());
        }
        // key for the WHERE clause
        if (value.getLogUuid() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, value.getLogUuid());
        }
      }
    };
  }

  // Lists converter classes that must be supplied to the database builder from outside. The list
  // is empty because this class creates its own AuditLogConverters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Inserts or replaces one record and completes with Unit once the row is written. Passing true
  // to CoroutinesRoom.execute asks Room to run the Callable as a transaction on its own
  // dispatcher; the Callable also brackets the write with begin and end itself.
  @Override
  public Object insertAuditLog(final AuditLogResponse auditLogResponse,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAuditLogResponse.insert(auditLogResponse);
          // Marking success before the finally block is what commits the write. If insert throws,
          // this line is skipped and endTransaction rolls the write back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Inserts or replaces every record in the list inside one transaction. Either all of them are
  // written or, if one throws, none are; an empty list writes nothing and still completes with
  // Unit.
  @Override
  public Object insertAuditLogs(final List<AuditLogResponse> auditLogResponse,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The list overload of insert runs the compiled statement once per element in list
          // order. Two records that clash on a uniqueness constraint leave the later one stored.
          __insertionAdapterOfAuditLogResponse.insert(auditLogResponse);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Overwrites the stored row whose logUuid matches the given object's logUuid. The row count
  // returned by handle is not used, so a record that matches no row finishes normally and changes
  // nothing.
  @Override
  public Object updateAuditLog(final AuditLogResponse auditLogResponse,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Uses the same begin, mark-success, end sequence as the inserts, so an exception from
        // handle leaves the table unchanged.
        __db.beginTransaction();
        try {
          __updateAdapterOfAuditLogResponse.handle(auditLogResponse);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Returns the rows for one pairing plus every row whose pairingUid is NULL or empty, newest
  // first by the time column. For example, with stored pairingUid values "A", "B", NULL and "", an
  // argument of "A" returns three rows and leaves out the "B" row.
  @Override
  public Object getLogsByPairingUid(final String pairingUid,
      final Continuation<? super List<AuditLogResponse>> continuation) {
    // If pairingUid is null, the first condition binds NULL and is never true, but the other two
    // still match, so only the unpaired rows come back. ORDER BY time DESC compares the stored
    // time values as SQLite holds them.
    final String sql = "SELECT * FROM AuditLogResponse WHERE pairingUid=? OR pairingUid IS NULL OR pairingUid='' ORDER BY time DESC";
    // acquire takes a statement sized for one argument from Room's pool. It must be released,
    // which the finally block does once the cursor is closed.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
    if (pairingUid == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, pairingUid);
    }
    // Lets Room abort the running query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means this read runs without a transaction. The Callable runs off the caller's thread,
    // and its list is delivered through the continuation.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AuditLogResponse>>() {
      @Override
      public List<AuditLogResponse> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, statement, false, null);
        try {
          // Column positions are looked up once by name before the loop, so the mapping does not
          // depend on the column order of SELECT *. A missing column throws here, before any row
          // is read.
          final int _cursorIndexOfLogUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "logUuid");
          final int _cursorIndexOfLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "logId");
          final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
          final int _cursorIndexOfLogType = CursorUtil.getColumnIndexOrThrow(_cursor, "logType");
          final int _cursorIndexOfWorkstation = CursorUtil.getColumnIndexOrThrow(_cursor, "workstation");
          final int _cursorIndexOfWorkstationEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "workstationEvent");
          final int _cursorIndexOfTfa = CursorUtil.getColumnIndexOrThrow(_cursor, "tfa");
          final int _cursorIndexOfSa = CursorUtil.getColumnIndexOrThrow(_cursor, "sa");
          final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfApplicationType = CursorUtil.getColumnIndexOrThrow(_cursor, "applicationType");
          final int _cursorIndexOfApplication = CursorUtil.getColumnIndexOrThrow(_cursor, "application");
          final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfPairingUid = CursorUtil.getColumnIndexOrThrow(_cursor, "pairingUid");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          // Sized to the row count. An empty result produces an empty list, never null.
          final List<AuditLogResponse> _result = new ArrayList<AuditLogResponse>(_cursor.getCount());
          // Each row is rebuilt field by field, and a NULL column becomes a null Java value. The
          // four object columns are passed, as a string or null, to the FromJson counterpart of
          // the method used on write.
          while (_cursor.moveToNext()) {
            final String _tmpLogUuid;
            if (_cursor.isNull(_cursorIndexOfLogUuid)) {
              _tmpLogUuid = null;
            } else {
              _tmpLogUuid = _cursor.getString(_cursorIndexOfLogUuid);
            }
            final String _tmpLogId;
            if (_cursor.isNull(_cursorIndexOfLogId)) {
              _tmpLogId = null;
            } else {
              _tmpLogId = _cursor.getString(_cursorIndexOfLogId);
            }
            final String _tmpLocation;
            if (_cursor.isNull(_cursorIndexOfLocation)) {
              _tmpLocation = null;
            } else {
              _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            }
            final String _tmpLogType;
            if (_cursor.isNull(_cursorIndexOfLogType)) {
              _tmpLogType = null;
            } else {
              _tmpLogType = _cursor.getString(_cursorIndexOfLogType);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfWorkstation)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfWorkstation);
            }
            // The converter receives the raw stored string, or null for a NULL column, and its
            // result goes straight into the constructor.
            final AuditLogWorkstation _tmpWorkstation = __auditLogConverters.workstationFromJson(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfWorkstationEvent)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfWorkstationEvent);
            }
            final AuditLogWorkstationEvent _tmpWorkstationEvent = __auditLogConverters.workstationEventFromJson(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfTfa)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfTfa);
            }
            final AuditLogTfa _tmpTfa = __auditLogConverters.tfaFromJson(_tmp_2);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSa)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfSa);
            }
            final AuditLogSa _tmpSa = __auditLogConverters.saFromJson(_tmp_3);
            final String _tmpEvent;
            if (_cursor.isNull(_cursorIndexOfEvent)) {
              _tmpEvent = null;
            } else {
              _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
            }
            final String _tmpTime;
            if (_cursor.isNull(_cursorIndexOfTime)) {
              _tmpTime = null;
            } else {
              _tmpTime = _cursor.getString(_cursorIndexOfTime);
            }
            final String _tmpApplicationType;
            if (_cursor.isNull(_cursorIndexOfApplicationType)) {
              _tmpApplicationType = null;
            } else {
              _tmpApplicationType = _cursor.getString(_cursorIndexOfApplicationType);
            }
            final String _tmpApplication;
            if (_cursor.isNull(_cursorIndexOfApplication)) {
              _tmpApplication = null;
            } else {
              _tmpApplication = _cursor.getString(_cursorIndexOfApplication);
            }
            final String _tmpDesc;
            if (_cursor.isNull(_cursorIndexOfDesc)) {
              _tmpDesc = null;
            } else {
              _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
            }
            final String _tmpPairingUid;
            if (_cursor.isNull(_cursorIndexOfPairingUid)) {
              _tmpPairingUid = null;
            } else {
              _tmpPairingUid = _cursor.getString(_cursorIndexOfPairingUid);
            }
            // The constructor takes fourteen values in this order and content is not among them,
            // so content is read afterwards and applied through setContent. Many of the arguments
            // are Strings, so a swapped argument would still compile; keep this order in step with
            // the constructor.
            final AuditLogResponse _item = new AuditLogResponse(_tmpLogUuid, _tmpLogId, _tmpLocation, _tmpLogType, _tmpWorkstation, _tmpWorkstationEvent, _tmpTfa, _tmpSa, _tmpEvent, _tmpTime, _tmpApplicationType, _tmpApplication, _tmpDesc, _tmpPairingUid);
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
          // The cursor is closed before the statement is released, so the pooled statement goes
          // back only after its results are no longer in use. Both steps run even if mapping
          // throws.
          _cursor.close();
          statement.release();
        }
      }
    }, continuation);
  }

  // Returns only the rows whose pairingUid equals the argument, in whatever order SQLite yields
  // them. Unlike getLogsByPairingUid, it neither adds NULL or empty pairings nor sorts, so a null
  // argument returns an empty list.
  @Override
  public Object getRecentLogsByPairingUid(final String pairingUid,
      final Continuation<? super List<AuditLogResponse>> continuation) {
    final String sql = "SELECT * FROM AuditLogResponse WHERE pairingUid=?";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
    if (pairingUid == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, pairingUid);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AuditLogResponse>>() {
      @Override
      public List<AuditLogResponse> call() throws Exception {
        // The query runs on the pooled statement bound above and passes no cancellation signal of
        // its own to DBUtil.query.
        final Cursor _cursor = DBUtil.query(__db, statement, false, null);
        try {
          final int _cursorIndexOfLogUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "logUuid");
          final int _cursorIndexOfLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "logId");
          final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
          final int _cursorIndexOfLogType = CursorUtil.getColumnIndexOrThrow(_cursor, "logType");
          final int _cursorIndexOfWorkstation = CursorUtil.getColumnIndexOrThrow(_cursor, "workstation");
          final int _cursorIndexOfWorkstationEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "workstationEvent");
          final int _cursorIndexOfTfa = CursorUtil.getColumnIndexOrThrow(_cursor, "tfa");
          final int _cursorIndexOfSa = CursorUtil.getColumnIndexOrThrow(_cursor, "sa");
          final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfApplicationType = CursorUtil.getColumnIndexOrThrow(_cursor, "applicationType");
          final int _cursorIndexOfApplication = CursorUtil.getColumnIndexOrThrow(_cursor, "application");
          final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfPairingUid = CursorUtil.getColumnIndexOrThrow(_cursor, "pairingUid");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          // As in getLogsByPairingUid, no matching rows gives an empty list rather than null.
          final List<AuditLogResponse> _result = new ArrayList<AuditLogResponse>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpLogUuid;
            if (_cursor.isNull(_cursorIndexOfLogUuid)) {
              _tmpLogUuid = null;
            } else {
              _tmpLogUuid = _cursor.getString(_cursorIndexOfLogUuid);
            }
            final String _tmpLogId;
            if (_cursor.isNull(_cursorIndexOfLogId)) {
              _tmpLogId = null;
            } else {
              _tmpLogId = _cursor.getString(_cursorIndexOfLogId);
            }
            final String _tmpLocation;
            if (_cursor.isNull(_cursorIndexOfLocation)) {
              _tmpLocation = null;
            } else {
              _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            }
            final String _tmpLogType;
            if (_cursor.isNull(_cursorIndexOfLogType)) {
              _tmpLogType = null;
            } else {
              _tmpLogType = _cursor.getString(_cursorIndexOfLogType);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfWorkstation)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfWorkstation);
            }
            final AuditLogWorkstation _tmpWorkstation = __auditLogConverters.workstationFromJson(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfWorkstationEvent)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfWorkstationEvent);
            }
            final AuditLogWorkstationEvent _tmpWorkstationEvent = __auditLogConverters.workstationEventFromJson(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfTfa)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfTfa);
            }
            final AuditLogTfa _tmpTfa = __auditLogConverters.tfaFromJson(_tmp_2);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSa)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfSa);
            }
            final AuditLogSa _tmpSa = __auditLogConverters.saFromJson(_tmp_3);
            final String _tmpEvent;
            if (_cursor.isNull(_cursorIndexOfEvent)) {
              _tmpEvent = null;
            } else {
              _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
            }
            final String _tmpTime;
            if (_cursor.isNull(_cursorIndexOfTime)) {
              _tmpTime = null;
            } else {
              _tmpTime = _cursor.getString(_cursorIndexOfTime);
            }
            final String _tmpApplicationType;
            if (_cursor.isNull(_cursorIndexOfApplicationType)) {
              _tmpApplicationType = null;
            } else {
              _tmpApplicationType = _cursor.getString(_cursorIndexOfApplicationType);
            }
            final String _tmpApplication;
            if (_cursor.isNull(_cursorIndexOfApplication)) {
              _tmpApplication = null;
            } else {
              _tmpApplication = _cursor.getString(_cursorIndexOfApplication);
            }
            final String _tmpDesc;
            if (_cursor.isNull(_cursorIndexOfDesc)) {
              _tmpDesc = null;
            } else {
              _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
            }
            final String _tmpPairingUid;
            if (_cursor.isNull(_cursorIndexOfPairingUid)) {
              _tmpPairingUid = null;
            } else {
              _tmpPairingUid = _cursor.getString(_cursorIndexOfPairingUid);
            }
            // Same construction as in getLogsByPairingUid: fourteen constructor values first, then
            // content set separately.
            final AuditLogResponse _item = new AuditLogResponse(_tmpLogUuid, _tmpLogId, _tmpLocation, _tmpLogType, _tmpWorkstation, _tmpWorkstationEvent, _tmpTfa, _tmpSa, _tmpEvent, _tmpTime, _tmpApplicationType, _tmpApplication, _tmpDesc, _tmpPairingUid);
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
          // Runs even when mapping or a converter throws, so the cursor is closed and the
          // statement returns to the pool.
          _cursor.close();
          statement.release();
        }
      }
    }, continuation);
  }

  // Looks up one record by logUuid and completes with it, or with null when no row matches. A null
  // argument binds NULL, and because `logUuid = NULL` is never true, it also yields null.
  @Override
  public Object getAuditLogByUuid(final String logUuid,
      final Continuation<? super AuditLogResponse> continuation) {
    final String sql = "SELECT * FROM AuditLogResponse WHERE logUuid = ?";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
    if (logUuid == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, logUuid);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AuditLogResponse>() {
      @Override
      public AuditLogResponse call() throws Exception {
        // Same query, cancellation and release pattern as the list reads. The difference is that
        // at most one object is built.
        final Cursor _cursor = DBUtil.query(__db, statement, false, null);
        try {
          final int _cursorIndexOfLogUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "logUuid");
          final int _cursorIndexOfLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "logId");
          final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
          final int _cursorIndexOfLogType = CursorUtil.getColumnIndexOrThrow(_cursor, "logType");
          final int _cursorIndexOfWorkstation = CursorUtil.getColumnIndexOrThrow(_cursor, "workstation");
          final int _cursorIndexOfWorkstationEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "workstationEvent");
          final int _cursorIndexOfTfa = CursorUtil.getColumnIndexOrThrow(_cursor, "tfa");
          final int _cursorIndexOfSa = CursorUtil.getColumnIndexOrThrow(_cursor, "sa");
          final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfApplicationType = CursorUtil.getColumnIndexOrThrow(_cursor, "applicationType");
          final int _cursorIndexOfApplication = CursorUtil.getColumnIndexOrThrow(_cursor, "application");
          final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfPairingUid = CursorUtil.getColumnIndexOrThrow(_cursor, "pairingUid");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final AuditLogResponse _result;
          // Only the first row is mapped. If several rows shared one logUuid, the rest would be
          // ignored.
          if (_cursor.moveToFirst()) {
            final String _tmpLogUuid;
            if (_cursor.isNull(_cursorIndexOfLogUuid)) {
              _tmpLogUuid = null;
            } else {
              _tmpLogUuid = _cursor.getString(_cursorIndexOfLogUuid);
            }
            final String _tmpLogId;
            if (_cursor.isNull(_cursorIndexOfLogId)) {
              _tmpLogId = null;
            } else {
              _tmpLogId = _cursor.getString(_cursorIndexOfLogId);
            }
            final String _tmpLocation;
            if (_cursor.isNull(_cursorIndexOfLocation)) {
              _tmpLocation = null;
            } else {
              _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            }
            final String _tmpLogType;
            if (_cursor.isNull(_cursorIndexOfLogType)) {
              _tmpLogType = null;
            } else {
              _tmpLogType = _cursor.getString(_cursorIndexOfLogType);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfWorkstation)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfWorkstation);
            }
            final AuditLogWorkstation _tmpWorkstation = __auditLogConverters.workstationFromJson(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfWorkstationEvent)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfWorkstationEvent);
            }
            final AuditLogWorkstationEvent _tmpWorkstationEvent = __auditLogConverters.workstationEventFromJson(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfTfa)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfTfa);
            }
            final AuditLogTfa _tmpTfa = __auditLogConverters.tfaFromJson(_tmp_2);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSa)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfSa);
            }
            final AuditLogSa _tmpSa = __auditLogConverters.saFromJson(_tmp_3);
            final String _tmpEvent;
            if (_cursor.isNull(_cursorIndexOfEvent)) {
              _tmpEvent = null;
            } else {
              _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
            }
            final String _tmpTime;
            if (_cursor.isNull(_cursorIndexOfTime)) {
              _tmpTime = null;
            } else {
              _tmpTime = _cursor.getString(_cursorIndexOfTime);
            }
            final String _tmpApplicationType;
            if (_cursor.isNull(_cursorIndexOfApplicationType)) {
              _tmpApplicationType = null;
            } else {
              _tmpApplicationType = _cursor.getString(_cursorIndexOfApplicationType);
            }
            final String _tmpApplication;
            if (_cursor.isNull(_cursorIndexOfApplication)) {
              _tmpApplication = null;
            } else {
              _tmpApplication = _cursor.getString(_cursorIndexOfApplication);
            }
            final String _tmpDesc;
            if (_cursor.isNull(_cursorIndexOfDesc)) {
              _tmpDesc = null;
            } else {
              _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
            }
            final String _tmpPairingUid;
            if (_cursor.isNull(_cursorIndexOfPairingUid)) {
              _tmpPairingUid = null;
            } else {
              _tmpPairingUid = _cursor.getString(_cursorIndexOfPairingUid);
            }
            _result = new AuditLogResponse(_tmpLogUuid, _tmpLogId, _tmpLocation, _tmpLogType, _tmpWorkstation, _tmpWorkstationEvent, _tmpTfa, _tmpSa, _tmpEvent, _tmpTime, _tmpApplicationType, _tmpApplication, _tmpDesc, _tmpPairingUid);
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            // content is applied after construction, as in the list reads, because the constructor
            // does not take it.
            _result.setContent(_tmpContent);
          } else {
            // When no row matches, the continuation receives null rather than an exception.
            _result = null;
          }
          return _result;
        } finally {
          // Closes the cursor and releases the pooled statement on both the found and not-found
          // paths.
          _cursor.close();
          statement.release();
        }
      }
    }, continuation);
  }
}
