/*
 * Holds one process-wide ToneGenerator on the notification stream at volume 80; init must run
 * first, and until it succeeds both beeps do nothing.
 */
package sk.meldelor.qrpay_lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short signal tones: beep1 for a confirmed payment, beep2 for an error.
 */
public class Sounds {
    private static ToneGenerator toneGenerator;

    public static void init(Context context) {
        if (toneGenerator == null) {
            try {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            } catch (RuntimeException e) {
                // no audio output on this device: the screens work without sounds
            }
        }
    }

    public static void beep1() {
        // beep1 plays a 300 ms acknowledge tone; beep2 plays a 500 ms negative tone.
        if (toneGenerator != null)
            toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK, 300);
    }

    public static void beep2() {
        if (toneGenerator != null)
            toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK, 500);
    }
}
