/*
 * Maps TransactionEntity objects to rows of the transactions table and back. The constructor
 * builds three statement adapters: insert, delete by id, and full-row update. Each binds entity
 * fields to SQL placeholders in the table's column order. The write methods hand an adapter and
 * the entity to DBUtil.performBlocking, which runs them on a connection from the shared
 * RoomDatabase inside a transaction. The two queries prepare a SELECT, look up each column index
 * by name, copy each row into a new entity and close the statement in a finally block; nullable
 * text fields travel as SQL NULL and the boolean as 1 or 0.
 */
package sk.meldelor.qrpay_lib.database;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TransactionDao_Impl implements TransactionDao {
  // Database given by the owner; every method borrows its connections through it rather than
  // holding one.
  private final RoomDatabase __db;

  // Adapters are built once in the constructor and reused for each call, so their SQL text and
  // bind order must stay in step with the table's column list.
  private final EntityInsertAdapter<TransactionEntity> __insertAdapterOfTransactionEntity;

  private final EntityDeleteOrUpdateAdapter<TransactionEntity> __deleteAdapterOfTransactionEntity;

  private final EntityDeleteOrUpdateAdapter<TransactionEntity> __updateAdapterOfTransactionEntity;

  public TransactionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfTransactionEntity = new EntityInsertAdapter<TransactionEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which lets the AUTOINCREMENT primary key pick a
        // new id: an entity with id 0 gets the next free id, while one with id 7 is stored as 7.
        // OR ABORT makes an already used id fail with a constraint error instead of replacing the
        // row.
        return "INSERT OR ABORT INTO `transactions` (`id`,`createdAt`,`doneAt`,`amountInCents`,`confirmationRequired`,`version`,`iban`,`transactionId`,`qrData`,`confirmationData`,`creditorName`,`dic`,`message`,`errorText`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final TransactionEntity entity) {
        // Placeholders are numbered from 1 and follow the column order of the INSERT text;
        // reordering either side without the other stores values in the wrong columns.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.createdAt);
        statement.bindLong(3, entity.doneAt);
        statement.bindLong(4, entity.amountInCents);
        // The column is INTEGER, so the flag is stored as 1 for true and 0 for false.
        final int _tmp = entity.confirmationRequired ? 1 : 0;
        statement.bindLong(5, _tmp);
        // Each reference field is checked before binding so a null field writes SQL NULL; the
        // columns version through errorText are the only nullable ones in the table.
        if (entity.version == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.version);
        }
        if (entity.iban == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.iban);
        }
        if (entity.transactionId == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.transactionId);
        }
        if (entity.qrData == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.qrData);
        }
        if (entity.confirmationData == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.confirmationData);
        }
        if (entity.creditorName == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.creditorName);
        }
        if (entity.dic == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.dic);
        }
        if (entity.message == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.message);
        }
        if (entity.errorText == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.errorText);
        }
        // status is bound as a plain integer, with no mapping applied in either direction.
        statement.bindLong(15, entity.status);
      }
    };
    this.__deleteAdapterOfTransactionEntity = new EntityDeleteOrUpdateAdapter<TransactionEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // Only the id finds the row; the other fields of the entity are ignored, and an id with no
        // matching row deletes nothing without error.
        return "DELETE FROM `transactions` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final TransactionEntity entity) {
        statement.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfTransactionEntity = new EntityDeleteOrUpdateAdapter<TransactionEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // Every column, id included, is rewritten from the entity, with the sixteenth placeholder
        // in the WHERE clause selecting the row; an id that matches no row changes nothing.
        return "UPDATE OR ABORT `transactions` SET `id` = ?,`createdAt` = ?,`doneAt` = ?,`amountInCents` = ?,`confirmationRequired` = ?,`version` = ?,`iban` = ?,`transactionId` = ?,`qrData` = ?,`confirmationData` = ?,`creditorName` = ?,`dic` = ?,`message` = ?,`errorText` = ?,`status` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final TransactionEntity entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.createdAt);
        statement.bindLong(3, entity.doneAt);
        statement.bindLong(4, entity.amountInCents);
        final int _tmp = entity.confirmationRequired ? 1 : 0;
        statement.bindLong(5, _tmp);
        if (entity.version == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.version);
        }
        if (entity.iban == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.iban);
        }
        if (entity.transactionId == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.transactionId);
        }
        if (entity.qrData == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.qrData);
        }
        if (entity.confirmationData == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.confirmationData);
        }
        if (entity.creditorName == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.creditorName);
        }
        if (entity.dic == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.dic);
        }
        if (entity.message == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.message);
        }
        if (entity.errorText == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.errorText);
        }
        statement.bindLong(15, entity.status);
        // The id is bound a second time for the WHERE clause, so the row is located by the same id
        // that is written back.
        statement.bindLong(16, entity.id);
      }
    };
  }

  @Override
  public void insertTransaction(final TransactionEntity transaction) {
    // The flags ask for a writable connection with the insert wrapped in a transaction; the call
    // blocks the calling thread until the write finishes, and a constraint failure surfaces as an
    // exception.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The new row id is not copied back here, so an entity inserted with id 0 still holds 0 in
      // memory afterwards.
      __insertAdapterOfTransactionEntity.insert(_connection, transaction);
      return null;
    });
  }

  @Override
  public void deleteTransaction(final TransactionEntity transaction) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // Runs the DELETE bound to this entity's id.
      __deleteAdapterOfTransactionEntity.handle(_connection, transaction);
      return null;
    });
  }

  @Override
  public void updateTransaction(final TransactionEntity transaction) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfTransactionEntity.handle(_connection, transaction);
      return null;
    });
  }

  @Override
  public List<TransactionEntity> getAllTransactions() {
    final String _sql = "SELECT * FROM transactions";
    // The flags ask for a read-only connection without an explicit transaction.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Indexes are looked up by name rather than assumed from position; a missing column throws
        // here before any row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfDoneAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "doneAt");
        final int _columnIndexOfAmountInCents = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "amountInCents");
        final int _columnIndexOfConfirmationRequired = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "confirmationRequired");
        final int _columnIndexOfVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "version");
        final int _columnIndexOfIban = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iban");
        final int _columnIndexOfTransactionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "transactionId");
        final int _columnIndexOfQrData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "qrData");
        final int _columnIndexOfConfirmationData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "confirmationData");
        final int _columnIndexOfCreditorName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "creditorName");
        final int _columnIndexOfDic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dic");
        final int _columnIndexOfMessage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "message");
        final int _columnIndexOfErrorText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "errorText");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        // An empty table yields an empty list, never null.
        final List<TransactionEntity> _result = new ArrayList<TransactionEntity>();
        while (_stmt.step()) {
          final TransactionEntity _item;
          _item = new TransactionEntity();
          // The entity keeps the id as an int, so the stored long is narrowed to int.
          _item.id = (int) (_stmt.getLong(_columnIndexOfId));
          _item.createdAt = _stmt.getLong(_columnIndexOfCreatedAt);
          _item.doneAt = _stmt.getLong(_columnIndexOfDoneAt);
          _item.amountInCents = _stmt.getLong(_columnIndexOfAmountInCents);
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfConfirmationRequired));
          // Any nonzero value reads as true: a stored 1 or 2 gives true, 0 gives false.
          _item.confirmationRequired = _tmp != 0;
          // isNull is checked first so a NULL column sets the field to null instead of reading it
          // as text.
          if (_stmt.isNull(_columnIndexOfVersion)) {
            _item.version = null;
          } else {
            _item.version = _stmt.getText(_columnIndexOfVersion);
          }
          if (_stmt.isNull(_columnIndexOfIban)) {
            _item.iban = null;
          } else {
            _item.iban = _stmt.getText(_columnIndexOfIban);
          }
          if (_stmt.isNull(_columnIndexOfTransactionId)) {
            _item.transactionId = null;
          } else {
            _item.transactionId = _stmt.getText(_columnIndexOfTransactionId);
          }
          if (_stmt.isNull(_columnIndexOfQrData)) {
            _item.qrData = null;
          } else {
            _item.qrData = _stmt.getText(_columnIndexOfQrData);
          }
          if (_stmt.isNull(_columnIndexOfConfirmationData)) {
            _item.confirmationData = null;
          } else {
            _item.confirmationData = _stmt.getText(_columnIndexOfConfirmationData);
          }
          if (_stmt.isNull(_columnIndexOfCreditorName)) {
            _item.creditorName = null;
          } else {
            _item.creditorName = _stmt.getText(_columnIndexOfCreditorName);
          }
          if (_stmt.isNull(_columnIndexOfDic)) {
            _item.dic = null;
          } else {
            _item.dic = _stmt.getText(_columnIndexOfDic);
          }
          if (_stmt.isNull(_columnIndexOfMessage)) {
            _item.message = null;
          } else {
            _item.message = _stmt.getText(_columnIndexOfMessage);
          }
          if (_stmt.isNull(_columnIndexOfErrorText)) {
            _item.errorText = null;
          } else {
            _item.errorText = _stmt.getText(_columnIndexOfErrorText);
          }
          _item.status = (int) (_stmt.getLong(_columnIndexOfStatus));
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even if reading a row throws.
        _stmt.close();
      }
    });
  }

  @Override
  public TransactionEntity getTransactionById(final int transactionId) {
    final String _sql = "SELECT * FROM transactions WHERE id = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The single placeholder takes the requested id.
        _stmt.bindLong(_argIndex, transactionId);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfDoneAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "doneAt");
        final int _columnIndexOfAmountInCents = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "amountInCents");
        final int _columnIndexOfConfirmationRequired = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "confirmationRequired");
        final int _columnIndexOfVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "version");
        final int _columnIndexOfIban = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iban");
        final int _columnIndexOfTransactionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "transactionId");
        final int _columnIndexOfQrData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "qrData");
        final int _columnIndexOfConfirmationData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "confirmationData");
        final int _columnIndexOfCreditorName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "creditorName");
        final int _columnIndexOfDic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dic");
        final int _columnIndexOfMessage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "message");
        final int _columnIndexOfErrorText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "errorText");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final TransactionEntity _result;
        // Only the first row is read; since id is the primary key, at most one row can match.
        if (_stmt.step()) {
          _result = new TransactionEntity();
          _result.id = (int) (_stmt.getLong(_columnIndexOfId));
          _result.createdAt = _stmt.getLong(_columnIndexOfCreatedAt);
          _result.doneAt = _stmt.getLong(_columnIndexOfDoneAt);
          _result.amountInCents = _stmt.getLong(_columnIndexOfAmountInCents);
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfConfirmationRequired));
          _result.confirmationRequired = _tmp != 0;
          if (_stmt.isNull(_columnIndexOfVersion)) {
            _result.version = null;
          } else {
            _result.version = _stmt.getText(_columnIndexOfVersion);
          }
          if (_stmt.isNull(_columnIndexOfIban)) {
            _result.iban = null;
          } else {
            _result.iban = _stmt.getText(_columnIndexOfIban);
          }
          if (_stmt.isNull(_columnIndexOfTransactionId)) {
            _result.transactionId = null;
          } else {
            _result.transactionId = _stmt.getText(_columnIndexOfTransactionId);
          }
          if (_stmt.isNull(_columnIndexOfQrData)) {
            _result.qrData = null;
          } else {
            _result.qrData = _stmt.getText(_columnIndexOfQrData);
          }
          if (_stmt.isNull(_columnIndexOfConfirmationData)) {
            _result.confirmationData = null;
          } else {
            _result.confirmationData = _stmt.getText(_columnIndexOfConfirmationData);
          }
          if (_stmt.isNull(_columnIndexOfCreditorName)) {
            _result.creditorName = null;
          } else {
            _result.creditorName = _stmt.getText(_columnIndexOfCreditorName);
          }
          if (_stmt.isNull(_columnIndexOfDic)) {
            _result.dic = null;
          } else {
            _result.dic = _stmt.getText(_columnIndexOfDic);
          }
          if (_stmt.isNull(_columnIndexOfMessage)) {
            _result.message = null;
          } else {
            _result.message = _stmt.getText(_columnIndexOfMessage);
          }
          if (_stmt.isNull(_columnIndexOfErrorText)) {
            _result.errorText = null;
          } else {
            _result.errorText = _stmt.getText(_columnIndexOfErrorText);
          }
          _result.status = (int) (_stmt.getLong(_columnIndexOfStatus));
        } else {
          // A missing id returns null rather than throwing, so callers must check the result.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteAllTransactions() {
    final String _sql = "DELETE FROM transactions";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // One step runs the DELETE; it returns no rows, so the result of step is not needed.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Empty because every entity field maps straight to an INTEGER or TEXT column without a type
  // converter; the database class reports this list for the DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
