/*
 * Shows a payment QR code for the amount given in the launching Intent, and returns the finished
 * transaction to the caller as result extras. onCreate reads and checks the extras and the license
 * level, then either builds a static payment link at once or, for a confirmed payment, asks a
 * remote API for a transaction ID, builds the link from it and subscribes over MQTT for the
 * payment notification. generateQrAndShow sends the QR and amount to an external customer display,
 * through HemiEkasa when ekasa is installed and otherwise through the USB HemiSerial, and also
 * shows them on screen and on the presentation display. Outcomes end in processError, which shows
 * the error but keeps the activity open, or in processDone, which stores the transaction, sets the
 * result and finishes. One TransactionEntity is filled in step by step along this path, and it is
 * what gets stored and returned.
 */
package sk.meldelor.qrpay_lib;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import sk.meldelor.qrpay.Utilities;
import sk.meldelor.qrpay_lib.database.TransactionEntity;
import sk.meldelor.qrpay_lib.ekasa.AuthData;
import sk.meldelor.qrpay_lib.ekasa.IdentityData;
import sk.meldelor.qrpay_lib.kverkom.KverkomUtils;
import sk.meldelor.qrpay_lib.kverkom.PaymentLink;
import sk.meldelor.qrpay_lib.network.ApiClient;
import sk.meldelor.qrpay_lib.network.MqttKeyStoreSubscriberAsync;

public class QrDisplayActivity extends AppCompatActivity {

    // Kľúče extras pre vstupný a návratový Intent
    public static final String EXTRA_VERSION = "version";
    public static final String EXTRA_TRANSACTION_ID = "transaction_id";
    public static final String EXTRA_AMOUNT_IN_CENTS  = "amount_in_cents";
    public static final String EXTRA_IBAN = "iban";
    public static final String EXTRA_DIC = "dic";
    public static final String EXTRA_CREDITOR_NAME  = "creditor_name";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_QR_DATA = "qr_data";
    public static final String EXTRA_PRINT_TEXT = "print_text";
    public static final String EXTRA_PRINT_LINE_LENGTH  = "print_line_length";
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_ERROR_TEXT = "error_text";
    public static final String EXTRA_CREATED_AT = "created_at";
    public static final String EXTRA_DONE_AT = "done_at";
    public static final String EXTRA_CONFIRMATION_REQUIRED = "confirmation_required";
    public static final String EXTRA_CONFIRMATION_DATA  = "confirmation_data";
    public static final String EXTRA_AUTH_DATA  = "auth_data";
    public static final String EXTRA_AUTH_PASSWORD  = "auth_password";
    public static final String EXTRA_IDENTITY_DATA  = "identity_data";

    /**
     * Read in onCreate into the static DataHelper.actionPrint, so the value outlives this activity
     * instance.
     */
    public static final String EXTRA_ACTION_PRINT = "action_print";


    /**
     * Used both as the MQTT subscriber timeout and as the maximum of the countdown bar, so one
     * tick per second fills the bar over the same span the subscriber waits.
     */
    private static final int TIMEOUT_SECONDS = 90;

    private ImageView imageviewQr;
    private ImageButton buttonCancel, buttonOk, buttonPrint;
    private ProgressBar progressBarWait, progressBarTimeout;
    private TextView textviewTitle, textviewSubtitle;
    private LinearLayout layoutTimeout;

    /**
     * Created during construction on the main thread, so it posts to the main looper and the
     * countdown ticks can touch views whatever thread starts them.
     */
    private final Handler handler = new Handler();
    /**
     * Seconds counted since the MQTT connection; once it reaches TIMEOUT_SECONDS the tick runnable
     * stops reposting itself.
     */
    int progressStatus = 0;

    /**
     * Created in onCreate and then changed from the UI thread, the QR thread and the network
     * callbacks; processDone stores and returns its final state.
     */
    private TransactionEntity transaction;
    private MqttKeyStoreSubscriberAsync mqttKeyStoreSubscriber;

