/*
 * Collects small static helpers used across the app. They switch an activity window between
 * immersive full screen and normal layout, build a name-and-version label, show long toasts from
 * any thread, and check whether a package is installed. The methods share no state; each works on
 * the Context or Activity it is given. The fixed-package check is built on the general package
 * check.
 */
package sk.meldelor.qrpay;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utilities {

    /**
     * Zrusenie celej obrazovky (Statusbar aj Nav bar)
     */

    public static void enableFullScreen(Activity context, boolean fullScreen){
        View decorView = context.getWindow().getDecorView();
        // setSystemUiVisibility replaces the whole flag set, so each branch writes a complete
        // value. IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again, and
        // the LAYOUT_* flags lay content out behind the bars.
        if ( fullScreen ) {
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
        else {
            // Leaving only LAYOUT_STABLE clears the hide flags, which brings the status and
            // navigation bars back.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }


    /**
     * @returns string as "App Name versionName (build date)", or only the app name on failure
     */
    public static String getAppVersion(Context context) {
        String out ="";
        String appName = context.getString(R.string.app_name);
        try {
            // Define the date format
            SimpleDateFormat sdf = new SimpleDateFormat("d.M.yyyy", Locale.getDefault());

            // Format the build date
            String buildDate = sdf.format(new Date(1778684045566L));
            // The build date is not read from the package; it is a fixed millisecond timestamp,
            // formatted day.month.year in the default locale.
            out = appName +" "+ context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + " (" + buildDate + ")" ;

        } catch( Exception e){
            // Any failure, such as the package manager not finding the own package, falls back to
            // the bare app name.
            out = appName;
        }
        return out;
    }

    /**
     * Show toast on Activity context on MAIN THREAD
     */

    public static void showToastOnUiThread(final Activity ac, final int stringResource) {

        // Posting through runOnUiThread lets worker threads call this method; the toast is built
        // with the application context.
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ac.getApplicationContext(), stringResource, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Same as the resource-id overload, but it takes literal text.
     */
    public static void showToastOnUiThread(final Activity context, final String stringResource) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), stringResource, Toast.LENGTH_LONG).show();
            }
        });

    }


    public static boolean isPackageInstalled(Context context, String packageName)
    {
        boolean isInstalled=false;
        try {
            // getPackageInfo throws when the package is unknown, and the catch turns that into
            // false; flag 0 requests no extra details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            isInstalled=true;

        } catch (Exception e) {
            isInstalled=false;
        }
        return isInstalled;
    }

    /**
     *  Ci je EKasa nainstalovana v zariadeni
     */

    public static boolean isEkasaInstalled(Context context ){
        return isPackageInstalled(context,"sk.meldelor.ekasa.elio");
    }

}
