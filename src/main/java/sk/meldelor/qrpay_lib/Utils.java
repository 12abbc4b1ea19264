/*
 * Stateless static helpers for the payment screen. They format local-time stamps and day strings
 * with SimpleDateFormat, size the QR from the display metrics and render text as a black-and-white
 * QR Bitmap with ZXing. They also parse ISO 8601 times and pause the current thread. Each method
 * builds its own formatter or writer, so calls share no state.
 */
package sk.meldelor.qrpay_lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers of the QR screen: time stamps, QR size and bitmap, dates and pauses.
 */
public class Utils {

    /**
     * 14 digits of local time, e.g. 20261215143005 for 15.12.2026 14:30:05.
     */
    public static String getTimestampAsString(long millis) {
        // A new formatter on each call, so concurrent callers never share one; the device's
        // default time zone applies.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(millis));
    }

    /**
     * Three quarters of the shorter side of the screen, in pixels.
     */
    public static int calculateQrSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Multiplying before dividing keeps integer precision: a 1080×2400 screen gives 1080 * 3 /
        // 4 = 810 pixels.
        return Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
    }

    /**
     * Asks ZXing for a matrix of the requested size, then copies it row by row into an ARGB pixel
     * array, one black or white pixel per matrix cell, so the bitmap has exactly the matrix's
     * dimensions.
     */
    public static Bitmap encodeAsBitmap(String contents, int width, int height) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, width, height);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Reads an ISO 8601 time with an offset, e.g. "2026-12-15T14:30:05.123+01:00" or
     * "2026-12-15T13:30:05Z"; fractions of a second are dropped.
     */
    public static long parseIsoDateToMillis(String isoDate) throws ParseException {
        // Strips the dot and its digits, so "05.123+01:00" becomes "05+01:00"; the XXX pattern
        // accepts both a numeric offset and Z.
        String date = isoDate.replaceAll("\\.\\d+", "");
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(date).getTime();
    }

    public static void sleep(long millis) {
        try {
            // An interrupt only ends the wait early; callers see no exception.
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Day, month and year without leading zeros, e.g. "5.1.2027".
     */
    public static String getDateAsString(long millis) {
        return new SimpleDateFormat("d.M.yyyy", Locale.getDefault()).format(new Date(millis));
    }
}
