// Stand-in for the Tianyu terminals' printer SDK: collects what is added and logs it on start.
package com.tianyu.sdk.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TianyuPrinter {
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;

    private final List<String> lines = new ArrayList<>();

    public TianyuPrinter(Context context) {
    }

    /** width and height are scale factors (1 or 2). */
    public void printText(String text, int align, int width, int height) {
        lines.add(align + " " + width + "x" + height + " " + text);
    }

    public void printQRCode(String data, int size, int align) {
        lines.add(align + " QR " + size + " " + data);
    }

    public void printBitmap(Bitmap bitmap, int align) {
        lines.add(align + " BITMAP " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    public int start() {
        for (String line : lines) {
            Log.i("TianyuPrinter", line);
        }
        lines.clear();
        return 0;
    }
}