    private AuthData auth;
    private String authPassword;
    private IdentityData identity;

    /**
     * True only for one exact package name. In that case a license level of 0 is accepted and
     * processDone does not store the transaction.
     */
    private boolean isEkasaAAR;

    /**
     * The lint warning is suppressed because the pre-26 branch registers the receiver without an
     * export flag.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_display);

        // Initialised before anything can call beep1 or beep2 in showSuccess or processError.
        Sounds.init(this);

        isEkasaAAR = "sk.meldelor.ekasa.elio".equals(getPackageName());

        // A serial connection and USB receiver are set up only when ekasa is absent. onDestroy
        // unregisters only when hemi is non-null, which keeps registration and unregistration
        // paired.
        if (!Utilities.isEkasaInstalled(this)) {
            hemi = new HemiSerial(this);

            IntentFilter filter = new IntentFilter();
            filter.addAction(hemi.ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

            if (Build.VERSION.SDK_INT < 26) {
                this.registerReceiver(usbReceiver, filter);
            } else {
                this.registerReceiver(usbReceiver, filter, RECEIVER_NOT_EXPORTED);
            }

            // A connection failure is only shown as a toast; the payment flow continues and the QR
            // still appears on screen.
            try {
                hemi.connectOrRequestPermission();
            } catch (Exception e) {
                Toast.makeText(this, "Connect error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        imageviewQr = findViewById(R.id.ivQr);
        progressBarWait = findViewById(R.id.progressbar_wait);
        layoutTimeout = findViewById(R.id.layout_timeout);
        progressBarTimeout = findViewById(R.id.progressbar_timeout);
        buttonCancel = findViewById(R.id.btnCancel);
        buttonOk = findViewById(R.id.btnOk);
        buttonPrint = findViewById(R.id.btnPrint);
        textviewTitle = findViewById(R.id.tvTitle);
        textviewSubtitle = findViewById(R.id.tvSubtitle);

        transaction = new TransactionEntity();
        // For a confirmed payment this local time is later replaced by the created_at value from
        // the server.
        transaction.createdAt = System.currentTimeMillis();

        if (getIntent() == null) {
            processError(getString(R.string.Invalid_input_parameters));
            return;
        }

        // A missing amount becomes 0 and is not rejected here.
        transaction.amountInCents = getIntent().getLongExtra(EXTRA_AMOUNT_IN_CENTS, 0);
        transaction.version = getIntent().getStringExtra(EXTRA_VERSION);
        transaction.iban = getIntent().getStringExtra(EXTRA_IBAN);
        transaction.dic = getIntent().getStringExtra(EXTRA_DIC);
        transaction.creditorName = getIntent().getStringExtra(EXTRA_CREDITOR_NAME);
        transaction.message = getIntent().getStringExtra(EXTRA_MESSAGE);
        transaction.confirmationRequired = getIntent().getBooleanExtra(EXTRA_CONFIRMATION_REQUIRED, false);
        transaction.transactionId = getIntent().getStringExtra(EXTRA_TRANSACTION_ID);

        String identityData = getIntent().getStringExtra(EXTRA_IDENTITY_DATA);
        String authData = getIntent().getStringExtra(EXTRA_AUTH_DATA);
        authPassword = getIntent().getStringExtra(EXTRA_AUTH_PASSWORD);

        DataHelper.actionPrint = getIntent().getStringExtra(EXTRA_ACTION_PRINT);

        // Any version other than exactly "1.3", null included, becomes "2.0". For example "1.2" is
        // sent as "2.0".
        if (!"1.3".equals(transaction.version))
            transaction.version = "2.0";

        layoutTimeout.setVisibility(View.INVISIBLE);
        // Cents are divided by 100.0 and shown with two decimals in the default locale. For
        // example 1234 becomes "12.34 €", or "12,34 €" under a locale that uses a decimal comma.
        String formatedAmount =  String.format(Locale.getDefault(), "%.2f €", transaction.amountInCents / 100.0);
        textviewTitle.setText(formatedAmount);

        // Both buttons end in processDone, whose isFinishing check stops a second press from
        // storing and returning the transaction again.
        buttonCancel.setOnClickListener(v -> processDone(RESULT_CANCELED));
        buttonOk.setOnClickListener(v -> processDone(RESULT_OK));

        buttonPrint.setOnClickListener(v -> {
            // Prints the QR with the same 31 that processDone passes when it prints the receipt.
            DataHelper.sendPrintBroadcast(QrDisplayActivity.this, QrUtils.generatePrintQR(31, transaction), transaction);
        });

        // Kontrola základných vstupných parametrov
        if (TextUtils.isEmpty(transaction.iban)) {
            processError(getString(R.string.Invalid_IBAN));
            return;
        }

        // ak ide o overenú transakciu, skontroluj elektronickú identifikáciu
        try {
            // If either constructor throws, only a confirmed payment stops. A static payment goes
            // on with identity or auth left null; auth is never assigned when the identity
            // constructor throws.
            identity = new IdentityData(identityData);
            auth = new AuthData(authData, authPassword);
        } catch (Exception e) {
            if (transaction.confirmationRequired) {
                processError(getString(R.string.Invalid_A_I_data) + "\n\n" + e.getMessage());
                return;
            }
        }

        // The DIČ and creditor name from the Intent take priority; the identity only fills in
        // empty ones.
        if (TextUtils.isEmpty(transaction.dic) && identity != null) {
            transaction.dic = identity.getDic();
        }

        if (TextUtils.isEmpty(transaction.creditorName) && identity != null) {
            transaction.creditorName = identity.getCorporateBodyFullName();
        }

        // The creditor name is required even after the fallback, because it goes into the payment
        // link.
        if (TextUtils.isEmpty(transaction.creditorName)) {
            processError(getString(R.string.Missing_corporation));
            return;
        }

        // Level 0 blocks every payment unless isEkasaAAR is set, and any level below 2 blocks
        // confirmed payments. For example, level 1 allows a static QR but not confirmation.
        if (License.getLicenseLevel(this) == 0 && !isEkasaAAR) {
            processError(getString(R.string.License_invalid));
            return;
        }

        if (License.getLicenseLevel(this) < 2 && transaction.confirmationRequired) {
            processError(getString(R.string.License_for_confirmation));
            return;
        }

        // overená platba: v testovacom prostredí dlhé podržanie QR kódu simuluje príjem úhrady, inak sa čaká na notifikáciu o platbe
        if (transaction.confirmationRequired) {

            // simulatePayment returns false outside the test setup, so the long click is then not
            // consumed.
            imageviewQr.setOnLongClickListener(v -> {
                return simulatePayment(QrDisplayActivity.this, transaction.transactionId, transaction.amountInCents, transaction.iban);
            });

            // The call is asynchronous. The QR is drawn and the MQTT wait starts from its success
            // callback, not here.
            generateTransactionId(QrDisplayActivity.this); // -> generate QR

            // For a confirmed payment OK stays disabled; success reaches processDone through
            // showSuccess instead.
            buttonOk.setEnabled(false);
            buttonOk.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#c0c0c0")));

        } else {

            // klasická statická QR platba
            transaction.transactionId = Utils.getTimestampAsString(transaction.createdAt);
            // A static payment has no server ID, so the ID comes from the local creation timestamp
            // before the link is built.
            transaction.qrData = PaymentLink.create("payme.sk", transaction.version, transaction.iban,
                    transaction.amountInCents, transaction.transactionId, transaction.creditorName, transaction.message);

            // Runs on a worker thread because generateQrAndShow sends display commands and encodes
            // the bitmap; it posts its view changes back with runOnUiThread.
            new Thread(() -> generateQrAndShow(transaction.qrData)).start();

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disconnects again on destroy, which also covers an activity that is closed without going
        // through processDone.
        if (mqttKeyStoreSubscriber != null)
            mqttKeyStoreSubscriber.disconnect();

        if (hemi != null) {
            unregisterReceiver(usbReceiver);
            hemi.close();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Re-applied on every resume, so full screen returns after the activity comes back to the
        // foreground.
        Utilities.enableFullScreen(this, true);

    }

    /**
     * Called from worker threads: the one started in onCreate or the API callback. The display
     * commands go out first, the bitmap is then encoded, and the views are updated last on the UI
     * thread. Any exception goes to processError.
     */
    private void generateQrAndShow(final String qrContent) {

        try {

            String formatedAmount =  String.format(Locale.getDefault(), "%.2f €", transaction.amountInCents / 100.0);

            if (Utilities.isEkasaInstalled(this)) {
                // Each AT command ends with CR LF, and the QR content and formatted amount are
                // inserted as they are.
                HemiEkasa.getInstance().sendAtCommand(this, "AT+QR_DISPLAY=0," + qrContent + "\r\n");
                HemiEkasa.getInstance().sendAtCommand(this, "AT+STR_DISPLAY=0,32," + formatedAmount + "\r\n");
            } else {
                hemi.sendText("AT+QR_DISPLAY=0," + qrContent + "\r\n");
                hemi.sendText("AT+STR_DISPLAY=0,32," + formatedAmount + "\r\n");
            }

            // The same computed value is passed as both the width and the height of the square
            // bitmap.
            int margin = Utils.calculateQrSize(this);
            final Bitmap bitmap = Utils.encodeAsBitmap(qrContent, margin, margin);

            runOnUiThread(() -> {
                imageviewQr.setImageBitmap(bitmap);
                progressBarWait.setVisibility(View.GONE);
                textviewSubtitle.setText(R.string.Scan_qr_code);

                // The countdown row is shown only for confirmed payments, because only they wait
                // for a notification.
                if (transaction.confirmationRequired)
                    layoutTimeout.setVisibility(View.VISIBLE);

                // The same bitmap is also shown on the presentation display, together with the
                // amount.
                PresentationDisplay.getInstance().show(this, transaction.amountInCents, bitmap, transaction.confirmationRequired);
            });

        } catch (Exception e) {
            processError("Error on generating QR code. " + e.getMessage());
        }

    }

