package storage;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.storage.LogStore;
import app.totp.convert.InternalLogEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-style DAO for the InternalLogEntity table.
 */
public final class LogDaoImpl implements LogStore {

    /**
     * Only reported through getMaxSize; callers trim with deleteOldest, because add does not
     * enforce the limit.
     */
    private static final int MAX_SIZE = 10_000;

    private final RoomDatabase database;

    private final EntityInsertionAdapter<InternalLogEntity> insertionAdapter;

    private final SharedSQLiteStatement deleteOldestStatement;

    public LogDaoImpl(final RoomDatabase _db) {
        this.database = _db;
        this.insertionAdapter = new EntityInsertionAdapter<InternalLogEntity>(_db) {
            @Override
            public String createQuery() {
                // OR ABORT: an id already in the table makes the insert throw, and add then rolls
                // its transaction back.
                return "INSERT OR ABORT INTO `InternalLogEntity` (`id`,`timestamp`,`message`) VALUES (?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement _statement, final InternalLogEntity _entity) {
                // An entity not stored yet has no id, and NULL is bound for it.
                if (_entity.getId() == null) {
                    _statement.bindNull(1);
                } else {
                    _statement.bindLong(1, _entity.getId());
                }
                _statement.bindLong(2, _entity.getTimestamp());
                // The message must not be null: bindString has no null case, unlike the id.
                _statement.bindString(3, _entity.getMessage());
            }
        };
        this.deleteOldestStatement = new SharedSQLiteStatement(_db) {
            @Override
            public String createQuery() {
                // Removes the given number of rows with the lowest ids. With ids 1 to 10 005 and a
                // count of 5, ids 1 to 5 go.
                return "DELETE FROM InternalLogEntity WHERE id IN (SELECT id FROM InternalLogEntity ORDER BY id ASC LIMIT ?)";
            }
        };
    }

    /**
     * No type converters; every column maps straight to a field.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public int getMaxSize() {
        return MAX_SIZE;
    }

    @Override
    public List<InternalLogEntity> getAll() {
        // Newest first, by id.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM InternalLogEntity ORDER BY id DESC", 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
            // An empty table gives an empty list.
            final List<InternalLogEntity> _result = new ArrayList<InternalLogEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Long _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId);
                final long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                // Read null-safely, although inserts never write a null message.
                final String _tmpMessage = _cursor.isNull(_cursorIndexOfMessage) ? null : _cursor.getString(_cursorIndexOfMessage);
                _result.add(new InternalLogEntity(_tmpId, _tmpTimestamp, _tmpMessage));
            }
            return _result;
        } finally {
            // Runs even when getColumnIndexOrThrow throws, so the cursor is closed and the query
            // goes back to Room's pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int getCount() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM InternalLogEntity", 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // COUNT(*) always yields one row; the 0 only covers a cursor without rows.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void add(final InternalLogEntity log) {
        database.assertNotSuspendingTransaction();
        // The insert either lands whole or leaves nothing behind.
        database.beginTransaction();
        try {
            insertionAdapter.insert(log);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteOldest(final int oldestNumber) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteOldestStatement.acquire();
        // A count of 0 deletes nothing. SQLite reads a negative LIMIT as no limit, and then every
        // row goes.
        _stmt.bindLong(1, oldestNumber);
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Released in finally so the shared statement can be reused even when the delete
            // throws.
            deleteOldestStatement.release(_stmt);
        }
    }
}
