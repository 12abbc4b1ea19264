// Stand-in for the Zonerich customer display SDK: logs what the display would show.
package a1088sdk;

import android.content.Context;
import android.util.Log;

public class PrnDspA1088 {
    private static final String TAG = "PrnDspA1088";

    public PrnDspA1088(Context context) {
    }

    /**
     * No port is opened here, and success is returned even with no display attached.
     */
    public int DSP_Open(String port, int baud, int flags) {
        Log.i(TAG, "open " + port + " " + baud);
        return 0;
    }

    public int DSP_Clear() {
        Log.i(TAG, "clear");
        return 0;
    }

    public int DSP_DisplayString(String text) {
        Log.i(TAG, text);
        return 0;
    }

    public int DSP_LED_SetStatus(int status) {
        return 0;
    }

    public int DSP_Close() {
        return 0;
    }
}
