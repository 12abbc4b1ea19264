package sk.meldelor.qrpay_lib.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One payment shown on the QR screen, stored in the `transactions` table. Amounts are in cents,
 * times in milliseconds; status is 1 for a paid transaction and 0 otherwise.
 */
@Entity(tableName = "transactions")
public class TransactionEntity {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public long createdAt;
    public long doneAt;
    /**
     * Whole cents avoid floating point: 12.30 € is stored as 1230.
     */
    public long amountInCents;
    public boolean confirmationRequired;
    public String version;
    public String iban;
    public String transactionId;
    public String qrData;
    public String confirmationData;
    public String creditorName;
    public String dic;
    public String message;
    public String errorText;
    public int status;
}
