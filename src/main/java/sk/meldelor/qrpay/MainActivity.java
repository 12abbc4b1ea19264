/*
 * A keypad screen that builds a payment amount in whole cents from digit presses. It hands the
 * amount, with payment details read from default SharedPreferences, to QrDisplayActivity.
 * amountInCents is the shared state: the digit, delete and clear handlers change it and each calls
 * updateDisplay, and it survives recreation through the saved instance state. One result launcher
 * opens both the QR screen and settings, and processResult resets the amount only on an OK result
 * that carries data. A receiver registered in attachListeners turns ACTION_PRINT broadcasts into
 * receipts through Printing.
 */
package sk.meldelor.qrpay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.material.button.MaterialButton;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sk.meldelor.qrpay_lib.QrDisplayActivity;
import sk.meldelor.qrpay_lib.TransactionListActivity;

public class MainActivity extends AppCompatActivity {

    private static final String ACTION_PRINT = "sk.meldelor.qrpay.action.PRINT_QR_CODE";
    /**
     * Upper bound for amountInCents; with two minor digits this caps entry at 9999 units and 99
     * cents.
     */
    private static final long MAX_CENTS = 999_999L;
    private static final String STATE_AMOUNT = "state_amount";

    /**
     * The amount typed so far, in cents; the last two digits are the minor part.
     */
    private long amountInCents = 0L;
    private TextView tvAmount;
    private MaterialButton btn0, btn1, btn2, btn3, btn4;
    private MaterialButton btn5, btn6, btn7, btn8, btn9;
    private MaterialButton btnDel, btnConfirm;
    private ImageButton btnSettings, buttonList;
    private BroadcastReceiver printReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.enableFullScreen(this, true);
        setContentView(R.layout.activity_main);

        tvAmount = findViewById(R.id.tvTitle);
        btn0 = findViewById(R.id.btn0);
        btn1 = findViewById(R.id.btn1);
        btn2 = findViewById(R.id.btn2);
        btn3 = findViewById(R.id.btn3);
        btn4 = findViewById(R.id.btn4);
        btn5 = findViewById(R.id.btn5);
        btn6 = findViewById(R.id.btn6);
        btn7 = findViewById(R.id.btn7);
        btn8 = findViewById(R.id.btn8);
        btn9 = findViewById(R.id.btn9);
        btnDel = findViewById(R.id.btnDel);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnSettings = findViewById(R.id.btnSettings);
        buttonList = findViewById(R.id.btnList);

        // Restores an amount typed before recreation; the display is refreshed once the listeners
        // are attached.
        if (savedInstanceState != null) {
            amountInCents = savedInstanceState.getLong(STATE_AMOUNT, 0L);
        }

        attachListeners();
        updateDisplay();

