// Stand-in for the POS printer SDK's command builder: each call sends its ESC/POS bytes through
// the connection.
package net.posprinter;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class POSPrinter {
    private final IDeviceConnection conn;

    public POSPrinter(IDeviceConnection conn) {
        this.conn = conn;
    }

    private POSPrinter send(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) bytes[i];
        }
        conn.sendData(b);
        return this;
    }

    public POSPrinter initializePrinter() {
        return send(0x1b, '@');
    }

    public POSPrinter selectCodePage(int page) {
        return send(0x1b, 't', page);
    }

    public POSPrinter sendData(byte[] data) {
        conn.sendData(data);
        return this;
    }

    public POSPrinter feedLine() {
        return send('\n');
    }

    public POSPrinter cutHalfAndFeed(int lines) {
        return send(0x1d, 'V', 66, lines);
    }

    /** Model 2, module size 6, error level M, centred. */
    public POSPrinter printQRCode(String data) {
        byte[] d = data.getBytes(StandardCharsets.UTF_8);
        int len = d.length + 3;
        send(0x1b, 'a', 1, 0x1d, '(', 'k', 4, 0, 49, 65, 50, 0, 0x1d, '(', 'k', 3, 0, 49, 67, 6,
                0x1d, '(', 'k', 3, 0, 49, 69, 49, 0x1d, '(', 'k', len & 0xff, len >> 8, 49, 80, 48);
        conn.sendData(d);
        return send(0x1d, '(', 'k', 3, 0, 49, 81, 48);
    }

    /** GS v 0 raster of the bitmap scaled to width dots; alignment 0 left, 1 centre, 2 right. */
    public POSPrinter printBitmap(Bitmap bitmap, int alignment, int width) {
        if (bitmap.getWidth() != width) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width,
                    Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()), true);
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight(), rowBytes = (w + 7) / 8;
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            for (int xb = 0; xb < rowBytes; xb++) {
                int b = 0;
                for (int bit = 0; bit < 8 && xb * 8 + bit < w; bit++) {
                    int c = px[y * w + xb * 8 + bit];
                    int lum = (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
                    if ((c >>> 24) >= 128 && lum < 128) {
                        b |= 0x80 >> bit;
                    }
                }
                out.write(b);
            }
        }
        send(0x1b, 'a', alignment, 0x1d, 'v', '0', 0, rowBytes & 0xff, rowBytes >> 8, h & 0xff, h >> 8);
        conn.sendData(out.toByteArray());
        return this;
    }
}
