/*
 * Builds one ESC/POS byte stream per createData call in a reused buffer: a header sets up the
 * printer, each item is appended by text, qr or image in list order, and the optional cut and
 * drawer pulse close it. Sizes are worked in dots, and headDots, derived from lineChars, caps
 * every image and QR code.
 */
package sk.meldelor.printing;

import android.graphics.Bitmap;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Turns receipt items into ESC/POS commands. Items are Bitmaps or Strings; a String starting with
 * "QR: " becomes a centred QR code, any other String is text in code page 852 with the inline
 * commands {c} centre, {s} normal size, {l} large, {w} wide and {h} tall (three characters each).
 */
public class EpsonDataCreator {
    /**
     * Converts millimetre sizes to dots; e.g. a 50 mm image limit becomes 400 dots.
     */
    private static final int DOTS_PER_MM = 8;
    /**
     * Dots per font-A character; e.g. 48 characters give a 576-dot head width.
     */
    private static final int DOTS_PER_CHAR = 12;

    /**
     * Shared by all calls and reset at the start of each, so one instance builds one receipt at a
     * time.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * @param cutPaper     partial cut after the last item
     * @param openDrawer   pulse the cash drawer at the end
     * @param upsideDown   print rotated by 180 degrees
     * @param bold         emphasized text
     * @param smallFont    font B instead of font A
     * @param lineChars    characters per line in font A; images and QR codes never get wider
     * @param qrSizeMm     side of a QR code
     * @param items        the receipt
     * @param imageWidthMm widest image; wider bitmaps are scaled down
     */
    public byte[] createData(boolean cutPaper, boolean openDrawer, boolean upsideDown, boolean bold,
                             boolean smallFont, int lineChars, int qrSizeMm, List<Object> items,
                             int imageWidthMm) {
        // e.g. 32 characters give 384 dots; images and QR codes take the smaller of this and their
        // own limit.
        int headDots = lineChars * DOTS_PER_CHAR;
        out.reset();
        // ESC @ resets the printer first, so no setting from an earlier job carries over; ESC t
        // then selects the code page.
        cmd(0x1b, '@', 0x1b, 't', 18);
        if (upsideDown) {
            cmd(0x1b, '{', 1);
        }
        if (bold) {
            cmd(0x1b, 'E', 1);
        }
        if (smallFont) {
            cmd(0x1b, 'M', 1);
        }

        for (Object o : items) {
            if (o instanceof Bitmap) {
                image((Bitmap) o, Math.min(imageWidthMm * DOTS_PER_MM, headDots));
            } else if (((String) o).startsWith("QR: ")) {
                // Newlines are removed from the payload before it is sized and encoded.
                qr(((String) o).substring(4).replace("\n", ""),
                        Math.min(qrSizeMm * DOTS_PER_MM, headDots));
            } else {
                text((String) o);
            }
        }

        if (cutPaper) {
            cmd(0x1d, 'V', 66, 0);
        }
        if (openDrawer) {
            cmd(0x1b, 'p', 0, 25, 250);
        }
        return out.toByteArray();
    }

