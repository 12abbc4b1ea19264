/*
 * Room data-access interface for the transactions table. Insert, update and delete take a whole
 * TransactionEntity and match rows by its primary key. The queries read all rows, read one row by
 * id or clear the table, and Room generates the implementation.
 */
package sk.meldelor.qrpay_lib.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface TransactionDao {
    @Insert
    void insertTransaction(TransactionEntity transaction);

    @Delete
    void deleteTransaction(TransactionEntity transaction);

    @Update
    void updateTransaction(TransactionEntity transaction);

    @Query("SELECT * FROM transactions")
    List<TransactionEntity> getAllTransactions();

    @Query("SELECT * FROM transactions WHERE id = :transactionId")
    TransactionEntity getTransactionById(int transactionId);

    @Query("DELETE FROM transactions")
    void deleteAllTransactions();
}
