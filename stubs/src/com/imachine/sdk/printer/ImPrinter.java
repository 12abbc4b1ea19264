// Stand-in for the iMachine terminals' printer SDK: logs the raw ESC/POS bytes it would print.
package com.imachine.sdk.printer;

import android.content.Context;
import android.util.Log;

public class ImPrinter {
    public ImPrinter(Context context) {
    }

    public int sendRawData(byte[] data) {
        Log.i("ImPrinter", standin.RawBytes.escape(data));
        return 0;
    }
}