    private void write(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    /**
     * Each int is written as one byte; ByteArrayOutputStream.write keeps only the low 8 bits, so
     * every value passed must already fit in a byte.
     */
    private void cmd(int... bytes) {
        for (int b : bytes) {
            out.write(b);
        }
    }

    /**
     * Each item starts left aligned in normal size. As on the built-in printers, the text before
     * each command, and the rest of the item, is a line of its own.
     */
    private void text(String content) {
        // Looked up on each call; Charset.forName throws if the platform has no IBM852 charset.
        Charset cp852 = Charset.forName("IBM852");
        // ESC a 0 and GS ! 0 reset to left alignment and normal size, so no item inherits the
        // previous item's settings.
        cmd(0x1b, 'a', 0, 0x1d, '!', 0);
        int start = 0;
        for (int i = 0; i <= content.length(); i++) {
            if (i < content.length() && content.charAt(i) != '{') {
                continue;
            }
            String line = content.substring(start, i);
            // Unlike InlineText, empty runs, the tail included, write nothing, and a newline is
            // added rather than dropped; e.g. "A{l}B" prints "A", then "B" large on the next line.
            if (!line.isEmpty()) {
                write((line.endsWith("\n") ? line : line + "\n").getBytes(cp852));
            }
            if (i == content.length()) {
                break;
            }
            // As in InlineText, a trailing '{' throws, an unknown letter still skips three
            // characters, and after {c} only the next item returns to left alignment.
            switch (content.charAt(i + 1)) {
                case 'c': cmd(0x1b, 'a', 1); break;
                case 's': cmd(0x1d, '!', 0x00); break;
                case 'l': cmd(0x1d, '!', 0x11); break;
                case 'w': cmd(0x1d, '!', 0x10); break;
                case 'h': cmd(0x1d, '!', 0x01); break;
            }
            i += 2;
            start = i + 1;
        }
    }

    /** GS ( k: model 2, module size to fit sizeDots, error level M, store, print. */
    private void qr(String data, int sizeDots) {
        int modules;
        try {
            // The module count of the symbol version zxing picks at level M, the level also sent
            // to the printer; e.g. version 2 has 25 modules.
            modules = Encoder.encode(data, ErrorCorrectionLevel.M).getVersion().getDimensionForVersion();
        } catch (Exception e) {
            // If zxing can't encode the data, the largest symbol, 177 modules, is assumed, which
            // gives the smallest module size.
            modules = 177;
        }
        // Dots per module, kept between 1 and 16; e.g. 400 dots over 25 modules gives 16, and over
        // 57 modules gives 7.
        int moduleDots = Math.max(1, Math.min(16, sizeDots / modules));
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        // The stored length counts the three bytes 49 80 48 that follow it and is sent low byte
        // first.
        int len = bytes.length + 3;
        cmd(0x1b, 'a', 1,
                0x1d, '(', 'k', 4, 0, 49, 65, 50, 0,
                0x1d, '(', 'k', 3, 0, 49, 67, moduleDots,
                0x1d, '(', 'k', 3, 0, 49, 69, 49,
                0x1d, '(', 'k', len & 0xff, len >> 8, 49, 80, 48);
        write(bytes);
        // Prints the stored symbol, feeds a line and restores left alignment for the next item.
        cmd(0x1d, '(', 'k', 3, 0, 49, 81, 48, '\n', 0x1b, 'a', 0);
    }

    /** GS v 0 raster, centred; a pixel prints when it is opaque and darker than mid grey. */
    private void image(Bitmap bitmap, int maxDots) {
        if (bitmap.getWidth() > maxDots) {
            // Scaled keeping the aspect ratio and at least one row tall; e.g. 800x200 at a 384-dot
            // limit becomes 384x96.
            bitmap = Bitmap.createScaledBitmap(bitmap, maxDots,
                    Math.max(1, bitmap.getHeight() * maxDots / bitmap.getWidth()), true);
        }
        // Rows round up to whole bytes; e.g. 100 dots need 13 bytes, and the last 4 bits stay 0.
        int w = bitmap.getWidth(), h = bitmap.getHeight(), rowBytes = (w + 7) / 8;
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        // GS v 0 in mode 0, followed by the width in bytes and the height in rows, each sent low
        // byte first.
        cmd(0x1b, 'a', 1, 0x1d, 'v', '0', 0, rowBytes & 0xff, rowBytes >> 8, h & 0xff, h >> 8);
        for (int y = 0; y < h; y++) {
            for (int xb = 0; xb < rowBytes; xb++) {
                int b = 0;
                for (int bit = 0; bit < 8 && xb * 8 + bit < w; bit++) {
                    int c = px[y * w + xb * 8 + bit];
                    // Weighted luminance; e.g. pure red gives 76, below 128, so it prints, while a
                    // pixel with alpha below 128 never prints.
                    int lum = (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
                    if ((c >>> 24) >= 128 && lum < 128) {
                        // The leftmost pixel of each group of eight goes in the highest bit.
                        b |= 0x80 >> bit;
                    }
                }
                out.write(b);
            }
        }
        cmd(0x1b, 'a', 0);
    }
}
