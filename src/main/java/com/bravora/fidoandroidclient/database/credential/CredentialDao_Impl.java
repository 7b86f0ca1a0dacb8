package com.bravora.fidoandroidclient.database.credential;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravora.fidoandroidclient.models.fido2.FidoCredential;

import credential.CredentialDao;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class CredentialDao_Impl implements CredentialDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FidoCredential> __insertionAdapterOfFidoCredential;

  public CredentialDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Every write uses the INSERT OR REPLACE below, so a conflicting row is deleted and the new
    // row is inserted in its place.
    this.__insertionAdapterOfFidoCredential = new EntityInsertionAdapter<FidoCredential>(__db) {
      @Override
      public String createQuery() {
        // The unique (rpId, username) index makes a second credential for the same user replace
        // the first.
        return "INSERT OR REPLACE INTO `Fido2Credential` (`rpId`,`rpName`,`credentialIdEncrypted`,`username`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final FidoCredential value) {
        // bindString rejects null, so rpId, rpName, credentialIdEncrypted and username must all be
        // set before an insert.
        statement.bindString(1, value.getRpId());
        statement.bindString(2, value.getRpName());
        statement.bindString(3, value.getCredentialIdEncrypted());
        statement.bindString(4, value.getUsername());
        // 0 is bound on purpose: nullif(?, 0) turns it into NULL, so the id held on the object is
        // never written.
        statement.bindLong(5, 0);
      }
    };
  }

  @Override
  public void insert(final FidoCredential credential) {
    // Room throws here if this is called inside a suspending (coroutine) transaction.
    __db.assertNotSuspendingTransaction();
    // Without setTransactionSuccessful, endTransaction rolls back, so an exception leaves nothing
    // written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFidoCredential.insert(credential);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final FidoCredential... credentials) {
    __db.assertNotSuspendingTransaction();
    // All credentials go in one transaction, so one failing row rolls back the whole batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFidoCredential.insert(credentials);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<FidoCredential>> findCredentials(final String rpId, final String username) {
    final String sql = "SELECT * FROM Fido2Credential WHERE rpId = ? AND username = ?";
    // This is a pooled query with two arguments; it goes back to the pool in the finally below.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 2);
    statement.bindString(1, rpId);
    statement.bindString(2, username);
    // The query runs only when the Single is subscribed, on the subscribing thread. No match gives
    // an empty list, not an error.
    return Single.fromCallable(new Callable<List<FidoCredential>>() {
      @Override
      public List<FidoCredential> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, statement, false, null);
        try {
          final int _cursorIndexOfRpId = CursorUtil.getColumnIndexOrThrow(_cursor, "rpId");
          final int _cursorIndexOfRpName = CursorUtil.getColumnIndexOrThrow(_cursor, "rpName");
          final int _cursorIndexOfCredentialIdEncrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "credentialIdEncrypted");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final List<FidoCredential> _result = new ArrayList<FidoCredential>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // The stored id is not read: each credential is built with id 0.
            _result.add(new FidoCredential(
                _cursor.getString(_cursorIndexOfRpId),
                _cursor.getString(_cursorIndexOfRpName),
                _cursor.getString(_cursorIndexOfCredentialIdEncrypted),
                _cursor.getString(_cursorIndexOfUsername),
                0));
          }
          return _result;
        } finally {
          // Both of these run even when a column is missing or a row fails to map.
          _cursor.close();
          statement.release();
        }
      }
    });
  }
}
