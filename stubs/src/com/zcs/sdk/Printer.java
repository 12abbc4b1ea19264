// Stand-in for the Z108 terminal SDK's printer: collects the appended lines and logs them on start.
package com.zcs.sdk;

import android.graphics.Bitmap;
import android.text.Layout;
import android.util.Log;

import com.zcs.sdk.print.PrnStrFormat;

import java.util.ArrayList;
import java.util.List;

public class Printer {
    private final List<String> lines = new ArrayList<>();

    public int getPrinterStatus() {
        return 0;
    }

    public int setPrintGray(byte gray) {
        return 0;
    }

    public int setPrintAppendBitmap(Bitmap bitmap, Layout.Alignment align) {
        lines.add("[" + align + "] BITMAP " + bitmap.getWidth() + "x" + bitmap.getHeight());
        return 0;
    }

    public int setPrintAppendQRCode(String data, int width, int height, Layout.Alignment align) {
        lines.add("[" + align + "] QR " + width + "x" + height + " " + data);
        return 0;
    }

    public int setPrintAppendString(String text, PrnStrFormat format) {
        lines.add("[" + format + "] " + text);
        return 0;
    }

    /**
     * Nothing is printed here: this only logs the collected lines under Z108 and clears them,
     * whereas the terminal SDK prints them.
     */
    public int setPrintStart() {
        for (String line : lines) {
            Log.i("Z108", line);
        }
        lines.clear();
        return 0;
    }
}
