// Stand-in for the Zonerich printer SDK: logs what the printer on the given port would print.
package com.zqprintersdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class ZQPrinterSDK {
    private static final String TAG = "ZQPrinter";
    private String port;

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

    /** Logs the bytes with control codes as \xNN. */
    public int Prn_SendData(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            int c = b & 0xff;
            sb.append(c >= 0x20 && c < 0x7f || c == '\n' ? String.valueOf((char) c) : String.format("\\x%02x", c));
        }
        Log.i(TAG, sb.toString());
        return 0;
    }

    public void Prn_Disconnect() {
        Log.i(TAG, "disconnect " + port);
    }
}
