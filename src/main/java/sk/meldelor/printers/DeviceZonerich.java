/*
 * Sends output to a printer through ZQPrinterSDK and drives a separate customer display through
 * PrnDspA1088. Each print method opens its own connection on the port chosen by getPrnDevice,
 * sends its data and disconnects, so no printer state is kept between calls. printObjects turns a
 * list of bitmaps and strings into SDK calls, and the static lcd shows an amount on the display.
 */
package sk.meldelor.printers;

import a1088sdk.PrnDspA1088;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.zqprintersdk.ZQPrinterSDK;

import java.util.List;
import java.util.Locale;

public class DeviceZonerich {

    private String getPrnDevice() {
        // The port is picked from the device model name alone: a model whose name contains "M2"
        // uses the serial string, and every other model uses the USB one.
        if(Build.MODEL.contains("M2")) {
            return("ttyMT2:9600");
        }

        return("USB0:15000");
    }

    public void selftest(Context context) {
        ZQPrinterSDK printer = new ZQPrinterSDK();
        printer.Prn_Connect(getPrnDevice(), context);

        printer.Prn_PrinterInit();
        // These fixed command bytes are sent as they are, right after printer init.
        byte [] fn = {0x1d, 0x28, 0x41, 0x02,0x00, 0x01, 0x02};
        printer.Prn_SendData(fn);

        printer.Prn_Disconnect();
    }

    public void printData(Context context, byte [] data) {
        ZQPrinterSDK printer = null;
        try {
            printer = new ZQPrinterSDK();
            printer.Prn_Connect(getPrnDevice(), context);
            printer.Prn_SendData(data);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (printer != null)
                printer.Prn_Disconnect();
        }
    }

    public void printObjects(Context context, List<Object> content) {
        ZQPrinterSDK printer = null;
        try {
            printer = new ZQPrinterSDK();
            printer.Prn_Connect(getPrnDevice(), context);
            printer.Prn_PrinterInit();


            for(Object o : content) {
                if(o instanceof Bitmap) {
                    Bitmap b = (Bitmap) o;
                    printer.Prn_SetAlignment(1);

                    // Bitmaps go out one pixel row at a time with a 2 ms pause before each row, so
                    // a 200-row image makes 200 print calls and waits at least 400 ms.
                    for(int i=0;i<b.getHeight();i++) {
                        Thread.sleep(2);
                        printer.Prn_PrintBitmap(Bitmap.createBitmap(b, 0, i, b.getWidth(), 1), 0);
                    }
                } else {
                    String str = (String) o;
                    // Bitmaps and QR codes use alignment 1 and plain text uses alignment 0; the QR
                    // payload is the text after the "QR: " prefix.
                    if(str.startsWith("QR: ")) {
                        printer.Prn_SetAlignment(1);
                        printer.Prn_PrintQRCode(1, str.substring(4));
                    } else {
                        printer.Prn_SetAlignment(0);
                        printer.Prn_PrintString(str);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // also after a failure, so the printer port is not left connected
            if (printer != null)
                printer.Prn_Disconnect();
        }
    }

    public static void lcd(Context context, double total) {
        try {
            PrnDspA1088 dsp = new PrnDspA1088(context);

            dsp.DSP_Open("/dev/ttyS4", 2400, 0);
            // Only a total of exactly zero clears the display. Any other value is shown with two
            // decimals and a dot separator because of Locale.US, e.g. 12.5 shows "12.50".
            if(total==0) {
                dsp.DSP_Clear();
            } else {
                dsp.DSP_DisplayString(String.format(Locale.US, "%.2f", total));
                dsp.DSP_LED_SetStatus(50);
            }
            dsp.DSP_Close();
        } catch (Throwable e) {
            System.out.println("Chyba ovládání zákaznického displeje ZQ-A1010: " + e);
        }
    }

}
