/*
 * Reads and fetches the app's licence. downloadLicense posts a JSON request built from stored
 * settings and the device's identity and returns the server's raw answer, which this class does
 * not store; getLicenseLevel parses the JSON kept under "license_data" afresh on every call.
 */
package sk.meldelor.qrpay_lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import sk.meldelor.qrpay_lib.network.ApiClient;

/**
 * The app's licence: the licence server's answer is stored under "license_data" in the settings,
 * and its level (0 none, 1 basic, 2 extended) unlocks the QR screen and confirmed payments.
 */
public class License {
    private static final String LICENSE_URL = "https://license.meldelor.sk/api/license";

    /**
     * 0 when no answer is stored, it can't be read or it grants no licence.
     */
    public static int getLicenseLevel(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // A missing or malformed answer, or one without "license" or "level", throws and lands
            // in the catch.
            JSONObject license = new JSONObject(sp.getString("license_data", "")).getJSONObject("license");
            int level = license.getInt("level");
            // Levels outside 0 to 2, such as 3 or -1, count as 0.
            return level >= 0 && level <= 2 ? level : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Asks the licence server with the licence code, e-mail and this device's identity; returns
     * its JSON answer, which carries a "message" and, when granted, the "license".
     */
    public static String downloadLicense(Context context) throws Exception {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        JSONObject request = new JSONObject();
        request.put("license_code", sp.getString("license_code", ""));
        request.put("email", sp.getString("email", ""));
        request.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        request.put("model", Build.MANUFACTURER + " " + Build.MODEL);
        request.put("package", context.getPackageName());

        // This is network I/O, which Android forbids on the main thread, so callers must run it on
        // another thread.
        HttpURLConnection connection = (HttpURLConnection) new URL(LICENSE_URL).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // try-with-resources closes the stream, so the whole body is sent before the response
            // is read.
            try (OutputStream os = connection.getOutputStream()) {
                os.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any status other than 200, e.g. 403, becomes an exception carrying the code, and no
            // body is read.
            if (code != HttpURLConnection.HTTP_OK)
                throw new Exception("HTTP " + code);
            return ApiClient.readStream(connection.getInputStream());
        } finally {
            // Runs on success and failure alike, so the connection is always released.
            connection.disconnect();
        }
    }
}
