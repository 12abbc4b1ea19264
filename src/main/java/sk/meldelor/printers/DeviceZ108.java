/*
 * Prints receipt content on a device driven through the com.zcs.sdk printer driver. printObjects
 * brings the driver up lazily through init, and print runs only once init has set isInitialized; a
 * failed init leaves the flag false, so the next call tries again. print walks the content list
 * and adds bitmaps, QR codes and text to the printer's job, then starts output once after all
 * items. Text goes through printText, which splits it at three-character brace commands that
 * change alignment and text size for the text that follows.
 */
package sk.meldelor.printers;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Layout;

import com.zcs.sdk.DriverManager;
import com.zcs.sdk.Printer;
import com.zcs.sdk.Sys;
import com.zcs.sdk.print.PrnStrFormat;
import com.zcs.sdk.print.PrnTextFont;

import java.util.List;

public class DeviceZ108 {
    private static DeviceZ108 instance;

    public static DeviceZ108 getInstance() {
        if(instance==null) {
            instance = new DeviceZ108();
        }
        return(instance);
    }


    private boolean isInitialized = false;
    private Printer printer;

    private void init() {
        DriverManager driverManager = DriverManager.getInstance();
        Sys sysDev = driverManager.getBaseSysDevice();

        // If the SDK does not start, the device is powered on and given one second before a second
        // attempt; a second nonzero result returns and leaves the printer uninitialized.
        if(sysDev.sdkInit()!=0) {
            sysDev.sysPowerOn();
            try {
                Thread.sleep(1000);
            } catch (Exception ignored) {}
        }

        if(sysDev.sdkInit()!=0) {
            return;
        }

        printer = driverManager.getPrinter();

        // A status of -1403 leaves isInitialized false, so printObjects returns without printing
        // and init runs again on the next call.
        if(printer.getPrinterStatus()!=-1403) {
            isInitialized = true;
        }
    }

    /**
     * Items must be Bitmap or String, and any other type fails the String cast. A string starting
     * with "QR: " becomes a 256 by 256 QR code of the text after those four characters, e.g. "QR:
     * abc" encodes "abc".
     */
    private void print(List<Object> content) {
        printer.setPrintGray((byte)6);

        for(Object o : content) {
            if(o instanceof Bitmap) {
                Bitmap b = (Bitmap) o;
                printer.setPrintAppendBitmap(b, Layout.Alignment.ALIGN_CENTER);
            } else if(((String)o).startsWith("QR: ")) {
                String qrString = ((String)o).substring(4);
                printer.setPrintAppendQRCode(qrString, 256, 256, Layout.Alignment.ALIGN_CENTER);
            } else {
                String str = (String) o;
                printText(str);
            }
        }

        // Nothing is printed before this call; the earlier calls only add to the job.
        printer.setPrintStart();
    }

    /**
     * A new format is built on each call, so every string starts at size 21 and scale 1 with the
     * format's default alignment, whatever earlier strings switched to.
     */
    private void printText(String content) {
        PrnStrFormat strFormat = new PrnStrFormat();
        strFormat.setFont(PrnTextFont.MONOSPACE);

        strFormat.setTextSize(21); // 21
        strFormat.setTextScaleX(1f);

        StringBuilder sb = new StringBuilder(256);
        for(int i=0;i<content.length();i++) {
            char ch = content.charAt(i);
            if(ch!='{') {
                sb.append(ch);
            } else {
                // Text gathered before a command is appended with the format in force so far,
                // minus one trailing newline, so the new format applies only after it. Example:
                // "Total\n{l}5.00" appends "Total" at size 21, then "5.00" at size 42.
                if(sb.length()>0) {
                    if(sb.charAt(sb.length()-1)=='\n') {
                        sb.setLength(sb.length()-1);
                    }

                    printer.setPrintAppendString(sb.toString(), strFormat);
                    sb.setLength(0);
                }

                // skip the '{', the command letter and the closing character
                char command = content.charAt(i+1);
                // A '{' must have at least one character after it. The command letter and the
                // character after it are consumed here and by the loop's i++, and an unknown
                // letter changes nothing.
                i += 2;
                switch(command) {
                    case 'c':
                        // Nothing in this method sets another alignment, so centering lasts to the
                        // end of the string.
                        strFormat.setAli(Layout.Alignment.ALIGN_CENTER);
                        break;

                    case 's':
                        strFormat.setTextScaleX(1f);
                        strFormat.setTextSize(21);
                        break;

                    case 'l':
                        strFormat.setTextScaleX(1f);
                        strFormat.setTextSize(42);
                        break;

                    case 'w':
                        strFormat.setTextScaleX(2f);
                        strFormat.setTextSize(21);
                        break;

                    case 'h':
                        strFormat.setTextScaleX(.5f);
                        strFormat.setTextSize(42);
                        break;
                }
            }
        }

        if(sb.length()>0 && sb.charAt(sb.length()-1)=='\n') {
            sb.setLength(sb.length()-1);
        }

        // Runs even when sb is empty, such as for a string that ends in a command, and then
        // appends an empty string.
        printer.setPrintAppendString(sb.toString(), strFormat);
    }


    public void printObjects(Context context, int action, List<Object> content) {
        if(!isInitialized) {
            init();
        }
        if(!isInitialized) {
            return;
        }

        print(content);
    }

}
