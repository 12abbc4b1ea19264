// Stand-in for the Sunmi built-in printer service: logs the raw ESC/POS bytes it would print.
package com.sunmi.peripheral.printer;

import android.util.Log;

public class SunmiPrinterService {
    /** Logs the bytes with control codes as \xNN. */
    public void sendRAWData(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            int c = b & 0xff;
            sb.append(c >= 0x20 && c < 0x7f || c == '\n' ? String.valueOf((char) c) : String.format("\\x%02x", c));
        }
        Log.i("SunmiPrinter", sb.toString());
    }
}
