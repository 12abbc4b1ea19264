/*
 * Prints a receipt on the built-in printer through one shared instance: items are queued in list
 * order as bitmap, QR or text calls, and a single start after the loop prints them. Text items are
 * split by InlineText into runs, each printed with its alignment and size.
 */
package sk.meldelor.printers;

import android.content.Context;
import android.graphics.Bitmap;

import com.tianyu.sdk.printer.TianyuPrinter;

import java.util.List;

public class DeviceTianyu {
    private static DeviceTianyu instance;

    public static DeviceTianyu getInstance() {
        if(instance==null) {
            instance = new DeviceTianyu();
        }
        return(instance);
    }

    private TianyuPrinter printer;

    /**
     * Entries are Bitmap or String. A String starting with "QR: " becomes a centred 256-dot QR
     * code; other text keeps its inline commands. Nothing prints until start.
     */
    public void printObjects(Context context, int action, List<Object> content) {
        // Built once, from the first Context passed; later calls reuse that printer.
        if(printer==null) {
            printer = new TianyuPrinter(context);
        }

        for(Object o : content) {
            if(o instanceof Bitmap) {
                printer.printBitmap((Bitmap) o, TianyuPrinter.ALIGN_CENTER);
            } else if(((String)o).startsWith("QR: ")) {
                // substring(4) drops the four-character "QR: " prefix; an item of any other type
                // than Bitmap or String throws ClassCastException.
                printer.printQRCode(((String)o).substring(4), 256, TianyuPrinter.ALIGN_CENTER);
            } else {
                InlineText.split((String) o, (text, centre, width, height) -> printer.printText(text,
                        centre ? TianyuPrinter.ALIGN_CENTER : TianyuPrinter.ALIGN_LEFT, width, height));
            }
        }

        printer.start();
    }
}
