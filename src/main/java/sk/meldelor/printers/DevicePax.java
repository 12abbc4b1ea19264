/*
 * Queues a receipt on the built-in printer through one shared instance: each item becomes a
 * bitmap, QR or text call in list order, and start is called once after the loop. Text goes
 * through InlineText.split, which makes one printText call per run with its own alignment and
 * size.
 */
package sk.meldelor.printers;

import android.content.Context;
import android.graphics.Bitmap;

import com.pax.sdk.printer.PaxPrinter;

import java.util.List;

public class DevicePax {
    private static DevicePax instance;

    public static DevicePax getInstance() {
        if(instance==null) {
            instance = new DevicePax();
        }
        return(instance);
    }

    private PaxPrinter printer;

    /**
     * Entries are Bitmap or String. A String starting with "QR: " becomes a centred 256-dot QR
     * code; other text keeps its inline commands. Nothing prints until start.
     */
    public void printObjects(Context context, int action, List<Object> content) {
        // Built once, from the first Context passed; later calls reuse it.
        if(printer==null) {
            printer = new PaxPrinter(context);
        }

        for(Object o : content) {
            if(o instanceof Bitmap) {
                printer.printBitmap((Bitmap) o, PaxPrinter.ALIGN_CENTER);
            } else if(((String)o).startsWith("QR: ")) {
                printer.printQRCode(((String)o).substring(4), 256, PaxPrinter.ALIGN_CENTER);
            } else {
                InlineText.split((String) o, (text, centre, width, height) -> printer.printText(text,
                        centre ? PaxPrinter.ALIGN_CENTER : PaxPrinter.ALIGN_LEFT, width, height));
            }
        }

        printer.start();
    }
}
