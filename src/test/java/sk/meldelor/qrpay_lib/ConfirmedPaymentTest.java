/*
 * Tests the confirmed-payment path of the QR screen. openConfirmed writes the identity, auth XML
 * and password preferences, types an amount on the keypad and builds QrDisplayActivity from the
 * intent that confirm started. Because onCreate stops at the licence check, waitingForPayment
 * calls generateTransactionId itself, then waits for the 90 s timeout bar and for the subscriber's
 * long timeout to be scheduled on the main looper. From there, tests simulate a payment, idle past
 * the timeout, or push a notice straight into the private listener. Other tests fail on a wrong
 * password or certificate, or drive MqttKeyStoreSubscriberAsync alone; the database is reset
 * before each test.
 */
package sk.meldelor.qrpay_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.meldelor.qrpay_lib.QrTestSupport.*;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;

import androidx.preference.PreferenceManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Base64;

import org.eclipse.paho.client.mqttv3.internal.ClientComms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sk.meldelor.qrpay.MainActivity;
import sk.meldelor.qrpay_lib.database.TransactionEntity;
import sk.meldelor.qrpay_lib.ekasa.AuthData;
import sk.meldelor.qrpay_lib.network.MqttKeyStoreSubscriberAsync;

/**
 * Confirmed payment against the kverkom stand-ins (bash stubs/start.sh): transaction id over
 * mutual TLS, the QR, the MQTT payment notice. Each try starts behind the licence check, where the screen calls
 * generateTransactionId.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class ConfirmedPaymentTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Each test starts with no stored rows, so waitForStored(1) and get(0) refer to this
        // test's transaction.
        resetDatabase();
    }

    private QrDisplayActivity openConfirmed(String password) throws Exception {
        // The auth fixture is read as UTF-8 text, the form kept in the auth_xml preference.
        return openConfirmed(new String(Files.readAllBytes(Paths.get("stubs/certs/auth.xml")), StandardCharsets.UTF_8), password);
    }

    private QrDisplayActivity openConfirmed(String authXml, String password) throws Exception {
        // All four preferences are applied before the keypad is built, so the screens created
        // afterwards read them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("confirm_required", true)
                .putString("identity_xml", new String(Files.readAllBytes(Paths.get("stubs/certs/identity.xml")), StandardCharsets.UTF_8))
                .putString("auth_xml", authXml)
                .putString("auth_password", password).apply();
        // An empty company name; the keypad types 1, 2, 3, 4, giving the 12.34 EUR that the tests
        // expect.
        main = keypadWithAmount(IBAN, "");
        Intent intent = confirm(main);
        return Robolectric.buildActivity(QrDisplayActivity.class, intent).setup().get();
    }

    /**
     * Behind the licence check: the id comes from the stand-in, the QR shows with the timeout bar
     * and the subscriber connects (the countdown starts on connect).
     */
    private TransactionEntity waitingForPayment(QrDisplayActivity qr) throws Exception {
        assertEquals(qr.getString(R.string.License_invalid), subtitle(qr));
        // Called by hand because onCreate stops at the licence check; the activity is also passed
        // as the method's argument.
        qr.generateTransactionId(qr);
        ProgressBar timeout = qr.findViewById(R.id.progressbar_timeout);
        // A max of 90 on the bar shows that the id has arrived and the QR flow has moved on.
        waitFor(() -> timeout.getMax() == 90);
        assertEquals(qr.getString(R.string.Scan_qr_code), subtitle(qr));
        assertEquals(View.VISIBLE, qr.findViewById(R.id.layout_timeout).getVisibility());
        TransactionEntity transaction = (TransactionEntity) field(qr, "transaction");
        // The QR data carries the transaction id as its PI parameter, so it ties the scan to the
        // id the notice names.
        assertTrue(transaction.qrData.contains("&PI=" + transaction.transactionId));
        // the subscription follows the connect; once it is made, the subscriber schedules its timeout
        waitFor(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis() > 60_000);
        return transaction;
    }

    @Test
    public void simulatedPaymentIsConfirmedAndStored() throws Exception {
        QrDisplayActivity qr = openConfirmed("test1234");
        TransactionEntity transaction = waitingForPayment(qr);

        // The transaction's own id, amount and IBAN make a matching notice; the screen finishes
        // once the payment is confirmed.
        assertTrue(qr.simulatePayment(qr, transaction.transactionId, transaction.amountInCents, transaction.iban));
        waitFor(qr::isFinishing);
        assertEquals(qr.getString(R.string.Payment_confirmed), subtitle(qr));
        waitForStored(1);
        TransactionEntity stored = storedTransactions().get(0);
        // Status 1 marks a confirmed record; confirmationData keeps the notice, whose amount is
        // the string 12.34.
        assertEquals(1, stored.status);
        assertTrue(stored.confirmationData.contains("\"amount\":\"12.34\""));
    }

    @Test
    public void otherAmountIsAMismatch() throws Exception {
        QrDisplayActivity qr = openConfirmed("test1234");
        TransactionEntity transaction = waitingForPayment(qr);

        // 1200 cents against the 1234 typed: the subtitle names 12.34 EUR expected and 12.00 EUR
        // received.
        qr.simulatePayment(qr, transaction.transactionId, 1200, transaction.iban);
        String mismatch = qr.getString(R.string.Amount_mismatch, "12.34", "EUR", "12.00", "EUR");
        waitFor(() -> mismatch.equals(subtitle(qr)));
    }

    /**
     * No notice within the timeout shows Timeout; Cancel then prints the record of the unpaid
     * confirmed transaction.
     */
    @Test
    public void noNoticeTimesOutAndCancelPrintsTheRecord() throws Exception {
        QrDisplayActivity qr = openConfirmed("test1234");
        TransactionEntity transaction = waitingForPayment(qr);

        // Advances 91 s of looper time, one second past the 90 s timeout, so the scheduled timeout
        // runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertEquals(qr.getString(R.string.Timeout), subtitle(qr));

        qr.findViewById(R.id.btnCancel).performClick();
        // get(0) relies on the print request being the first broadcast this test sends.
        Intent print = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("sk.meldelor.qrpay.action.PRINT_QR_CODE", print.getAction());
        String text = print.getStringExtra("print_text");
        // lines of at most 31 characters
        assertTrue(text.replace("\n", "").contains(transaction.transactionId));
        assertTrue(text.replace('\n', ' ').contains(qr.getString(R.string.Timeout)));
        assertNotNull(print.getStringExtra("qr_data"));
        waitForStored(1);
        // Status 0: the timed-out transaction is stored as unpaid.
        assertEquals(0, storedTransactions().get(0).status);
    }

    @Test
    public void wrongAuthPasswordFailsWithAMessage() throws Exception {
        QrDisplayActivity qr = openConfirmed("wrong");
        // The bad password already fails in onCreate, so no id request is made; details may follow
        // the Invalid_A_I_data text.
        assertTrue(subtitle(qr).startsWith(qr.getString(R.string.Invalid_A_I_data)));
    }

    /** A notice of a rejected payment confirms nothing, even with the right amount. */
    @Test
    public void rejectedNoticeIsNoConfirmation() throws Exception {
        QrDisplayActivity qr = openConfirmed("test1234");
        TransactionEntity transaction = waitingForPayment(qr);

        // Both the subscriber and its listenerRef are private, so they are read by reflection; the
        // notice is then delivered without a broker.
        MqttKeyStoreSubscriberAsync.MessageListener listener = (MqttKeyStoreSubscriberAsync.MessageListener)
                field(field(qr, "mqttKeyStoreSubscriber"), "listenerRef");
        // The topic joins the tax id, the cash register code and the transaction id. The status is
        // RJCT while the id and amount match, so the subtitle must name RJCT and the screen must
        // stay open.
        listener.onMessage("VATSK-1234567890/POKLADNICA-88812345678900001/" + transaction.transactionId,
                "{\"transactionStatus\":\"RJCT\",\"endToEndId\":\"" + transaction.transactionId
                        + "\",\"dataIntegrityHash\":\"0\",\"transactionAmount\":{\"amount\":\"12.34\",\"currency\":\"EUR\"}}", 1);
        waitFor(() -> subtitle(qr).contains("RJCT"));
        assertFalse(qr.isFinishing());
    }

    /** The stand-in refuses a certificate that names no cash register: no id, so an error shows. */
    @Test
    public void answerWithoutTransactionIdShowsAnError() throws Exception {
        // An AuthData XML holding only the alias and the base64 publisher key store, opened with
        // its own password.
        String keyStore = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs/certs/publisher.p12")));
        QrDisplayActivity qr = openConfirmed("<AuthData><CertificateAlias>publisher</CertificateAlias><KeyStore><Data>"
                + keyStore + "</Data></KeyStore></AuthData>", "changeit");
        // Requested by hand, as in waitingForPayment.
        qr.generateTransactionId(qr);
        waitFor(() -> subtitle(qr).startsWith("Error on reading transaction ID."));
    }

    /** Disconnected while the connect is pending: the connection that then comes up is closed too. */
    @Test
    public void disconnectDuringConnectClosesTheConnection() throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get("stubs/certs/auth.xml")), StandardCharsets.UTF_8);
        // Built with no activity: broker URI, the auth key store and its password, a timeout of
        // 90, and a flag passed as true.
        MqttKeyStoreSubscriberAsync subscriber = new MqttKeyStoreSubscriberAsync(RuntimeEnvironment.getApplication(),
                "ssl://mqtt-i.kverkom.sk:8883", new AuthData(xml, "test1234").getKeystore(), "test1234".toCharArray(), 90, true);
        subscriber.connectAndSubscribe("VATSK-1234567890/POKLADNICA-88812345678900001/0", 1, null);
        // The client's private comms are taken right after the asynchronous connect starts, so the
        // disconnect below comes while the connect is still pending.
        ClientComms comms = (ClientComms) field(field(subscriber, "client"), "comms");
        subscriber.disconnect();
        // Passes only when the comms report disconnected, which needs the connection completing
        // after disconnect() to be closed too.
        waitFor(comms::isDisconnected);
    }
}
