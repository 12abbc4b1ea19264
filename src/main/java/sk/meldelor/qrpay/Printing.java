/*
 * Sends a receipt, given as a list of items, to the available printers. When
 * Utilities.isEkasaInstalled reports true, the items go to EkasaPrinter alone. Otherwise
 * EpsonDataCreator encodes them once into a byte array. That array goes to the Bluetooth printer
 * stored under bt_printer, if any, and then, when inner_printer is on, to the built-in printer
 * picked from Model.hardware; one receipt can reach both. Some built-in devices take the bytes,
 * the others the item list itself.
 */
package sk.meldelor.qrpay;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import java.util.List;

import sk.meldelor.printers.DeviceImachine;
import sk.meldelor.printers.DevicePax;
import sk.meldelor.printers.DeviceSunmi;
import sk.meldelor.printers.DeviceTc;
import sk.meldelor.printers.DeviceTelpo;
import sk.meldelor.printers.DeviceTianyu;
import sk.meldelor.printers.DeviceZ108;
import sk.meldelor.printers.DeviceZonerich;
import sk.meldelor.printers.EkasaPrinter;
import sk.meldelor.printers.UniversalPrinter;
import sk.meldelor.printing.EpsonDataCreator;

public class Printing {

    private static Printing instance = null;

    private Printing() {
    }

    /**
     * Creates the single shared instance lazily on the first call.
     */
    public static Printing getInstance() {
        if (instance == null) {
            instance = new Printing();
        }
        return instance;
    }

    public void printObjects(Context context, List<Object> itemsToPrint) {
        if (Utilities.isEkasaInstalled(context)) {
            EkasaPrinter.getInstance().print(context, itemsToPrint);
            return;
        }

        // Encoded before any device-specific lines are appended below, so those extra lines never
        // reach the byte array.
        final EpsonDataCreator epsonDataCreator = new EpsonDataCreator();
        byte[] epsonData = epsonDataCreator.createData(false, false,
                false, false, false, 32, 32,
                itemsToPrint, 32);

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String btPrinter = pref.getString("bt_printer", null);

        if (!TextUtils.isEmpty(btPrinter)) {
            // The stored value may be a "name\naddress" label or a bare address. With a label the
            // text after the newline is used; without a newline indexOf gives -1, so substring(0)
            // keeps the whole string.
            int i = btPrinter.indexOf("\n");
            String macAddress = btPrinter.substring(i + 1);

            UniversalPrinter.getInstance().printData(context, macAddress, epsonData);
        }

        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("inner_printer", false)) {
            // Hardware kinds without a case here, including HARDWARE_GENERIC, print nothing on a
            // built-in printer.
            switch (Model.hardware) {
                case Model.HARDWARE_SUNMI:
                    // Method for send data to device
                    new DeviceSunmi(context, epsonData);
                    break;
                case Model.HARDWARE_ZONERICH:
                    new DeviceZonerich().printData(context, epsonData);
                    break;
                case Model.HARDWARE_IMACHINE:
                    DeviceImachine.getInstance().printData(context, epsonData);
                    break;
                case Model.HARDWARE_TC:
                    DeviceTc.getInstance().printObjects(context, 32, itemsToPrint);
                    break;
                case Model.HARDWARE_TIANYU:
                    // Appends blank lines to the caller's own list, so the caller sees them
                    // afterwards; the count differs per device.
                    itemsToPrint.add("\n \n");
                    DeviceTianyu.getInstance().printObjects(context, 32, itemsToPrint);
                    break;
                case Model.HARDWARE_TELPO:
                    itemsToPrint.add("\n \n");
                    DeviceTelpo.getInstance().printObjects(context, 32, itemsToPrint);
                    break;
                case Model.HARDWARE_PAX:
                    itemsToPrint.add("\n \n \n \n \n");
                    DevicePax.getInstance().printObjects(context, 32, itemsToPrint);
                    break;
                case Model.HARDWARE_Z108:
                    itemsToPrint.add("\n \n \n");
                    DeviceZ108.getInstance().printObjects(context, 32, itemsToPrint);
                    break;
            }
        }
    }
}
