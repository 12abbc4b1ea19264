// Stand-in for the iMachine terminals' printer SDK: logs the raw ESC/POS bytes it would print.
package com.imachine.sdk.printer;

import android.content.Context;
import android.util.Log;

public class ImPrinter {
    public ImPrinter(Context context) {
    }

    /** Logs the bytes with control codes as \xNN. */
    public int sendRawData(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            int c = b & 0xff;
            sb.append(c >= 0x20 && c < 0x7f || c == '\n' ? String.valueOf((char) c) : String.format("\\x%02x", c));
        }
        Log.i("ImPrinter", sb.toString());
        return 0;
    }
}
