/*
 * Tests the QR screen without confirmation: building and showing the static payment link, encoding
 * the link, the screen's input checks with Cancel, and the history list with printing. Each test
 * types an amount on MainActivity through QrTestSupport and builds QrDisplayActivity from the
 * intent that confirm started. Since the licence check stops onCreate, the static test fills the
 * transaction itself and invokes the private generateQrAndShow by reflection. Results are handed
 * back to the keypad with receiveResult, and stored rows are read after waitForStored, on a
 * database reset before each test.
 */
package sk.meldelor.qrpay_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.meldelor.qrpay_lib.QrTestSupport.*;

import android.app.Activity;
import android.app.Presentation;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;

import sk.meldelor.qrpay.MainActivity;
import sk.meldelor.qrpay.Model;
import sk.meldelor.qrpay_lib.database.TransactionEntity;
import sk.meldelor.qrpay_lib.kverkom.PaymentLink;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class QrPaymentTest {

    @Before
    public void setUp() throws Exception {
        resetDatabase();
    }

    /**
     * The screen opens from the keypad; the licence check refuses; behind it, the code that
     * follows the check shows the PAY by square QR, and OK stores the payment and clears the keypad.
     */
    @Test
    public void staticQrFromKeypad() throws Exception {
        // The name has diacritics; the link below carries it as plain ASCII.
        MainActivity main = keypadWithAmount(IBAN, "Kaviareň Dolná");
        Intent intent = confirm(main);
        // a customer display: the eKasa app that owns the HEMI display, and a presentation screen
        PackageInfo ekasa = new PackageInfo();
        // Installing a package under the display app's name makes the screen send AT-command
        // broadcasts, which the test checks below.
        ekasa.packageName = HemiEkasa.EKASA_PACKAGE;
        shadowOf(main.getPackageManager()).installPackage(ekasa);
        int displayId = ShadowDisplayManager.addDisplay("w480dp-h320dp", Display.TYPE_EXTERNAL);
        // FLAG_PRESENTATION makes the added external display eligible for a Presentation, later
        // found as the latest dialog.
        shadowOf(main.getSystemService(DisplayManager.class).getDisplay(displayId)).setFlags(Display.FLAG_PRESENTATION);
        QrDisplayActivity qr = Robolectric.buildActivity(QrDisplayActivity.class, intent).setup().get();
        // The title uses a decimal point, unlike the keypad's comma.
        assertEquals("12.34 €", ((TextView) qr.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(qr.getString(R.string.License_invalid), subtitle(qr));

        // behind the licence check: what onCreate does next for a static QR
        TransactionEntity transaction = (TransactionEntity) field(qr, "transaction");
        // The id is the creation timestamp as a string.
        transaction.transactionId = Utils.getTimestampAsString(transaction.createdAt);
        transaction.qrData = PaymentLink.create("payme.sk", transaction.version, transaction.iban,
                transaction.amountInCents, transaction.transactionId, transaction.creditorName, transaction.message);
        // generateQrAndShow is private, so it is called by reflection with the link just built.
        Method show = QrDisplayActivity.class.getDeclaredMethod("generateQrAndShow", String.class);
        show.setAccessible(true);
        show.invoke(qr, transaction.qrData);

        // The IBAN's spaces are dropped, 1234 cents becomes AM=12.34, and spaces in the name and
        // message become '+'.
        assertEquals("https://payme.sk/2/m/PME?IBAN=SK3112000000198742637541&AM=12.34&CC=EUR&PI="
                + transaction.transactionId + "&CN=Kaviaren+Dolna&MSG=Platba+za+tovar", transaction.qrData);
        assertEquals(qr.getString(R.string.Scan_qr_code), subtitle(qr));
        assertNotNull(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.ivQr)).getDrawable()).getBitmap());
        // skip(1) takes the second AT-command broadcast, which is the QR one.
        Intent display = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> HemiEkasa.ACTION_AT_COMMAND.equals(i.getAction())).skip(1).findFirst().get();
        // The command is AT+QR_DISPLAY=0, the link, then CR LF.
        assertEquals("AT+QR_DISPLAY=0," + transaction.qrData + "\r\n", display.getStringExtra(HemiEkasa.EXTRA_COMMAND));
        Presentation presentation = (Presentation) ShadowDialog.getLatestDialog();
        assertTrue(presentation.isShowing());
        assertEquals("12.34 €", ((TextView) presentation.findViewById(R.id.presentation_amount)).getText().toString());

        qr.findViewById(R.id.btnOk).performClick();
        waitForStored(1);
        assertEquals(1, storedTransactions().get(0).status);
        // The keypad gets the QR screen's result by hand; after OK it is cleared to 0,00 €.
        shadowOf(main).receiveResult(intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        assertEquals("0,00 €", ((TextView) main.findViewById(sk.meldelor.qrpay.R.id.tvTitle)).getText().toString());
    }

    /** Characters that mean something in a link reach it percent-encoded, spaces as '+'. */
    @Test
    public void linkEncodesCreditorAndMessage() {
        // & # = + become %26 %23 %3D %2B and spaces become '+', so CN and MSG cannot break the
        // query.
        assertEquals("https://payme.sk/2/m/PME?IBAN=SK3112000000198742637541&AM=1.00&CC=EUR&PI=7&CN=A%26B+%23+1"
                + "&MSG=Tip%3D5+%2B+more", PaymentLink.create("payme.sk", "2.0", IBAN, 100, "7", "A&B # 1", "Tip=5 + more"));
    }

    /**
     * The QR screen's checks: empty IBAN, no creditor name; Cancel stores the failed transaction with its
     * error and the keypad keeps its amount.
     */
    @Test
    public void inputErrorsAndCancel() throws Exception {
        // An empty IBAN fails first; the second case has an IBAN but an empty company name.
        QrDisplayActivity qr = Robolectric.buildActivity(QrDisplayActivity.class, confirm(keypadWithAmount("", "Shop"))).setup().get();
        assertEquals(qr.getString(R.string.Invalid_IBAN), subtitle(qr));

        qr = Robolectric.buildActivity(QrDisplayActivity.class, confirm(keypadWithAmount(IBAN, ""))).setup().get();
        assertEquals(qr.getString(R.string.Missing_corporation), subtitle(qr));

        MainActivity main = keypadWithAmount(IBAN, "Shop");
        Intent intent = confirm(main);
        qr = Robolectric.buildActivity(QrDisplayActivity.class, intent).setup().get();
        // Cancel finishes with RESULT_CANCELED and stores status 0 with the shown error, here
        // License_invalid.
        qr.findViewById(R.id.btnCancel).performClick();
        assertTrue(qr.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(qr).getResultCode());
        waitForStored(1);
        TransactionEntity stored = storedTransactions().get(0);
        assertEquals(0, stored.status);
        assertEquals(qr.getString(R.string.License_invalid), stored.errorText);
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, shadowOf(qr).getResultIntent());
        // After a cancel the keypad keeps 12,34 €, while OK clears it.
        assertEquals("12,34 €", ((TextView) main.findViewById(sk.meldelor.qrpay.R.id.tvTitle)).getText().toString());
    }

    /**
     * The list button shows the stored transactions; a tap prints the row's receipt through
     * the keypad's print receiver (seen on the built-in printer's stand-in).
     */
    @Test
    public void historyListsAndPrints() throws Exception {
        MainActivity main = keypadWithAmount(IBAN, "Shop");
        QrDisplayActivity qr = Robolectric.buildActivity(QrDisplayActivity.class, confirm(main)).setup().get();
        // The first transaction is stored before the second is made, so there is a cancelled row
        // and an OK row.
        qr.findViewById(R.id.btnCancel).performClick();
        waitForStored(1);
        qr = Robolectric.buildActivity(QrDisplayActivity.class, confirm(main)).setup().get();
        qr.findViewById(R.id.btnOk).performClick();
        waitForStored(2);

        main.findViewById(sk.meldelor.qrpay.R.id.btnList).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Built from the intent the list button started; the adapter arrives later, hence waitFor.
        TransactionListActivity list = Robolectric.buildActivity(TransactionListActivity.class, intent).setup().get();
        ListView listView = list.findViewById(R.id.lvTransactions);
        waitFor(() -> listView.getAdapter() != null);
        assertEquals(2, listView.getAdapter().getCount());
        // The ListView has no child views until it is measured and laid out; 1000×2000 leaves room
        // for both rows.
        listView.measure(0, 0);
        listView.layout(0, 0, 1000, 2000);
        // newest first: the OK one, then the cancelled one with its error
        assertEquals("12,34 €", ((TextView) listView.getChildAt(1).findViewById(R.id.tvRowAmount)).getText().toString());
        assertEquals(list.getString(R.string.Ok), ((TextView) listView.getChildAt(0).findViewById(R.id.tvRowState)).getText().toString());
        assertEquals(list.getString(R.string.License_invalid), ((TextView) listView.getChildAt(1).findViewById(R.id.tvRowState)).getText().toString());

        // Model.hardware is static, so it is restored in finally and the Z108 setting does not
        // leak into other tests.
        int hardware = Model.hardware;
        Model.hardware = Model.HARDWARE_Z108;
        try {
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(list).edit().putBoolean("inner_printer", true).apply();
            // Position 1 is the cancelled row; with inner_printer on, its receipt goes to the Z108
            // printer code, which logs under tag Z108.
            shadowOf(listView).performItemClick(1);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        } finally {
            Model.hardware = hardware;
        }
        List<ShadowLog.LogItem> printed = ShadowLog.getLogsForTag("Z108");
        // The License_invalid text in the log shows that the cancelled row's receipt was printed.
        assertTrue(printed.toString().contains(list.getString(R.string.License_invalid)));
    }
}
