package sk.meldelor.qrpay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import cz.mobilecity.eet.babisjevul.print.EkasaPrintService;
import cz.mobilecity.eet.babisjevul.print.PrintItem;
import sk.meldelor.printers.EkasaPrinter;
import sk.meldelor.printers.UniversalPrinter;
import sk.meldelor.printing.EpsonDataCreator;
import sk.meldelor.qrpay_lib.QrDisplayActivity;

/** The QR screen's print button (licence refused) through MainActivity to Printing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class PrintingTest {
    private static final String MAC = "00:11:22:33:44:55";
    private static final String EKASA = "sk.meldelor.ekasa.elio";
    private static final String[] TAGS = {"TianyuPrinter", "TelpoPrinter", "PaxPrinter", "Z108",
            "TcPrinter", "SunmiPrinter", "ImPrinter", "ZQPrinter"};
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final int hardware = Model.hardware;

    @Before
    public void setUp() {
        prefs.edit().putString("iban", "SK3112000000198742637541").putString("company", "Shop").apply();
    }

    @After
    public void tearDown() {
        Model.hardware = hardware;
        UniversalPrinter.getInstance().close();
        EkasaPrinter.getInstance().unbind(app);
    }

    /** Keypad confirm starts the QR screen, which refuses (no licence); its print button prints. */
    private QrDisplayActivity qrScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnConfirm).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        QrDisplayActivity qr = Robolectric.buildActivity(QrDisplayActivity.class, intent).setup().get();
        assertEquals(qr.getString(sk.meldelor.qrpay_lib.R.string.License_invalid),
                ((TextView) qr.findViewById(sk.meldelor.qrpay_lib.R.id.tvSubtitle)).getText().toString());
        return qr;
    }

    private static void print(QrDisplayActivity qr) {
        qr.findViewById(sk.meldelor.qrpay_lib.R.id.btnPrint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean printed(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains("Shop"));
    }

    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++)
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part))
                return i;
        return -1;
    }

    /** Reads what the printer's socket got until it holds want, or 5 s pass. */
    private static byte[] await(PipedInputStream in, ByteArrayOutputStream got, byte[] want) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            byte[] buf = new byte[in.available()];
            got.write(buf, 0, in.read(buf, 0, buf.length));
            if (indexOf(got.toByteArray(), want) >= 0)
                break;
        }
        return got.toByteArray();
    }

    @Test
    public void bluetoothPrinterGetsTextCodePageAndQr() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        prefs.edit().putString("bt_printer", "Printer\n" + MAC).apply();
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        PipedOutputStream pos = new PipedOutputStream();
        PipedInputStream in = new PipedInputStream(pos, 1 << 16);
        shadowOf(socket).setOutputStream(pos);
        ByteArrayOutputStream got = new ByteArrayOutputStream();

        print(qrScreen());
        byte[] text = "Shop\nSK3112000000198742637541\n".getBytes(StandardCharsets.US_ASCII);
        byte[] bytes = await(in, got, text);
        assertTrue(indexOf(bytes, new byte[]{0x1b, 't', 18}) >= 0);
        assertTrue(indexOf(bytes, text) >= 0);

        // Settings' test print reaches the same printer, its "QR: " item as GS ( k store + print
        SettingsTest.fragment(Robolectric.buildActivity(SettingsActivity.class).setup().get())
                .findPreference("test_printer").performClick();
        String url = "https://www.northwind-trading.example";
        byte[] qr = ("\u001d(k" + (char) (url.length() + 3) + "\u00001P0" + url + "\u001d(k\u0003\u00001Q0")
                .getBytes(StandardCharsets.ISO_8859_1);
        assertTrue(indexOf(await(in, got, qr), qr) >= 0);
    }

    @Test
    public void ekasaServiceTakesTheReceiptAlone() {
        PackageInfo ekasa = new PackageInfo();
        ekasa.packageName = EKASA;
        shadowOf(app.getPackageManager()).installPackage(ekasa);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("sk.meldelor.ekasa.PRINT_SERVICE").setPackage(EKASA),
                new ComponentName(EKASA, EkasaPrintService.class.getName()), new EkasaPrintService().onBind(null));
        prefs.edit().putBoolean("inner_printer", true).apply();
        Model.hardware = Model.HARDWARE_Z108;
        EkasaPrintService.lastItems = null;

        print(qrScreen());
        List<PrintItem> items = EkasaPrintService.lastItems;
        assertEquals(2, items.size());
        assertEquals(1, items.get(0).type);
        assertTrue(items.get(0).text.contains("Shop\nSK3112000000198742637541\n"));
        assertEquals(" \n \n \n", items.get(1).text);
        for (String tag : TAGS)
            assertTrue(tag, ShadowLog.getLogsForTag(tag).isEmpty());
    }

    @Test
    public void builtInPrinterOfEachTerminalPrints() {
        prefs.edit().putBoolean("inner_printer", true).apply();
        int[] models = {Model.HARDWARE_TIANYU, Model.HARDWARE_TELPO, Model.HARDWARE_PAX, Model.HARDWARE_Z108,
                Model.HARDWARE_TC, Model.HARDWARE_SUNMI, Model.HARDWARE_IMACHINE, Model.HARDWARE_ZONERICH};
        QrDisplayActivity qr = qrScreen();
        for (int i = 0; i < models.length; i++) {
            ShadowLog.clear();
            Model.hardware = models[i];
            print(qr);
            for (int j = 0; j < TAGS.length; j++)
                assertEquals(TAGS[i] + " / " + TAGS[j], i == j, printed(TAGS[j]));
        }
    }

    @Test
    public void noPrinterSetSendsNothing() {
        print(qrScreen());
        for (String tag : TAGS)
            assertTrue(tag, ShadowLog.getLogsForTag(tag).isEmpty());
        assertTrue(ShadowLog.getLogsForTag("POSConnect").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("EkasaPrintService").isEmpty());
    }

    @Test
    public void inlineCommandsBecomeEscPosInCodePage852() {
        byte[] data = new EpsonDataCreator().createData(false, false, false, false, false, 32, 32,
                Arrays.<Object>asList("{c}{l}Kôň{w}Ž{h}x{s}ok"), 32);
        assertArrayEquals(new byte[]{0x1b, '@', 0x1b, 't', 18, 0x1b, 'a', 0, 0x1d, '!', 0,
                0x1b, 'a', 1, 0x1d, '!', 0x11, 'K', (byte) 0x93, (byte) 0xe5, '\n',
                0x1d, '!', 0x10, (byte) 0xa6, '\n', 0x1d, '!', 0x01, 'x', '\n', 0x1d, '!', 0, 'o', 'k', '\n'}, data);
    }
}
