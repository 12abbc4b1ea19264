/*
 * Keeps one shared instance that builds the SDK printer on first use and forwards raw bytes to it
 * unchanged.
 */
package sk.meldelor.printers;

import android.content.Context;

import com.imachine.sdk.printer.ImPrinter;

public class DeviceImachine {
    private static DeviceImachine instance;

    public static DeviceImachine getInstance() {
        if(instance==null) {
            instance = new DeviceImachine();
        }
        return(instance);
    }

    private ImPrinter printer;

    /** Sends ESC/POS bytes to the built-in printer; a failure is only logged. */
    public void printData(Context context, byte[] data) {
        try {
            // The printer is created once, from the first caller's Context; Contexts passed on
            // later calls are not used.
            if(printer==null) {
                printer = new ImPrinter(context);
            }
            printer.sendRawData(data);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
