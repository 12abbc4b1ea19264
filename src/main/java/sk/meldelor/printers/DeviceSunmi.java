/*
 * All the work happens in the constructor: binding is asynchronous, so the bytes are sent later
 * from onConnected, and the callback unbinds itself there.
 */
package sk.meldelor.printers;

import android.content.Context;

import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

/**
 * Prints ESC/POS bytes on the built-in printer: binds its service, sends the bytes once it is
 * connected, then unbinds.
 */
public class DeviceSunmi {
    public DeviceSunmi(Context context, byte[] data) {
        InnerPrinterCallback callback = new InnerPrinterCallback() {
            @Override
            protected void onConnected(SunmiPrinterService service) {
                service.sendRAWData(data);
                // Passing this, the same callback that was bound, lets the manager release that
                // binding.
                InnerPrinterManager.getInstance().unBindService(context, this);
            }

            @Override
            protected void onDisconnected() {
            }
        };
        // Returns before anything prints; the constructor only starts the bind.
        InnerPrinterManager.getInstance().bindService(context, callback);
    }
}
