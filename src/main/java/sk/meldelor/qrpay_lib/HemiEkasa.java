/*
 * Forwards a display command as a broadcast aimed at one package, through a shared instance that
 * holds no state; only the app with that package name can receive it.
 */
package sk.meldelor.qrpay_lib;

import android.content.Context;
import android.content.Intent;

/**
 * When the eKasa app is installed it owns the HEMI customer display: AT commands are handed to it
 * by a broadcast to its package.
 */
public class HemiEkasa {
    public static final String EKASA_PACKAGE = "sk.meldelor.ekasa.elio";
    public static final String ACTION_AT_COMMAND = "sk.meldelor.ekasa.HEMI_AT_COMMAND";
    public static final String EXTRA_COMMAND = "command";

    private static HemiEkasa instance;

    public static synchronized HemiEkasa getInstance() {
        if (instance == null) {
            instance = new HemiEkasa();
        }
        return instance;
    }

    public void sendAtCommand(Context context, String command) {
        Intent intent = new Intent(ACTION_AT_COMMAND);
        // If no receiver there handles the action, the broadcast is dropped and the caller is not
        // told.
        intent.setPackage(EKASA_PACKAGE);
        intent.putExtra(EXTRA_COMMAND, command);
        context.sendBroadcast(intent);
    }
}
