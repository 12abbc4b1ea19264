/*
 * Sends a receipt to the built-in printer through one shared instance: each item is queued as a
 * bitmap, QR or text call in list order, and start runs once after the loop to print the queue.
 * InlineText.split turns each text item into runs with their alignment and size.
 */
package sk.meldelor.printers;

import android.content.Context;
import android.graphics.Bitmap;

import com.telpo.sdk.printer.TelpoPrinter;

import java.util.List;

public class DeviceTelpo {
    private static DeviceTelpo instance;

    public static DeviceTelpo getInstance() {
        if(instance==null) {
            instance = new DeviceTelpo();
        }
        return(instance);
    }

    private TelpoPrinter printer;

    /**
     * Entries are Bitmap or String. A String starting with "QR: " becomes a centred 256-dot QR
     * code; other text keeps its inline commands. Nothing prints until start.
     */
    public void printObjects(Context context, int action, List<Object> content) {
        // The printer is made once, from the first Context passed in; later calls keep using it.
        if(printer==null) {
            printer = new TelpoPrinter(context);
        }

        for(Object o : content) {
            if(o instanceof Bitmap) {
                printer.printBitmap((Bitmap) o, TelpoPrinter.ALIGN_CENTER);
            } else if(((String)o).startsWith("QR: ")) {
                // substring(4) strips exactly the "QR: " prefix; any item that is neither Bitmap
                // nor String throws ClassCastException here.
                printer.printQRCode(((String)o).substring(4), 256, TelpoPrinter.ALIGN_CENTER);
            } else {
                InlineText.split((String) o, (text, centre, width, height) -> printer.printText(text,
                        centre ? TelpoPrinter.ALIGN_CENTER : TelpoPrinter.ALIGN_LEFT, width, height));
            }
        }

        printer.start();
    }
}
