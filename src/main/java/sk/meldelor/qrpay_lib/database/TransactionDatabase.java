/*
 * Room database holding only TransactionEntity rows in transactions.db, reached through one lazily
 * built, process-wide instance whose transactionDao supplies the queries.
 */
package sk.meldelor.qrpay_lib.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {TransactionEntity.class}, version = 2)
public abstract class TransactionDatabase extends RoomDatabase {
    private static volatile TransactionDatabase instance;

    public abstract TransactionDao transactionDao();

    public static TransactionDatabase getInstance(Context context) {
        // Double-checked locking: the volatile field lets this unlocked check see a fully built
        // instance, and the second check stops two threads from both building one.
        if (instance == null) {
            synchronized (TransactionDatabase.class) {
                if (instance == null) {
                    // The application context keeps the long-lived singleton from holding on to an
                    // Activity.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            TransactionDatabase.class, "transactions.db").build();
                }
            }
        }
        return instance;
    }
}
