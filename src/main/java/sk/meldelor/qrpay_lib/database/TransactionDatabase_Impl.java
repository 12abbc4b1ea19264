/*
 * Wires the transactions schema into Room as a database at schema version 2. createOpenDelegate
 * supplies the callbacks Room runs when opening the file: creating or dropping the table, starting
 * the invalidation tracker on open, and checking that the stored table matches the expected
 * columns. transactionDao lazily builds one TransactionDao_Impl per database instance and shares
 * it between threads. The remaining overrides report no type converters, auto migrations, shadow
 * tables or views for the single table.
 */
package sk.meldelor.qrpay_lib.database;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TransactionDatabase_Impl extends TransactionDatabase {
  // volatile so a DAO published by one thread is seen fully built by others without taking the
  // lock.
  private volatile TransactionDao _transactionDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // The 2 is the schema version; the two strings are passed through unchanged, and the first one
    // is also the value written into room_master_table below.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(2, "2ba069fcbc0e8093e146181825f60ea0", "38e393baba25c432a851ba09387f5da8") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // NOT NULL marks the columns backed by primitive entity fields; the TEXT columns allow
        // NULL, which the DAO's bind and read code relies on.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `transactions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `createdAt` INTEGER NOT NULL, `doneAt` INTEGER NOT NULL, `amountInCents` INTEGER NOT NULL, `confirmationRequired` INTEGER NOT NULL, `version` TEXT, `iban` TEXT, `transactionId` TEXT, `qrData` TEXT, `confirmationData` TEXT, `creditorName` TEXT, `dic` TEXT, `message` TEXT, `errorText` TEXT, `status` INTEGER NOT NULL)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // OR REPLACE keeps a single row with id 42, so running creation again overwrites the
        // stored identity string rather than failing.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2ba069fcbc0e8093e146181825f60ea0')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Only the transactions table is dropped; room_master_table is left in place.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `transactions`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // The tracker is set up on every open so later writes to transactions can notify
        // observers.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Runs before migrations so triggers tied to full-text tables do not fire during schema
        // changes; this schema defines no such tables itself.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Expected layout: each Column gives name, SQL type, whether NOT NULL, primary-key
        // position (1 for id, 0 otherwise) and default value; it must match the CREATE TABLE text
        // above.
        final Map<String, TableInfo.Column> _columnsTransactions = new HashMap<String, TableInfo.Column>(15);
        _columnsTransactions.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("doneAt", new TableInfo.Column("doneAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("amountInCents", new TableInfo.Column("amountInCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("confirmationRequired", new TableInfo.Column("confirmationRequired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("iban", new TableInfo.Column("iban", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("transactionId", new TableInfo.Column("transactionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("qrData", new TableInfo.Column("qrData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("confirmationData", new TableInfo.Column("confirmationData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("creditorName", new TableInfo.Column("creditorName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("dic", new TableInfo.Column("dic", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("errorText", new TableInfo.Column("errorText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysTransactions = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesTransactions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransactions = new TableInfo("transactions", _columnsTransactions, _foreignKeysTransactions, _indicesTransactions);
        final TableInfo _existingTransactions = TableInfo.read(connection, "transactions");
        // Any difference, such as a missing column or changed nullability, fails validation, and
        // the message lists the expected and found layouts side by side.
        if (!_infoTransactions.equals(_existingTransactions)) {
          return new RoomOpenDelegate.ValidationResult(false, "transactions(sk.meldelor.qrpay_lib.database.TransactionEntity).\n"
                  + " Expected:\n" + _infoTransactions + "\n"
                  + " Found:\n" + _existingTransactions);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final Map<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    // Only transactions is watched; the empty maps mean no shadow tables and no views depend on
    // it.
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "transactions");
  }

  @Override
  public void clearAllTables() {
    // false reports no foreign keys to handle, matching the empty foreign-key set used in
    // validation; only the transactions table is emptied.
    super.performClear(false, "transactions");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keyed by the DAO interface so the converters each DAO needs can be checked; here the list is
    // empty.
    _typeConvertersMap.put(TransactionDao.class, TransactionDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public TransactionDao transactionDao() {
    // Fast path without locking once the DAO exists.
    if (_transactionDao != null) {
      return _transactionDao;
    } else {
      synchronized(this) {
        // Checked again inside the lock so two threads racing past the first check still create a
        // single instance.
        if(_transactionDao == null) {
          _transactionDao = new TransactionDao_Impl(this);
        }
        return _transactionDao;
      }
    }
  }
}
