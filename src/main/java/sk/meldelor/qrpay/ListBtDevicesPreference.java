/*
 * A settings entry that keeps the chosen paired Bluetooth device as one persisted string and shows
 * it as its summary. showDeviceDialog lists the adapter's bonded devices plus a closing entry that
 * clears the choice, and persists the picked row's "name\naddress" label. showDeviceDialog_PREV
 * does the same behind permission checks but persists only the address. onBindViewHolder reads the
 * stored string back to fill or hide the summary row when no SummaryProvider is set.
 */
package sk.meldelor.qrpay;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ListBtDevicesPreference extends Preference {

    /**
     * Returns the persisted value, or null when nothing has been stored yet, because the default
     * passed in is null.
     */
    public String getText() {
        String defaultValue = null;
        return this.getPersistedString(defaultValue);
    }

    public ListBtDevicesPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The dialogs save through persistString, which writes to SharedPreferences only while the
        // preference is persistent.
        setPersistent(true);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder preferenceViewHolder) {
        super.onBindViewHolder(preferenceViewHolder);

        String sumBtDevice = this.getPersistedString("");
        // With a SummaryProvider set, the summary that super bound is kept; the manual handling
        // below runs only without one.
        if (getSummaryProvider() != null) {
            return;
        }

        View summaryView = preferenceViewHolder.findViewById(android.R.id.summary);
        if (summaryView instanceof TextView) {
            TextView tvSummary = (TextView) summaryView;
            // An empty or missing value hides the summary row, so no blank line is left under the
            // title. A stored "name\naddress" label shows on two lines.
            if (sumBtDevice == null || sumBtDevice.isEmpty()) {
                tvSummary.setVisibility(View.GONE);
                tvSummary.setText("");
            } else {
                tvSummary.setVisibility(View.VISIBLE);
                tvSummary.setText(sumBtDevice);
            }
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
    }

    /**
     * Before any dialog opens, each failure shows a toast and returns: a missing BLUETOOTH_CONNECT
     * on API 31 and later, no adapter, a SecurityException from the bonded list, or an empty list.
     */
    public void showDeviceDialog_PREV() {
        final Context context = getContext();

        if (Build.VERSION.SDK_INT >= 31) {
            int perm = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
            if (perm != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "Chybí oprávnění BLUETOOTH_CONNECT. Udělte oprávnění a zkuste znovu.", Toast.LENGTH_LONG).show();
                return;
            }
        }

        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Toast.makeText(context, "Zařízení nemá Bluetooth adaptér.", Toast.LENGTH_LONG).show();
            return;
        }

        Set<BluetoothDevice> paired;
        try {
            paired = adapter.getBondedDevices();
        } catch (SecurityException e) {
            Toast.makeText(context, "Chybí oprávnění ke čtení spárovaných zařízení.", Toast.LENGTH_LONG).show();
            return;
        }

        // An empty list is told apart by adapter state: enabled means nothing is paired, disabled
        // means Bluetooth is off.
        if (paired == null || paired.isEmpty()) {
            if (adapter.isEnabled()) {
                Toast.makeText(context, "Žádná spárovaná zařízení.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "Bluetooth je vypnutý.", Toast.LENGTH_LONG).show();
            }
            return;
        }

        List<BluetoothDevice> items = new ArrayList<>(paired);
        // Capacity leaves room for the cancel row appended after the devices, so each device row i
        // maps to items.get(i).
        List<String> itemsString = new ArrayList<>(items.size() + 1);
        for (BluetoothDevice device : items) {
            itemsString.add(safeDeviceName(device) + "\n" + device.getAddress());
        }

        itemsString.add(getContext().getString(android.R.string.cancel));

        ArrayAdapter<String> adapterUI = new ArrayAdapter<>(context,
                android.R.layout.select_dialog_item, itemsString);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getTitle());
        builder.setAdapter(adapterUI, (dialog, which) -> {
            // The last row is the appended cancel entry and clears the stored value. With two
            // devices, rows 0 and 1 pick a device and row 2 clears.
            if (which == itemsString.size() - 1) {
                persistString("");
                if (getSummaryProvider() == null) {
                    setSummary("");
                }
            } else {
                BluetoothDevice selected = items.get(which);
                // Only the MAC address is stored here, while the summary shows both name and
                // address.
                persistString(selected.getAddress());
                if (getSummaryProvider() == null) {
                    setSummary(safeDeviceName(selected) + "\n" + selected.getAddress());
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Falls back to the address when BLUETOOTH_CONNECT is missing on API 31 or later, when the
     * name is null or empty, or when reading it throws SecurityException.
     */
    private String safeDeviceName(BluetoothDevice device) {
        try {
            if (Build.VERSION.SDK_INT >= 31 &&
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return device.getAddress();
            }

            String name = device.getName();
            return (name == null || name.isEmpty()) ? device.getAddress() : name;
        } catch (SecurityException e) {
            return device.getAddress();
        }
    }

    /**
     * Runs no up-front permission check and uses the platform AlertDialog. When no device can be
     * listed, it shows a message with an OK button instead of a list.
     */
    void showDeviceDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            builder.setMessage(R.string.BT_support_not_found);
            builder.setPositiveButton(android.R.string.ok, null);
        } else {
            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
            if (!pairedDevices.isEmpty()) {
                // One slot more than the bonded devices, for the closing entry that clears the
                // selection.
                String[] items = new String[pairedDevices.size() + 1];
                int index = 0;
                for (BluetoothDevice bt : pairedDevices) {
                    // The whole two-line label is what gets stored, not just the address.
                    items[index++] = bt.getName() + "\n" + bt.getAddress();
                }

                items[index] = getContext().getString(R.string.Do_not_use_device);

                builder.setTitle(getTitle());
                builder.setItems(items, (dialog, val) -> {
                    String value = "";
                    // Every row but the last stores its label; the last leaves value empty, so the
                    // choice is cleared. With three devices, rows 0 to 2 store a label and row 3
                    // stores "".
                    if (val < items.length - 1) {
                        value = items[val];
                    }
                    persistString(value);
                    if (getSummaryProvider() == null) {
                        setSummary(value);
                    }
                });
            }
            else if (adapter.isEnabled()) {
                builder.setMessage(R.string.No_BT_device_found);
                builder.setPositiveButton(android.R.string.ok, null);
            }
            else {
                builder.setMessage(R.string.BT_is_OFF);
                builder.setPositiveButton(android.R.string.ok, null);
            }
        }

        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
