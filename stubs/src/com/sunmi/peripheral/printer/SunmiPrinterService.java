// Stand-in for the Sunmi built-in printer service: logs the raw ESC/POS bytes it would print.
package com.sunmi.peripheral.printer;

import android.util.Log;

public class SunmiPrinterService {
    public void sendRAWData(byte[] data) {
        Log.i("SunmiPrinter", standin.RawBytes.escape(data));
    }
}
