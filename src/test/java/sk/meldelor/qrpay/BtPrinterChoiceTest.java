/*
 * Robolectric tests of the bt_printer preference on the settings screen. Paired devices are faked
 * on the shadow Bluetooth adapter. Each row string joins a device name and MAC address with a
 * newline, the same text the dialog lists and the preference stores. One test picks a printer and
 * then clears the choice. The other walks the refusal cases in order, because each step changes
 * shared adapter state.
 */
package sk.meldelor.qrpay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static sk.meldelor.qrpay.SettingsTest.prefs;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.preference.Preference;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class BtPrinterChoiceTest {
    /**
     * device() splits these rows on the newline, and the address part must be a valid MAC or
     * getRemoteDevice throws.
     */
    private static final String A = "Printer A\n00:11:22:33:44:55";
    private static final String B = "Printer B\n66:77:88:99:AA:BB";

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    private static BluetoothDevice device(String row) {
        String[] nameAndAddress = row.split("\n");
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(nameAndAddress[1]);
        shadowOf(device).setName(nameAndAddress[0]);
        return device;
    }

    /** Clicks the preference and returns the dialog that it shows. */
    private static ShadowAlertDialog click(Preference bt) {
        bt.performClick();
        // Idling the main looper runs the posted work, so the dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pairedPrinterIsChosenAndDoNotUseClearsIt() {
        grant();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(device(A), device(B))));
        Preference bt = SettingsTest.openFragment().findPreference("bt_printer");

        CharSequence[] items = click(bt).getItems();
        assertEquals(3, items.length);
        // The bonded devices come from a HashSet, so the two printer rows may appear in either
        // order; only the last row has a fixed position.
        assertEquals(Set.of(A, B), new TreeSet<>(Arrays.asList(items[0].toString(), items[1].toString())));
        assertEquals("Do not use a printer", items[2].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Whichever row sat at index 1 is stored verbatim and also shown as the summary.
        assertEquals(items[1].toString(), prefs().getString("bt_printer", null));
        assertEquals(items[1].toString(), bt.getSummary().toString());

        click(bt).clickOnItem(2);
        // The "do not use" item stores an empty string rather than removing the key.
        assertEquals("", prefs().getString("bt_printer", null));
        assertEquals("", bt.getSummary().toString());
    }

    @Test
    public void permissionRefusedBtOffNoneFoundAndNoAdapterAreTold() {
        // Built without grant(), so the first click asks for BLUETOOTH_CONNECT instead of showing
        // a dialog.
        SettingsActivity settings = SettingsTest.open(Robolectric.buildActivity(MainActivity.class).setup().get());
        Preference bt = SettingsTest.fragment(settings).findPreference("bt_printer");

        bt.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, asked.requestedPermissions);
        // The denial is fed back by hand, because Robolectric does not answer the permission
        // request on its own.
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Bluetooth permission missing", ShadowToast.getTextOfLatestToast());

        grant();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals("Bluetooth is off", click(bt).getMessage().toString());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertEquals("No paired Bluetooth device found", click(bt).getMessage().toString());
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.BT_support_not_found),
                click(bt).getMessage().toString());
    }
}
