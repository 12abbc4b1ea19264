// Shared body of the stand-ins of the TC, Tianyu, Telpo and PAX printer SDKs: collects what is
// added and logs it on start under the SDK's tag.
package standin;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LinePrinter {
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;

    private final List<String> lines = new ArrayList<>();

    private final String tag;

    protected LinePrinter(String tag) {
        this.tag = tag;
    }

    /** width and height are scale factors (1 or 2). */
    public void printText(String text, int align, int width, int height) {
        lines.add(align + " " + width + "x" + height + " " + text);
    }

    public void printQRCode(String data, int size, int align) {
        lines.add(align + " QR " + size + " " + data);
    }

    public void printBitmap(Bitmap bitmap, int align) {
        // Only the bitmap's size is recorded, not its pixels.
        lines.add(align + " BITMAP " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /**
     * Only logs the collected lines and always returns 0, so nothing is ever sent to a printer.
     */
    public int start() {
        for (String line : lines) {
            Log.i(tag, line);
        }
        lines.clear();
        return 0;
    }
}
