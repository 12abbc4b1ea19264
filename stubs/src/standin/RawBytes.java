// Shared by the stand-ins of the printer SDKs that take raw ESC/POS bytes: the bytes as log text,
// control codes as \xNN.
package standin;

public final class RawBytes {
    private RawBytes() {
    }

    public static String escape(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            int c = b & 0xff;
            sb.append(c >= 0x20 && c < 0x7f || c == '\n' ? String.valueOf((char) c) : String.format("\\x%02x", c));
        }
        return sb.toString();
    }
}
