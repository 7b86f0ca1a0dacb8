package secureauth.android.token.repository.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import secureauth.android.token.repository.model.Account;

/**
 * Room implementation of AccountDao on account_table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AccountDao_Impl implements AccountDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<Account> __insertionAdapterOfAccount;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAccount;

  public AccountDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAccount = new EntityInsertionAdapter<Account>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new id; OR REPLACE
        // overwrites a row with the same id.
        return "INSERT OR REPLACE INTO `account_table` (`id`,`pos`,`pairing_uid`,`acc_name`,`name`,`otp_seed`,`otp_period`,`otp_len`,`hasPin`,`isReconnect`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Account value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getPos());
        // bindString throws on null, so these text getters must not return null.
        stmt.bindString(3, value.getPairingUid());
        stmt.bindString(4, value.getAccName());
        stmt.bindString(5, value.getName());
        stmt.bindString(6, value.getOtpSeed());
        stmt.bindLong(7, value.getOtpPeriod());
        stmt.bindLong(8, value.getOtpLen());
        // Booleans are stored as 0 or 1, matching the != 0 reads in getAllAccounts.
        stmt.bindLong(9, value.getHasPin() ? 1 : 0);
        stmt.bindLong(10, value.isReconnect() ? 1 : 0);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM account_table";
      }
    };
    this.__preparedStmtOfDeleteAccount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM account_table WHERE acc_name = ?";
      }
    };
  }

  @Override
  public void insert(Account account) {
    // Room rejects this blocking call while a suspending transaction is open.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAccount.insert(account);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<Account> accounts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so either every account is stored or none is.
      __insertionAdapterOfAccount.insert(accounts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is released in finally so it can be acquired again even after a
    // failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteAccount(String accName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAccount.acquire();
    // Deletes every row with this name, not only the first match.
    _stmt.bindString(1, accName);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAccount.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Account>> getAllAccounts() {
    // ORDER BY pos keeps the list in the order the phone sent.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from account_table ORDER BY pos", 0);
    // The query runs again whenever account_table changes while the LiveData is observed; false
    // means it runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"account_table"}, false, () -> {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _pos = CursorUtil.getColumnIndexOrThrow(_cursor, "pos");
        final int _pairingUid = CursorUtil.getColumnIndexOrThrow(_cursor, "pairing_uid");
        final int _accName = CursorUtil.getColumnIndexOrThrow(_cursor, "acc_name");
        final int _name = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _otpSeed = CursorUtil.getColumnIndexOrThrow(_cursor, "otp_seed");
        final int _otpPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "otp_period");
        final int _otpLen = CursorUtil.getColumnIndexOrThrow(_cursor, "otp_len");
        final int _hasPin = CursorUtil.getColumnIndexOrThrow(_cursor, "hasPin");
        final int _isReconnect = CursorUtil.getColumnIndexOrThrow(_cursor, "isReconnect");
        // Presized from the cursor; an empty table gives an empty list, never null.
        final List<Account> _result = new ArrayList<Account>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          _result.add(new Account(_cursor.getInt(_id), _cursor.getInt(_pos), _cursor.getString(_pairingUid),
              _cursor.getString(_accName), _cursor.getString(_name), _cursor.getString(_otpSeed),
              _cursor.getInt(_otpPeriod), _cursor.getInt(_otpLen), _cursor.getInt(_hasPin) != 0,
              _cursor.getInt(_isReconnect) != 0));
        }
        return _result;
      } finally {
        _cursor.close();
      }
    });
  }
}
