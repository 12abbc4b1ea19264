/*
 * Loads all stored transactions on a background thread, reverses them and builds the list back on
 * the UI thread. It also sets DataHelper.actionPrint from its Intent; sendPrintBroadcast then uses
 * that action when a row is tapped, sending a receipt wrapped to 31-character lines.
 */
package sk.meldelor.qrpay_lib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sk.meldelor.qrpay_lib.database.TransactionDatabase;
import sk.meldelor.qrpay_lib.database.TransactionEntity;

/**
 * The stored transactions, newest first; a tap on a row prints its receipt through the broadcast
 * action that the caller passed in "action_print".
 */
public class TransactionListActivity extends AppCompatActivity {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_list);
        listView = findViewById(R.id.lvTransactions);

        // Overwrites a process-wide static; getStringExtra gives null when the extra is missing.
        DataHelper.actionPrint = getIntent().getStringExtra(QrDisplayActivity.EXTRA_ACTION_PRINT);

        new Thread(() -> {
            List<TransactionEntity> transactions = TransactionDatabase.getInstance(this).transactionDao().getAllTransactions();
            // Reversed in place, so the last row returned comes first.
            Collections.reverse(transactions);
            // Views may only be touched on the UI thread, hence the hand-back through
            // runOnUiThread.
            runOnUiThread(() -> showTransactions(transactions));
        }).start();
    }

    private void showTransactions(List<TransactionEntity> transactions) {
        listView.setAdapter(new ArrayAdapter<TransactionEntity>(this, R.layout.layout_transaction_row, transactions) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled row is reused; only a fresh one is inflated.
                if (view == null)
                    view = LayoutInflater.from(getContext()).inflate(R.layout.layout_transaction_row, parent, false);
                // Each row shows the date, the amount and, for status 1, the Ok string, otherwise
                // the stored error text.
                TransactionEntity transaction = getItem(position);
                ((TextView) view.findViewById(R.id.tvRowDate)).setText(new SimpleDateFormat("d.M.yyyy HH:mm:ss",
                        Locale.getDefault()).format(new Date(transaction.createdAt)));
                ((TextView) view.findViewById(R.id.tvRowAmount)).setText(formatAmount(transaction.amountInCents));
                ((TextView) view.findViewById(R.id.tvRowState)).setText(transaction.status == 1
                        ? getString(R.string.Ok) : transaction.errorText);
                return view;
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes the same reversed list the adapter shows.
            TransactionEntity transaction = transactions.get(position);
            DataHelper.sendPrintBroadcast(this, QrUtils.generatePrintReceipt(31, transaction), transaction);
        });
    }

    /**
     * As the keypad shows amounts: 123456 cents is "1 234,56 €" with the locale's grouping.
     */
    private static String formatAmount(long amountInCents) {
        // Whole euros go through the locale's grouping formatter and cents are padded to two
        // digits; e.g. 5 cents is "0,05 €", and the comma stays fixed whatever the locale.
        return NumberFormat.getIntegerInstance(Locale.getDefault()).format(amountInCents / 100)
                + "," + String.format(Locale.getDefault(), "%02d €", amountInCents % 100);
    }
}