    /**
     * The test or production endpoint is picked by isTest. The ApiClient gets a null idempotency
     * key, an empty body, and the client keystore and password from the auth data. On success the
     * server's time and ID replace the local ones, the link and QR are built from them, and only
     * then does the MQTT wait start, because its topic ends with that ID.
     */
    public void generateTransactionId(Context context) {

        try {
            String url = isTest() ? "https://api-erp-i.kverkom.sk/api/v1/generateNewTransactionId"
                    : "https://api-erp.kverkom.sk/api/v1/generateNewTransactionId";

            ApiClient client = new ApiClient(
                    context,
                    url,
                    null,
                    "",
                    auth.getKeystore(),
                    authPassword.toCharArray()
            );

            client.generateNewTransactionIdAsync(new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(int code, String response, String headers) {
                    System.out.println("HTTP code: " + code + ", response: " + response + ", headers: " + headers);
                    try {

                        // A missing created_at or transaction_id throws JSONException, which the
                        // catch below turns into processError.
                        String timestamp = new JSONObject(response).getString("created_at");
                        transaction.createdAt = Utils.parseIsoDateToMillis(timestamp);
                        transaction.transactionId = new JSONObject(response).getString("transaction_id");

                        System.out.println("Transaction ID: " + transaction.transactionId);
                        System.out.println("Created at   :  " + transaction.createdAt);

                        // QR kód, túto hodnotu zobraz ako QR kód:
                        transaction.qrData = PaymentLink.create("payme.sk", transaction.version, transaction.iban, transaction.amountInCents, transaction.transactionId, transaction.creditorName, transaction.message);

                        generateQrAndShow(transaction.qrData);
                        // Started after the QR is shown, so the customer can scan the code while
                        // the subscriber connects.
                        waitForPayment(getApplicationContext(), transaction.transactionId);

                    } catch (Exception e) {
                        processError("Error on reading transaction ID. " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    processError("Error on reading transaction ID. " + e.getMessage());
                }
            });

        } catch (Exception e) {
            processError("Error on getting transaction ID. " + e.getMessage());
        }

    }

    public void waitForPayment(Context context, String transactionId) {

        try {

            // The topic has the form VATSK-<dic>/POKLADNICA-<cash register code>/<transaction ID>,
            // so the notification is matched to this exact transaction.
            String topic = "VATSK-" + transaction.dic + "/POKLADNICA-" + auth.getCashRegisterCode() + "/" + transactionId;

            // The broker follows the same test or production choice as the API endpoints.
            String brokerUrl = isTest() ? "ssl://mqtt-i.kverkom.sk:8883" : "ssl://mqtt.kverkom.sk:8883";

            mqttKeyStoreSubscriber = new MqttKeyStoreSubscriberAsync(
                    context,
                    brokerUrl,
                    auth.getKeystore(),
                    authPassword.toCharArray(),
                    TIMEOUT_SECONDS,
                    true
            );

            // Subscribes at QoS 1; the listener below is the only place a confirmed payment leads
            // to showSuccess.
            mqttKeyStoreSubscriber.connectAndSubscribe(topic, 1, new MqttKeyStoreSubscriberAsync.MessageListener() {
                @Override
                public void onMessage(String receivedTopic, String receivedPayload, int qos) {
                    System.out.println("Received message on topic " + receivedTopic + ": " + receivedPayload + " (qos=" + qos + ")");
                    // The raw payload is saved before parsing, so it is kept with the transaction
                    // even when parsing or the checks below fail.
                    transaction.confirmationData = receivedPayload;

                    try {
                        JSONObject details = new JSONObject(receivedPayload);

                        // getString throws on any missing field, so an incomplete notification
                        // ends in the JSONException branch.
                        String transactionStatus = details.getString("transactionStatus");
                        String endToEndId = details.getString("endToEndId");
                        String dataIntegrityHash = details.getString("dataIntegrityHash");
                        String amount = details.getJSONObject("transactionAmount").getString("amount");
                        String currency = details.getJSONObject("transactionAmount").getString("currency");

                        System.out.println(
                                "Payment details - Status: " + transactionStatus + ", EndToEndId: " + endToEndId +
                                        ", Amount: " + amount + " " + currency + ", Hash: " + dataIntegrityHash);

                        // only a completed settlement confirms the payment; a rejected or pending one does not
                        if (!"ACSC".equals(transactionStatus) && !"ACCC".equals(transactionStatus)) {
                            processError("Payment not confirmed. Status: " + transactionStatus);
                            return;
                        }

                        // over sumu z odozvy a zo zadania
                        long ccc = Math.round(Double.parseDouble(amount) * 100);
                        // Both the cent amount and the currency must match, and the currency must
                        // be exactly "EUR".
                        if (transaction.amountInCents != ccc || !"EUR".equals(currency)) {
                            // Locale.US gives a dot separator, so the expected amount is shown in
                            // the same form as the received one.
                            String amountExpected = String.format(Locale.US, "%.2f", transaction.amountInCents / 100.0);
                            processError(getString(R.string.Amount_mismatch, amountExpected, "EUR", amount, currency));
                            return;
                        }

                        // suma a mena sú v poriadku, transakciu potvrď
                        showSuccess();

                    } catch (JSONException e) {
                        processError("Neplatná odozva. " + e.getMessage());
                    }

                }

                @Override
                public void onTimeout(long timeoutSeconds) {
                    // Called when no notification arrives within TIMEOUT_SECONDS.
                    processError(getString(R.string.Timeout));
                }

                @Override
                public void onError(Exception e) {
                    processError("Error on waiting for payment notification. " + e.getMessage());
                }

                @Override
                public void onConnected() {

                    // The countdown starts at connection time rather than when the QR is shown,
                    // which matches the subscriber's wait.
                    startProgressTimeout();

                    System.out.println("MQTT connected");
                }

                @Override
                public void onDisconnected() {
                    System.out.println("MQTT disconnected");
                }
            });

        } catch (Exception e) {
            processError("Error on waiting for payment notification. " + e.getMessage());
        }
    }

    /**
     * Only in the test setup does this send a simulated incoming payment for the given account,
     * amount and transaction ID, and return true. The response is only logged; the activity still
     * confirms payment only through the MQTT notification.
     */
    public boolean simulatePayment(Context context, String transactionId, long amountInCents, String creditorAccount) {

        if (!isTest())
            return false;

        try {

            String url = isTest() ? "https://api-banka-i.kverkom.sk/api/v1/payments"
                    : "https://api-banka.kverkom.sk/api/v1/payments";

            String currency = "EUR";
            // Locale.US forces a dot decimal separator, so 1234 cents becomes "12.34" whatever the
            // device locale.
            String amountStr = String.format(Locale.US, "%.2f", amountInCents / 100.0);

            String simulatePayment = KverkomUtils.createPayloadForPaymentSimulation(
                    creditorAccount, amountStr, currency, transactionId);

            // A new UUID is made on every call, so each long press sends a separate request with
            // its own key.
            String idempotencyKey = UUID.randomUUID().toString();

            ApiClient client = new ApiClient(
                    context,
                    url,
                    idempotencyKey,
                    simulatePayment,
                    auth.getKeystore(),
                    authPassword.toCharArray()
            );

            client.generateNewTransactionIdAsync(new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(int code, String response, String headers) {
                    System.out.println("HTTP code: " + code + ", response: " + response + ", headers: " + headers);
                    if (code == 200) {
                        System.out.println("Payment simulated successfully.");
                    } else {
                        System.out.println("Failed to simulate payment.");
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    System.out.println(e.getMessage());
                }
            });

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return true;
    }

    /**
     * Test mode is chosen by matching the transaction DIČ against the listed values, or otherwise
     * the identity's IČO. It decides the endpoints, the broker and whether simulation is allowed.
     */
    private boolean isTest() {

        // Testing DIČ organizácií
        if ("0987654321".equals(transaction.dic))
            return true;

        if ("1234567890".equals(transaction.dic))
            return true;

        if ("1122334455".equals(transaction.dic))
            return true;

        // Testing IČO organizácií
        return "76543210".equals(identity.getIco());
    }

    /**
     * The first tick runs one second after the call, and each tick adds one and reposts itself
     * until progressStatus reaches TIMEOUT_SECONDS: 90 ticks, about 90 seconds. Each tick also
     * updates the presentation display.
     */
    private void startProgressTimeout() {


        progressBarTimeout.setMax(TIMEOUT_SECONDS);

        // každú sekundu posuň ukazovateľ zostávajúceho času
        handler.postDelayed(new Runnable() {
            public void run() {
                if (progressStatus < TIMEOUT_SECONDS) {
                    progressStatus += 1;
                    progressBarTimeout.setProgress(progressStatus);
                    handler.postDelayed(this, 1000);
                    PresentationDisplay.getInstance().setProgress(TIMEOUT_SECONDS, progressStatus);
                } else
                    handler.removeCallbacks(this);
            }
        }, 1000);

    }

    private void stopProgressTimeout() {
        // Sets the counter to the maximum, so the next tick takes the else branch and stops
        // reposting.
        progressStatus = TIMEOUT_SECONDS;
    }

    private void showSuccess() {

        // The UI update is posted first. The background thread then waits 1.5 s so the success
        // mark stays visible before processDone, posted to the UI thread, finishes the activity.
        new Thread(() -> {

            runOnUiThread(() -> {

                // zobrazenie bitmapy pre úspešné platbu na HEMI-em
                if (Utilities.isEkasaInstalled(this))
                    HemiEkasa.getInstance().sendAtCommand(this, "AT+PIC_DISPLAY=9999,2\r\n");
                else
                    hemi.sendText("AT+PIC_DISPLAY=9999,2\r\n");

                Sounds.beep1();

                imageviewQr.setImageResource(R.drawable.check_circle_green);
                textviewSubtitle.setText(R.string.Payment_confirmed);
                layoutTimeout.setVisibility(View.INVISIBLE);

            });

            Utils.sleep(1500);

            runOnUiThread(() -> processDone(AppCompatActivity.RESULT_OK));

        }).start();
    }

    /**
     * Safe to call from any thread because all view and display work is posted to the UI thread.
     * It does not finish the activity: OK is disabled, so the user leaves through Cancel, which
     * goes to processDone with RESULT_CANCELED.
     */
    private void processError(String errorMessage) {

        // Set before the UI work is posted, so the text is already on the transaction if
        // processDone runs soon after.
        transaction.errorText = errorMessage;

        runOnUiThread(() -> {

            // zobrazenie bitmapy pre chybu platby na HEMI-em
            if (Utilities.isEkasaInstalled(this))
                HemiEkasa.getInstance().sendAtCommand(this, "AT+PIC_DISPLAY=9999,1\r\n");
            else
                hemi.sendText("AT+PIC_DISPLAY=9999,1\r\n");

            Sounds.beep2();

            progressBarWait.setVisibility(View.GONE);
            imageviewQr.setImageResource(R.drawable.error_circle_red);
            textviewSubtitle.setText(errorMessage);
            layoutTimeout.setVisibility(View.INVISIBLE);

            buttonOk.setEnabled(false);
            buttonOk.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#c0c0c0")));

        });
    }

    private void processDone(int resultCode) {

        // Cancel during the success display would otherwise store and return the transaction twice
        if (isFinishing())
            return;

        transaction.doneAt = System.currentTimeMillis();
        // Status is 1 only for RESULT_OK; cancel and every other code give 0.
        transaction.status = RESULT_OK == resultCode ? 1 : 0;

        // The subscriber is disconnected before the transaction is stored and the result is
        // returned.
        if (mqttKeyStoreSubscriber != null)
            mqttKeyStoreSubscriber.disconnect();

        // vypni CUSTOM bitmapu HEMI-o
        if (Utilities.isEkasaInstalled(this))
            HemiEkasa.getInstance().sendAtCommand(this, "AT+PIC_DISPLAY=9999,0\r\n");
        else
            hemi.sendText("AT+PIC_DISPLAY=9999,0\r\n");

        if (hemi != null) {
            hemi.close();
        }

        // Not stored when isEkasaAAR is set.
        if (!isEkasaAAR)
            DataHelper.storeTransactionToDatabase(this, transaction);

        // ak ide o konfirmovanú transakciu, ktorá nebola úspešne skončená, vytlačíme doklad
        if (RESULT_OK != resultCode && transaction.confirmationRequired && transaction.transactionId != null) {
            DataHelper.sendPrintBroadcast(QrDisplayActivity.this, QrUtils.generatePrintReceipt(31, transaction), transaction);
        }

        // zruš prezentačnú obrazovku
        PresentationDisplay.getInstance().hide();

        // pripravíme návratové extras
        Intent resultIntent = new Intent();
        // The result extras are filled from the final transaction state, including status, error
        // text and confirmation data.
        DataHelper.setIntentData(resultIntent, transaction); // naplnenie potrebných dát

        setResult(resultCode, resultIntent);
        finish();
        // Passing 0 for both animations turns off the closing transition.
        overridePendingTransition(0,0);

    }

    /**
     * Stays null when ekasa is installed, in which case the display commands go through HemiEkasa
     * instead.
     */
    private HemiSerial hemi = null;

    // Broadcast receiver to handle USB permission result and device detach
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            if (action.equals(hemi.ACTION_USB_PERMISSION)) {
                try {
                    hemi.onPermissionResult(intent);
                } catch (Exception e) {
                    Toast.makeText(ctx, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                hemi.close();
                Toast.makeText(ctx, R.string.Device_disconnected, Toast.LENGTH_SHORT).show();
            }
        }
    };

}
