/*
 * Builds a print job on the built-in printer through one shared instance: items are queued in list
 * order as bitmap, QR or text calls, and a single start after the loop prints them. Text runs come
 * from InlineText.split, each carrying its own alignment and size.
 */
package sk.meldelor.printers;

import android.content.Context;
import android.graphics.Bitmap;

import com.tc.sdk.printer.TcPrinter;

import java.util.List;

public class DeviceTc {
    private static DeviceTc instance;

    public static DeviceTc getInstance() {
        if(instance==null) {
            instance = new DeviceTc();
        }
        return(instance);
    }

    private TcPrinter printer;

    /**
     * Entries are Bitmap or String. A String starting with "QR: " becomes a centred 256-dot QR
     * code; other text keeps its inline commands. Nothing prints until start.
     */
    public void printObjects(Context context, int action, List<Object> content) {
        // Created once, from the Context of the first call; later Contexts are not used.
        if(printer==null) {
            printer = new TcPrinter(context);
        }

        for(Object o : content) {
            if(o instanceof Bitmap) {
                printer.printBitmap((Bitmap) o, TcPrinter.ALIGN_CENTER);
            } else if(((String)o).startsWith("QR: ")) {
                // The "QR: " prefix is four characters long, so substring(4) leaves exactly the
                // payload; a non-String, non-Bitmap item fails here with ClassCastException.
                printer.printQRCode(((String)o).substring(4), 256, TcPrinter.ALIGN_CENTER);
            } else {
                InlineText.split((String) o, (text, centre, width, height) -> printer.printText(text,
                        centre ? TcPrinter.ALIGN_CENTER : TcPrinter.ALIGN_LEFT, width, height));
            }
        }

        printer.start();
    }
}
