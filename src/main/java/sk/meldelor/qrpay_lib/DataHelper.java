/*
 * Three static helpers around one TransactionEntity: sendPrintBroadcast asks for a receipt print
 * through actionPrint, storeTransactionToDatabase inserts the row on a new thread, and
 * setIntentData copies every field, plus a receipt wrapped to 31 characters, into a result Intent.
 * actionPrint is process-wide state that an activity sets before broadcasts are sent.
 */
package sk.meldelor.qrpay_lib;

import android.content.Context;
import android.content.Intent;

import sk.meldelor.qrpay_lib.database.TransactionDatabase;
import sk.meldelor.qrpay_lib.database.TransactionEntity;

/**
 * Hands transactions on: to the printing app by broadcast, to the database and to a result Intent.
 */
public class DataHelper {

    /**
     * The broadcast action that the caller of the QR screen listens to for printing.
     */
    public static String actionPrint;

    /**
     * Sent to this app's own package only, so a receiver that is not exported gets it.
     */
    public static void sendPrintBroadcast(Context context, String text, TransactionEntity transaction) {
        // actionPrint is read at send time, so the value most recently set by an activity is the
        // one used.
        Intent intent = new Intent(actionPrint);
        intent.setPackage(context.getPackageName());
        intent.putExtra(QrDisplayActivity.EXTRA_PRINT_TEXT, text);
        intent.putExtra(QrDisplayActivity.EXTRA_QR_DATA, transaction.qrData);
        context.sendBroadcast(intent);
    }

    public static void storeTransactionToDatabase(Context context, TransactionEntity transaction) {
        final Context appContext = context.getApplicationContext();
        // Only the application Context is captured, so no activity is held while the insert runs;
        // the method returns before the row is written, and an insert failure is not reported to
        // the caller.
        new Thread(() -> TransactionDatabase.getInstance(appContext).transactionDao().insertTransaction(transaction)).start();
    }

    public static void setIntentData(Intent intent, TransactionEntity transaction) {
        intent.putExtra(QrDisplayActivity.EXTRA_VERSION, transaction.version);
        intent.putExtra(QrDisplayActivity.EXTRA_TRANSACTION_ID, transaction.transactionId);
        intent.putExtra(QrDisplayActivity.EXTRA_AMOUNT_IN_CENTS, transaction.amountInCents);
        intent.putExtra(QrDisplayActivity.EXTRA_IBAN, transaction.iban);
        intent.putExtra(QrDisplayActivity.EXTRA_DIC, transaction.dic);
        intent.putExtra(QrDisplayActivity.EXTRA_CREDITOR_NAME, transaction.creditorName);
        intent.putExtra(QrDisplayActivity.EXTRA_MESSAGE, transaction.message);
        intent.putExtra(QrDisplayActivity.EXTRA_QR_DATA, transaction.qrData);
        // The same 31 is used to wrap the receipt below, so the line length sent matches the text.
        intent.putExtra(QrDisplayActivity.EXTRA_PRINT_LINE_LENGTH, 31);
        intent.putExtra(QrDisplayActivity.EXTRA_PRINT_TEXT, QrUtils.generatePrintReceipt(31, transaction));
        // Status, error text and both timestamps are copied as stored, so the receiver sees the
        // same state the database holds.
        intent.putExtra(QrDisplayActivity.EXTRA_STATUS, transaction.status);
        intent.putExtra(QrDisplayActivity.EXTRA_ERROR_TEXT, transaction.errorText);
        intent.putExtra(QrDisplayActivity.EXTRA_CREATED_AT, transaction.createdAt);
        intent.putExtra(QrDisplayActivity.EXTRA_DONE_AT, transaction.doneAt);
        intent.putExtra(QrDisplayActivity.EXTRA_CONFIRMATION_REQUIRED, transaction.confirmationRequired);
        intent.putExtra(QrDisplayActivity.EXTRA_CONFIRMATION_DATA, transaction.confirmationData);
    }
}
