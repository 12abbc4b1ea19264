/*
 * Splits a text item at its brace commands and reports each run with the alignment and size in
 * force, so each printer class can issue one text call per run.
 */
package sk.meldelor.printers;

/**
 * Reads the inline commands of receipt text as DeviceZ108 does: "{c}" centre, "{s}" normal,
 * "{l}" large, "{w}" wide, "{h}" tall, three characters each. The text before each command, and
 * the rest, is one run with one trailing newline dropped.
 */
final class InlineText {
    interface Run {
        void print(String text, boolean centre, int width, int height);
    }

    static void split(String content, Run run) {
        boolean centre = false;
        int width = 1, height = 1, start = 0;
        // Running i up to length makes the end a stop point, so the tail run is always reported.
        for(int i=0;i<=content.length();i++) {
            boolean end = i==content.length();
            if(!end && content.charAt(i)!='{') {
                continue;
            }
            String text = content.substring(start, i);
            // Empty runs between commands are skipped, but the tail is reported even when empty;
            // e.g. "{c}Hi{l}" gives "Hi" centred at 1x1, then "" centred at 2x2.
            if(end || !text.isEmpty()) {
                run.print(text.endsWith("\n") ? text.substring(0, text.length()-1) : text, centre, width, height);
            }
            if(end) {
                break;
            }
            // The character after '{' is read unchecked: a '{' at the very end throws
            // StringIndexOutOfBoundsException, and an unknown letter changes nothing but still
            // skips three characters.
            switch(content.charAt(i+1)) {
                // Nothing sets centre back to false, so the rest of the item stays centred.
                case 'c': centre = true; break;
                case 's': width = 1; height = 1; break;
                case 'l': width = 2; height = 2; break;
                case 'w': width = 2; height = 1; break;
                case 'h': width = 1; height = 2; break;
            }
            i += 2;
            start = i+1;
        }
    }
}