        SettingsFragment.setDefaultValues(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered in attachListeners during onCreate, so it is unregistered
        // here once per activity instance.
        if (printReceiver != null)
            unregisterReceiver(printReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utilities.enableFullScreen(this, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_AMOUNT, amountInCents);
    }

    private void attachListeners() {
        // One listener serves all ten digit buttons and maps the view id to its digit; an
        // unmatched id would append 0.
        View.OnClickListener listener = v -> {
            int id = v.getId();
            int number = 0;

            if (id == R.id.btn0) number = 0;
            else if (id == R.id.btn1) number = 1;
            else if (id == R.id.btn2) number = 2;
            else if (id == R.id.btn3) number = 3;
            else if (id == R.id.btn4) number = 4;
            else if (id == R.id.btn5) number = 5;
            else if (id == R.id.btn6) number = 6;
            else if (id == R.id.btn7) number = 7;
            else if (id == R.id.btn8) number = 8;
            else if (id == R.id.btn9) number = 9;

            appendDigit(number);
        };

        btn0.setOnClickListener(listener);
        btn1.setOnClickListener(listener);
        btn2.setOnClickListener(listener);
        btn3.setOnClickListener(listener);
        btn4.setOnClickListener(listener);
        btn5.setOnClickListener(listener);
        btn6.setOnClickListener(listener);
        btn7.setOnClickListener(listener);
        btn8.setOnClickListener(listener);
        btn9.setOnClickListener(listener);

        btnDel.setOnClickListener(v -> deleteLastDigit());
        // A long press clears the whole amount, while a short press drops only the last digit.
        // Returning true consumes the event, so no click follows.
        btnDel.setOnLongClickListener(v -> {
            clearAmount();
            return true;
        });

        // Registered during onCreate, as the Activity Result API requires registration before the
        // activity starts. The confirm and settings buttons both launch through it, so both
        // results reach processResult.
        ActivityResultLauncher<Intent> launcher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        this::processResult);

        btnConfirm.setOnClickListener(v -> {
            Intent mainIntent = new Intent(MainActivity.this, QrDisplayActivity.class);

            // Payment details are read fresh on each press, so changes made in settings apply to
            // the next QR code; missing keys pass empty strings and false.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            mainIntent.putExtra("amount_in_cents", amountInCents);
            mainIntent.putExtra("version", sharedPref.getString("version", ""));
            mainIntent.putExtra("iban", sharedPref.getString("iban", ""));
            // Preference keys differ from extra names here: company becomes creditor_name and
            // free_text becomes message.
            mainIntent.putExtra("creditor_name", sharedPref.getString("company", ""));
            mainIntent.putExtra("message", sharedPref.getString("free_text", ""));
            mainIntent.putExtra("identity_data", sharedPref.getString("identity_xml", ""));
            mainIntent.putExtra("auth_data", sharedPref.getString("auth_xml", ""));
            mainIntent.putExtra("auth_password", sharedPref.getString("auth_password", ""));
            mainIntent.putExtra("confirmation_required", sharedPref.getBoolean("confirm_required", false));

            // Tells the QR screen which broadcast action to send for printing, matching the filter
            // registered below.
            mainIntent.putExtra("action_print", MainActivity.ACTION_PRINT);

            launcher.launch(mainIntent);

            // Passing 0 for both animations shows the next screen without a transition.
            overridePendingTransition(0, 0);
        });


        buttonList.setOnClickListener(v -> {
            Intent mainIntent = new Intent(MainActivity.this, TransactionListActivity.class);
            mainIntent.putExtra("action_print", MainActivity.ACTION_PRINT);
            startActivity(mainIntent);
        });

        btnSettings.setOnClickListener(v -> {
            Intent mainIntent = new Intent(MainActivity.this, SettingsActivity.class);
            launcher.launch(mainIntent);
            overridePendingTransition(0, 0);
        });

        printReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                print(intent);
            }
        };
        final IntentFilter filter = new IntentFilter(MainActivity.ACTION_PRINT);
        // Only broadcasts from this app are delivered: from API 33 the receiver is not exported,
        // before it the sender must hold this app's signature permission.
        if (Build.VERSION.SDK_INT >= 33) {
            ReceiverRegistrar.registerReceiver(this, printReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(printReceiver, filter, "sk.meldelor.qrpay.permission.PRINT_QR_CODE", null);
        }
    }


    private void appendDigit(int digit) {
        if (digit < 0 || digit > 9)
            return;

        // Rejects the digit when appending it would pass MAX_CENTS, checked before multiplying so
        // nothing overflows. At 99999 with digit 9, (999999 - 9) / 10 is 99999, so 999999 is
        // accepted. At 100000, every digit is rejected.
        if (amountInCents > (MAX_CENTS - digit) / 10)
            return;

        amountInCents = amountInCents * 10 + digit;
        updateDisplay();
    }

    private void deleteLastDigit() {
        // Integer division drops the last digit, so 1234 becomes 123; at 0 the amount stays 0.
        amountInCents = amountInCents / 10;
        updateDisplay();
    }

    private void clearAmount() {
        amountInCents = 0;
        updateDisplay();
    }

    private void updateDisplay() {
        // Splits cents into units and a two-digit minor part: 1234 gives 12 and 34 and shows
        // "12,34 €", and 5 shows "0,05 €". Units use the default locale's grouping, but the
        // decimal comma is fixed.
        long major = amountInCents / 100;
        int minor = (int) (amountInCents % 100);

        String majorFormatted = NumberFormat.getIntegerInstance(Locale.getDefault())
                .format(major);

        String text = majorFormatted + "," + String.format(Locale.getDefault(), "%02d €", minor);
        tvAmount.setText(text);
        // Accessibility services get the same text.
        tvAmount.setContentDescription(text);
    }



    private void processResult(ActivityResult result) {
        // Only an OK result that carries an Intent clears the amount; any other result leaves it
        // for further editing.
        if (result.getData() == null) {
            return;
        }

        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }

        clearAmount();
    }

    /**
     * Called by the receiver for each ACTION_PRINT broadcast; absent print_text or qr_data extras
     * arrive as null.
     */
    public void print(Intent intent) {
        String text = intent.getStringExtra("print_text");
        String qr = intent.getStringExtra("qr_data");
        printReceipt(text, qr);
    }

    private void printReceipt(String text, String qrcode) {
        List<Object> itemsToPrint = new ArrayList<>();
        itemsToPrint.add(text);
        // The QR line is added only when qr_data was present, and blank lines are always appended
        // after the content.
        if (qrcode != null)
            itemsToPrint.add("QR: " + qrcode);
        itemsToPrint.add(" \n \n \n");

        Printing.getInstance().printObjects(this, itemsToPrint);
    }
}
