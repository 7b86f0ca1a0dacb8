/*
 * Stores and reads Totp entries in the SQLite table Totp through Room, mapping each row's ten
 * columns to and from a Totp object. Writes (insert, update, delete by entity, id or pairingUid)
 * run synchronously on the caller's thread, each inside its own database transaction. Reads are
 * returned lazily as an RxJava Single, an RxJava Flowable or a coroutine Flow. The Flowable and
 * Flow re-run their query whenever Room reports a change to the Totp table, so any write made
 * through this class pushes a fresh list to every active observer. Every read and every write
 * converts the type field with the same TotpTypeConverter instance.
 */
package app.storage;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RxRoom;

import com.soldenix.common.model.Totp;

import app.totp.convert.TotpType;
import app.totp.convert.TotpTypeConverter;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import io.reactivex.Single;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EmptyResultSetException;
import androidx.room.CoroutinesRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class TotpDaoImpl implements TotpRepository {

    /**
     * The single database handle behind every statement, transaction, cursor query and table
     * observer in this class.
     */
    private final RoomDatabase database;

    /**
     * Builds and binds the ten-column INSERT OR REPLACE used by insert; Room compiles and reuses
     * the statement behind it.
     */
    private final EntityInsertionAdapter<Totp> insertionAdapter;

    /**
     * Holds one reusable compiled DELETE for deleteById; callers must acquire it and hand it back
     * with release, or later acquires will compile a fresh copy.
     */
    private final SharedSQLiteStatement deleteByIdStatement;

    /**
     * Same acquire and release contract as deleteByIdStatement, but for deleteByPairingUid.
     */
    private final SharedSQLiteStatement deleteByPairingUidStatement;

    /**
     * Deletes one row per Totp by its id alone and is used by deleteAll; the other fields of the
     * passed entity are ignored.
     */
    private final EntityDeletionOrUpdateAdapter<Totp> deletionAdapter;

    /**
     * Rewrites all ten columns of the row whose id matches the entity's id and is used by update.
     */
    private final EntityDeletionOrUpdateAdapter<Totp> updateAdapter;

    /**
     * Translates between TotpType and the integer stored in the totpType column, in both
     * directions, for every bind and every row read.
     */
    private final TotpTypeConverter converter = new TotpTypeConverter();


    /**
     * Only wires up the SQL text providers and bind callbacks here, and touches no table. Room
     * compiles each statement later, when it is first needed.
     */
    public TotpDaoImpl(
            final RoomDatabase _db
    ) {
        this.database = _db;

        this.insertionAdapter = new EntityInsertionAdapter<Totp>(_db) {
            @Override
            public String createQuery(
            ) {
                // The column order in this text fixes the bind indices below: id is 1, title 2,
                // account 3, hash 4, sequence 5, length 6, interval 7, totpType 8, workstationOS
                // 9, pairingUid 10.
                return "INSERT OR REPLACE INTO `Totp` (`id`,`title`,`account`,`hash`,`sequence`,`length`,`interval`,`totpType`,`workstationOS`,`pairingUid`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            // Each nullable String property is bound with bindNull when absent, because the
            // Android bindString call rejects a null value, so a Totp with no title stores SQL
            // NULL in the title column.
            @Override
            public void bind(
                    final SupportSQLiteStatement _statement,
                    final Totp _totp
            ) {
                if (_totp.getId() == null) {
                    _statement.bindNull(1);
                } else {
                    _statement.bindString(1, _totp.getId());
                }
                if (_totp.getTitle() == null) {
                    _statement.bindNull(2);
                } else {
                    _statement.bindString(2, _totp.getTitle());
                }
                if (_totp.getAccount() == null) {
                    _statement.bindNull(3);
                } else {
                    _statement.bindString(3, _totp.getAccount());
                }
                // The entity's encrypted secret goes into the column named hash, and the read
                // paths below map hash back to the same constructor slot.
                if (_totp.getEncryptedSecret() == null) {
                    _statement.bindNull(4);
                } else {
                    _statement.bindString(4, _totp.getEncryptedSecret());
                }
                // The int properties sequence, digits and interval are widened to long for
                // bindLong. Digits is stored in the column named length.
                _statement.bindLong(5, _totp.getSequence());
                _statement.bindLong(6, _totp.getDigits());
                _statement.bindLong(7, _totp.getInterval());
                // The type enum is stored as the integer returned by the converter. The read
                // queries filter on these stored integers, such as totpType = 0, so changing the
                // converter's mapping changes which rows those queries select.
                _statement.bindLong(8, converter.toTotpValue(_totp.getType()));
                if (_totp.getWorkstationOs() == null) {
                    _statement.bindNull(9);
                } else {
                    _statement.bindString(9, _totp.getWorkstationOs());
                }
                if (_totp.getPairingUid() == null) {
                    _statement.bindNull(10);
                } else {
                    _statement.bindString(10, _totp.getPairingUid());
                }
            }
        };

        this.deleteByIdStatement = new SharedSQLiteStatement(_db) {
            @Override
            public String createQuery(
            ) {
                // With a null id this becomes id = NULL, which in SQL matches no row, so
                // deleteById(null) deletes nothing.
                return "DELETE FROM Totp where id = ?";
            }
        };

        this.deleteByPairingUidStatement = new SharedSQLiteStatement(_db) {
            @Override
            public String createQuery(
            ) {
                // SQLite matches table names without regard to case, so TOTP names the same table
                // as Totp.
                return "DELETE FROM TOTP where pairingUid = ?";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Totp>(_db) {
            @Override
            public String createQuery(
            ) {
                // Room repeats this statement once per entity passed to handleMultiple, binding
                // only that entity's id.
                return "DELETE FROM `Totp` WHERE `id` = ?";
            }

            @Override
            public void bind(
                    SupportSQLiteStatement _statement,
                    Totp _totp
            ) {
                // A null id binds NULL, and id = NULL matches nothing, so an entity without an id
                // deletes no row.
                if (_totp.getId() == null) {
                    _statement.bindNull(1);
                } else {
                    _statement.bindString(1, _totp.getId());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Totp>(_db) {
            @Override
            public String createQuery(
            ) {
                // Eleven placeholders: the first ten set every column in insert order, and the
                // eleventh picks the row by its current id. OR ABORT means a constraint violation
                // fails the statement, and the change rolls back when the surrounding transaction
                // ends without being marked successful.
                return "UPDATE OR ABORT `Totp` SET `id` = ?,`title` = ?,`account` = ?,`hash` = ?,`sequence` = ?,`length` = ?,`interval` = ?,`totpType` = ?,`workstationOS` = ?,`pairingUid` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(
                    final SupportSQLiteStatement _statement,
                    final Totp _totp
            ) {
                if (_totp.getId() == null) {
                    _statement.bindNull(1);
                } else {
                    _statement.bindString(1, _totp.getId());
                }
                if (_totp.getTitle() == null) {
                    _statement.bindNull(2);
                } else {
                    _statement.bindString(2, _totp.getTitle());
                }
                if (_totp.getAccount() == null) {
                    _statement.bindNull(3);
                } else {
                    _statement.bindString(3, _totp.getAccount());
                }
                if (_totp.getEncryptedSecret() == null) {
                    _statement.bindNull(4);
                } else {
                    _statement.bindString(4, _totp.getEncryptedSecret());
                }
                _statement.bindLong(5, _totp.getSequence());
                _statement.bindLong(6, _totp.getDigits());
                _statement.bindLong(7, _totp.getInterval());
                _statement.bindLong(8, converter.toTotpValue(_totp.getType()));
                if (_totp.getWorkstationOs() == null) {
                    _statement.bindNull(9);
                } else {
                    _statement.bindString(9, _totp.getWorkstationOs());
                }
                if (_totp.getPairingUid() == null) {
                    _statement.bindNull(10);
                } else {
                    _statement.bindString(10, _totp.getPairingUid());
                }
                // WHERE clause key
                if (_totp.getId() == null) {
                    // The key comes from the same getId call as index 1, so this statement can
                    // overwrite fields but cannot move a row to a new id. A null id updates zero
                    // rows.
                    _statement.bindNull(11);
                } else {
                    _statement.bindString(11, _totp.getId());
                }
            }
        };
    }

    /**
     * Reports no converter classes for the database to supply, since this class builds its
     * TotpTypeConverter itself in the field initializer.
     */
    public static List<Class<?>> getRequiredConverters(
    ) {
        return Collections.emptyList();
    }

    @Override
    public Single<Integer> countAll(
    ) {
        // Acquires a pooled query object with zero bind arguments. It is handed back to the pool
        // only in finalize below, not after each run.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(id) FROM Totp", 0);
        // The Single runs the callable once per subscription, on whatever scheduler the subscriber
        // chooses, and nothing runs until something subscribes.
        return RxRoom.createSingle(new Callable<Integer>() {
            @Override
            public Integer call(
            ) {
                final Integer result;
                // The false argument runs the query without copying the cursor into memory. The
                // null means no cancellation signal, so the query cannot be stopped partway.
                Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    // A missing first row or a NULL count both leave result null, and the check
                    // below turns that into an EmptyResultSetException, which the Single delivers
                    // as an error rather than as a null value.
                    if (cursor.moveToFirst()) {
                        if (cursor.isNull(0)) {
                            result = null;
                        } else {
                            result = cursor.getInt(0);
                        }
                    } else {
                        result = null;
                    }
                    if (result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + query.getSql());
                    }
                    return result;
                } finally {
                    // Closing in finally frees the cursor even when the empty-result exception is
                    // thrown.
                    cursor.close();
                }
            }

            // Returns the query's arguments and slot to Room's pool once the callable is garbage
            // collected, because a later subscription to the same Single may still run it.
            @Override
            protected void finalize(
            ) {
                query.release();
            }
        });
    }

    @Override
    public Flowable<List<Totp>> watchAll(
    ) {
        // Selects only rows whose stored type integer is 0, ordered by ascending sequence, so ties
        // in sequence come back in no fixed order.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Totp WHERE totpType = 0 ORDER BY sequence", 0);
        // The Flowable emits a new list after each change Room reports for the table named Totp,
        // including changes from the write methods in this class. The false argument means each
        // re-query runs without its own transaction.
        return RxRoom.createFlowable(database, false, new String[]{"Totp"}, new Callable<List<Totp>>() {
            @Override
            public List<Totp> call(
            ) {
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    // Column positions are looked up by name once per run, not once per row. A
                    // missing column throws IllegalArgumentException before any row is read.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(cursor, "account");
                    final int _cursorIndexOfEncryptedSecret = CursorUtil.getColumnIndexOrThrow(cursor, "hash");
                    final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(cursor, "sequence");
                    final int _cursorIndexOfDigits = CursorUtil.getColumnIndexOrThrow(cursor, "length");
                    final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(cursor, "interval");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "totpType");
                    final int _cursorIndexOfWorkstationOs = CursorUtil.getColumnIndexOrThrow(cursor, "workstationOS");
                    final int _cursorIndexOfPairingUid = CursorUtil.getColumnIndexOrThrow(cursor, "pairingUid");
                    // getCount sizes the list to the number of rows up front. A query that matches
                    // nothing yields an empty list, not an error.
                    final List<Totp> _result = new ArrayList<Totp>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final Totp _item;
                        final String _tmpId;
                        if (cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpTitle;
                        if (cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpAccount;
                        if (cursor.isNull(_cursorIndexOfAccount)) {
                            _tmpAccount = null;
                        } else {
                            _tmpAccount = cursor.getString(_cursorIndexOfAccount);
                        }
                        final String _tmpHash;
                        if (cursor.isNull(_cursorIndexOfEncryptedSecret)) {
                            _tmpHash = null;
                        } else {
                            _tmpHash = cursor.getString(_cursorIndexOfEncryptedSecret);
                        }
                        final int _tmpSequence;
                        // Sequence, digits and interval are read as plain ints with no NULL check,
                        // unlike the String columns above.
                        _tmpSequence = cursor.getInt(_cursorIndexOfSequence);
                        final int _tmpDigits;
                        _tmpDigits = cursor.getInt(_cursorIndexOfDigits);
                        final int _tmpInterval;
                        _tmpInterval = cursor.getInt(_cursorIndexOfInterval);
                        final int _tmp;
                        _tmp = cursor.getInt(_cursorIndexOfType);
                        // Turns the stored integer back into a TotpType through the same converter
                        // instance that wrote it.
                        final TotpType _tmpType = converter.fromTotpValue(_tmp);
                        final String _tmpWorkstationOs;
                        if (cursor.isNull(_cursorIndexOfWorkstationOs)) {
                            _tmpWorkstationOs = null;
                        } else {
                            _tmpWorkstationOs = cursor.getString(_cursorIndexOfWorkstationOs);
                        }
                        final String _tmpPairingUid;
                        if (cursor.isNull(_cursorIndexOfPairingUid)) {
                            _tmpPairingUid = null;
                        } else {
                            _tmpPairingUid = cursor.getString(_cursorIndexOfPairingUid);
                        }
                        // Arguments are passed in column order, with hash feeding the
                        // encrypted-secret slot and length feeding digits, matching the bind order
                        // used by the write adapters.
                        _item = new Totp(_tmpId, _tmpTitle, _tmpAccount, _tmpHash, _tmpSequence, _tmpDigits, _tmpInterval, _tmpType, _tmpWorkstationOs, _tmpPairingUid);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    cursor.close();
                }
            }

            // The same RoomSQLiteQuery is re-run every time the Totp table changes, so it may be released
            // only here, once the callable is no longer reachable. Releasing it after the first
            // run would break later emissions.
            @Override
            protected void finalize(
            ) {
                query.release();
            }
        });
    }

    /**
     * Deletes every row whose id equals totpId, blocking the calling thread until the transaction
     * commits.
     */
    @Override
    public void deleteById(
            String totpId
    ) {
        // Room check that this blocking write is not being made from inside a suspending coroutine
        // transaction, which could otherwise deadlock on the transaction thread.
        database.assertNotSuspendingTransaction();
        // Takes the shared compiled statement, or a fresh one if another caller currently holds
        // it, and the argument must be bound after each acquire.
        SupportSQLiteStatement stmt = deleteByIdStatement.acquire();
        if (totpId == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, totpId);
        }
        // setTransactionSuccessful is reached only if the delete does not throw, so a failing
        // delete rolls back when endTransaction runs.
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            // The statement goes back to the pool in the same finally block, so the statement is
            // released even when the delete fails.
            database.endTransaction();
            deleteByIdStatement.release(stmt);
        }
    }

    @Override
    public Single<List<Totp>> getByAccountId(
            String accountId
    ) {
        // Binds accountId against the id column, not the account column, so the list holds at most
        // the rows sharing that id. Binding null gives id = NULL and an empty list.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Totp WHERE id = ?", 1);
        if (accountId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, accountId);
        }
        // Unlike countAll, no result rows is not an error here: the Single succeeds with an empty
        // list.
        return RxRoom.createSingle(new Callable<List<Totp>>() {
            @Override
            public List<Totp> call(
            ) {
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(cursor, "account");
                    final int _cursorIndexOfEncryptedSecret = CursorUtil.getColumnIndexOrThrow(cursor, "hash");
                    final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(cursor, "sequence");
                    final int _cursorIndexOfDigits = CursorUtil.getColumnIndexOrThrow(cursor, "length");
                    final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(cursor, "interval");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "totpType");
                    final int _cursorIndexOfWorkstationOs = CursorUtil.getColumnIndexOrThrow(cursor, "workstationOS");
                    final int _cursorIndexOfPairingUid = CursorUtil.getColumnIndexOrThrow(cursor, "pairingUid");
                    final List<Totp> _result = new ArrayList<Totp>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final Totp _item;
                        final String _tmpId;
                        if (cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpTitle;
                        if (cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpAccount;
                        if (cursor.isNull(_cursorIndexOfAccount)) {
                            _tmpAccount = null;
                        } else {
                            _tmpAccount = cursor.getString(_cursorIndexOfAccount);
                        }
                        final String _tmpHash;
                        if (cursor.isNull(_cursorIndexOfEncryptedSecret)) {
                            _tmpHash = null;
                        } else {
                            _tmpHash = cursor.getString(_cursorIndexOfEncryptedSecret);
                        }
                        final int _tmpSequence;
                        _tmpSequence = cursor.getInt(_cursorIndexOfSequence);
                        final int _tmpDigits;
                        _tmpDigits = cursor.getInt(_cursorIndexOfDigits);
                        final int _tmpInterval;
                        _tmpInterval = cursor.getInt(_cursorIndexOfInterval);
                        final int _tmp;
                        _tmp = cursor.getInt(_cursorIndexOfType);
                        final TotpType _tmpType = converter.fromTotpValue(_tmp);
                        final String _tmpWorkstationOs;
                        if (cursor.isNull(_cursorIndexOfWorkstationOs)) {
                            _tmpWorkstationOs = null;
                        } else {
                            _tmpWorkstationOs = cursor.getString(_cursorIndexOfWorkstationOs);
                        }
                        final String _tmpPairingUid;
                        if (cursor.isNull(_cursorIndexOfPairingUid)) {
                            _tmpPairingUid = null;
                        } else {
                            _tmpPairingUid = cursor.getString(_cursorIndexOfPairingUid);
                        }
                        _item = new Totp(_tmpId, _tmpTitle, _tmpAccount, _tmpHash, _tmpSequence, _tmpDigits, _tmpInterval, _tmpType, _tmpWorkstationOs, _tmpPairingUid);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize(
            ) {
                // Deferred to garbage collection because each subscription to this Single re-runs
                // the same bound query object.
                query.release();
            }
        });
    }

    @Override
    public Flow<List<Totp>> watchAllFlow(
    ) {
        // No WHERE and no ORDER BY, so every row of every type is returned in whatever order
        // SQLite produces.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Totp", 0);
        // Coroutine counterpart of the Flowable reads: it is collected as a Flow, re-runs on each
        // Totp table change, and Room runs the query off the collector's thread.
        return CoroutinesRoom.createFlow(database, false, new String[]{"Totp"}, new Callable<List<Totp>>() {
            @Override
            public List<Totp> call(
            ) {
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(cursor, "account");
                    final int _cursorIndexOfEncryptedSecret = CursorUtil.getColumnIndexOrThrow(cursor, "hash");
                    final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(cursor, "sequence");
                    final int _cursorIndexOfDigits = CursorUtil.getColumnIndexOrThrow(cursor, "length");
                    final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(cursor, "interval");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "totpType");
                    final int _cursorIndexOfWorkstationOs = CursorUtil.getColumnIndexOrThrow(cursor, "workstationOS");
                    final int _cursorIndexOfPairingUid = CursorUtil.getColumnIndexOrThrow(cursor, "pairingUid");
                    final List<Totp> _result = new ArrayList<Totp>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final Totp _item;
                        final String _tmpId;
                        if (cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpTitle;
                        if (cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpAccount;
                        if (cursor.isNull(_cursorIndexOfAccount)) {
                            _tmpAccount = null;
                        } else {
                            _tmpAccount = cursor.getString(_cursorIndexOfAccount);
                        }
                        final String _tmpHash;
                        if (cursor.isNull(_cursorIndexOfEncryptedSecret)) {
                            _tmpHash = null;
                        } else {
                            _tmpHash = cursor.getString(_cursorIndexOfEncryptedSecret);
                        }
                        final int _tmpSequence;
                        _tmpSequence = cursor.getInt(_cursorIndexOfSequence);
                        final int _tmpDigits;
                        _tmpDigits = cursor.getInt(_cursorIndexOfDigits);
                        final int _tmpInterval;
                        _tmpInterval = cursor.getInt(_cursorIndexOfInterval);
                        final int _tmp;
                        _tmp = cursor.getInt(_cursorIndexOfType);
                        final TotpType _tmpType = converter.fromTotpValue(_tmp);
                        final String _tmpWorkstationOs;
                        if (cursor.isNull(_cursorIndexOfWorkstationOs)) {
                            _tmpWorkstationOs = null;
                        } else {
                            _tmpWorkstationOs = cursor.getString(_cursorIndexOfWorkstationOs);
                        }
                        final String _tmpPairingUid;
                        if (cursor.isNull(_cursorIndexOfPairingUid)) {
                            _tmpPairingUid = null;
                        } else {
                            _tmpPairingUid = cursor.getString(_cursorIndexOfPairingUid);
                        }
                        _item = new Totp(_tmpId, _tmpTitle, _tmpAccount, _tmpHash, _tmpSequence, _tmpDigits, _tmpInterval, _tmpType, _tmpWorkstationOs, _tmpPairingUid);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize(
            ) {
                // Same deferred release as in watchAll, needed because the Flow re-runs this query
                // on every table change.
                query.release();
            }
        });
    }

    /**
     * Adds one entry in its own transaction, so observers of the Totp table see the change once
     * the transaction commits.
     */
    @Override
    public void insert(
            final Totp _accounts
    ) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // INSERT OR REPLACE means a row that clashes on a uniqueness constraint is deleted and
            // replaced by this one, so inserting an existing id overwrites it instead of failing.
            insertionAdapter.insert(_accounts);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Flowable<List<Totp>> watchAllChanges(
    ) {
        // Complements watchAll by selecting rows whose stored type integer is 1 or 2, again
        // ordered by sequence. Rows with any other stored value appear only in watchAllEntries and
        // watchAllFlow.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Totp WHERE totpType = 1 OR totpType = 2 ORDER BY sequence", 0);
        return RxRoom.createFlowable(database, false, new String[]{"Totp"}, new Callable<List<Totp>>() {
            @Override
            public List<Totp> call(
            ) {
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(cursor, "account");
                    final int _cursorIndexOfEncryptedSecret = CursorUtil.getColumnIndexOrThrow(cursor, "hash");
                    final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(cursor, "sequence");
                    final int _cursorIndexOfDigits = CursorUtil.getColumnIndexOrThrow(cursor, "length");
                    final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(cursor, "interval");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "totpType");
                    final int _cursorIndexOfWorkstationOs = CursorUtil.getColumnIndexOrThrow(cursor, "workstationOS");
                    final int _cursorIndexOfPairingUid = CursorUtil.getColumnIndexOrThrow(cursor, "pairingUid");
                    final List<Totp> _result = new ArrayList<Totp>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final Totp _item;
                        final String _tmpId;
                        if (cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpTitle;
                        if (cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpAccount;
                        if (cursor.isNull(_cursorIndexOfAccount)) {
                            _tmpAccount = null;
                        } else {
                            _tmpAccount = cursor.getString(_cursorIndexOfAccount);
                        }
                        final String _tmpHash;
                        if (cursor.isNull(_cursorIndexOfEncryptedSecret)) {
                            _tmpHash = null;
                        } else {
                            _tmpHash = cursor.getString(_cursorIndexOfEncryptedSecret);
                        }
                        final int _tmpSequence;
                        _tmpSequence = cursor.getInt(_cursorIndexOfSequence);
                        final int _tmpDigits;
                        _tmpDigits = cursor.getInt(_cursorIndexOfDigits);
                        final int _tmpInterval;
                        _tmpInterval = cursor.getInt(_cursorIndexOfInterval);
                        final int _tmp;
                        _tmp = cursor.getInt(_cursorIndexOfType);
                        final TotpType _tmpType = converter.fromTotpValue(_tmp);
                        final String _tmpWorkstationOs;
                        if (cursor.isNull(_cursorIndexOfWorkstationOs)) {
                            _tmpWorkstationOs = null;
                        } else {
                            _tmpWorkstationOs = cursor.getString(_cursorIndexOfWorkstationOs);
                        }
                        final String _tmpPairingUid;
                        if (cursor.isNull(_cursorIndexOfPairingUid)) {
                            _tmpPairingUid = null;
                        } else {
                            _tmpPairingUid = cursor.getString(_cursorIndexOfPairingUid);
                        }
                        _item = new Totp(_tmpId, _tmpTitle, _tmpAccount, _tmpHash, _tmpSequence, _tmpDigits, _tmpInterval, _tmpType, _tmpWorkstationOs, _tmpPairingUid);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize(
            ) {
                query.release();
            }
        });
    }

    /**
     * Removes all rows sharing one pairingUid in a single transaction, so either every matching
     * row goes or none does.
     */
    @Override
    public void deleteByPairingUid(
            String pairingId
    ) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = deleteByPairingUidStatement.acquire();
        if (pairingId == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, pairingId);
        }
        database.beginTransaction();
        try {
            // The number of deleted rows is discarded, so a pairingUid that matches nothing
            // completes without any error.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByPairingUidStatement.release(stmt);
        }
    }

    @Override
    public Flowable<List<Totp>> watchAllEntries(
    ) {
        // Emits every row regardless of type, ordered by sequence, after each change to the Totp
        // table.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Totp ORDER BY sequence", 0);
        return RxRoom.createFlowable(database, false, new String[]{"Totp"}, new Callable<List<Totp>>() {
            @Override
            public List<Totp> call(
            ) {
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(cursor, "account");
                    final int _cursorIndexOfEncryptedSecret = CursorUtil.getColumnIndexOrThrow(cursor, "hash");
                    final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(cursor, "sequence");
                    final int _cursorIndexOfDigits = CursorUtil.getColumnIndexOrThrow(cursor, "length");
                    final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(cursor, "interval");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "totpType");
                    final int _cursorIndexOfWorkstationOs = CursorUtil.getColumnIndexOrThrow(cursor, "workstationOS");
                    final int _cursorIndexOfPairingUid = CursorUtil.getColumnIndexOrThrow(cursor, "pairingUid");
                    final List<Totp> _result = new ArrayList<Totp>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final Totp _item;
                        final String _tmpId;
                        if (cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpTitle;
                        if (cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpAccount;
                        if (cursor.isNull(_cursorIndexOfAccount)) {
                            _tmpAccount = null;
                        } else {
                            _tmpAccount = cursor.getString(_cursorIndexOfAccount);
                        }
                        final String _tmpHash;
                        if (cursor.isNull(_cursorIndexOfEncryptedSecret)) {
                            _tmpHash = null;
                        } else {
                            _tmpHash = cursor.getString(_cursorIndexOfEncryptedSecret);
                        }
                        final int _tmpSequence;
                        _tmpSequence = cursor.getInt(_cursorIndexOfSequence);
                        final int _tmpDigits;
                        _tmpDigits = cursor.getInt(_cursorIndexOfDigits);
                        final int _tmpInterval;
                        _tmpInterval = cursor.getInt(_cursorIndexOfInterval);
                        final int _tmp;
                        _tmp = cursor.getInt(_cursorIndexOfType);
                        final TotpType _tmpType = converter.fromTotpValue(_tmp);
                        final String _tmpWorkstationOs;
                        if (cursor.isNull(_cursorIndexOfWorkstationOs)) {
                            _tmpWorkstationOs = null;
                        } else {
                            _tmpWorkstationOs = cursor.getString(_cursorIndexOfWorkstationOs);
                        }
                        final String _tmpPairingUid;
                        if (cursor.isNull(_cursorIndexOfPairingUid)) {
                            _tmpPairingUid = null;
                        } else {
                            _tmpPairingUid = cursor.getString(_cursorIndexOfPairingUid);
                        }
                        _item = new Totp(_tmpId, _tmpTitle, _tmpAccount, _tmpHash, _tmpSequence, _tmpDigits, _tmpInterval, _tmpType, _tmpWorkstationOs, _tmpPairingUid);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize(
            ) {
                query.release();
            }
        });
    }

    /**
     * Deletes each given entry by id in one shared transaction, so an exception on any entry rolls
     * back the ones before it. An empty argument list commits an empty transaction.
     */
    @Override
    public void deleteAll(
            final Totp... _accounts
    ) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Binds and runs the DELETE once per array element in order. The returned count is not
            // used here.
            deletionAdapter.handleMultiple(_accounts);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // Writes the given entry back over the row with the same id.
    @Override
    public void update(
            final Totp _accounts
    ) {
        // Same blocking-write guard as the other write methods, before the transaction opens.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // UPDATE never inserts, so an entry whose id has no row changes nothing and raises no
            // error. The affected-row count returned by handle is dropped.
            updateAdapter.handle(_accounts);
            database.setTransactionSuccessful();
        } finally {
            // Ending without setTransactionSuccessful, for example after an OR ABORT failure,
            // rolls the update back.
            database.endTransaction();
        }
    }
}
