// Stand-in for the Zonerich printer SDK: logs what the printer on the given port would print.
package com.zqprintersdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class ZQPrinterSDK {
    private static final String TAG = "ZQPrinter";
    private String port;

    /**
     * No port is opened and 0 is always returned, so connecting succeeds here even with no printer
     * attached, unlike the SDK.
     */
    public int Prn_Connect(String port, Context context) {
        this.port = port;
        Log.i(TAG, "connect " + port);
        return 0;
    }

    public int Prn_PrinterInit() {
        return 0;
    }

    public int Prn_SetAlignment(int alignment) {
        Log.i(TAG, "align " + alignment);
        return 0;
    }

    public int Prn_PrintString(String text) {
        Log.i(TAG, text);
        return 0;
    }

    public int Prn_PrintQRCode(int size, String data) {
        Log.i(TAG, "QR " + data);
        return 0;
    }

    public int Prn_PrintBitmap(Bitmap bitmap, int mode) {
        Log.i(TAG, "BITMAP " + bitmap.getWidth() + "x" + bitmap.getHeight());
        return 0;
    }

    public int Prn_SendData(byte[] data) {
        Log.i(TAG, standin.RawBytes.escape(data));
        return 0;
    }

    public void Prn_Disconnect() {
        Log.i(TAG, "disconnect " + port);
    }
}
