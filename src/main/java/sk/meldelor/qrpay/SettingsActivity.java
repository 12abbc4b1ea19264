/*
 * Imports XML files into the default shared preferences and hosts the settings screen. The XML
 * comes either as the data URI of the intent that opened the activity, or from a file picker
 * started by openFilePickerForXml and read on a single-thread executor. Both paths end in
 * processXml, which tries identity data first, then authorization data, and reports the outcome as
 * a toast posted to the UI thread. The executor lives as long as the activity and is shut down in
 * onDestroy.
 */
package sk.meldelor.qrpay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sk.meldelor.qrpay_lib.ekasa.AuthData;
import sk.meldelor.qrpay_lib.ekasa.IdentityData;

public class SettingsActivity extends AppCompatActivity {

    /**
     * A single worker, so picked files are read and processed one at a time, in the order they
     * were chosen.
     */
    private final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();

    private ActivityResultLauncher<Intent> openDocumentLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            // The whole stream is read here, before try-with-resources closes it, and only parsing
            // and storing move to a new thread.
            try (InputStream is = getContentResolver().openInputStream(data)) {
                String xml = readStream(is);
                new Thread(() -> processXml(xml)).start();
            } catch (Exception ex) {
                showToastOnUiThread(getString(R.string.Error) + ": " + ex.getMessage());
            }
        }

        // AndroidX requires result launchers to be registered before the activity reaches STARTED,
        // which is why this happens in onCreate.
        openDocumentLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        Uri uri = result.getData().getData();
                        if (uri != null) {
                            // Reading and parsing run off the UI thread, and any exception becomes
                            // a toast instead of reaching the executor.
                            ioExecutor.submit(() -> {
                                try (InputStream is = getContentResolver().openInputStream(uri)) {
                                    processXml(readStream(is));
                                } catch (Exception e) {
                                    showToastOnUiThread(getString(R.string.Error) + ": " + e.getMessage());
                                }
                            });
                        }
                    }
                }
        );

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setSubtitle(Utilities.getAppVersion(this));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_container, new SettingsFragment())
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts an import that is still running and discards any queued ones.
        ioExecutor.shutdownNow();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Depends on onCreate having assigned openDocumentLauncher. Any MIME type is accepted, and
     * processXml decides whether the content is usable.
     */
    public void openFilePickerForXml() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            openDocumentLauncher.launch(intent);
        } catch (Exception ex) {
            showToastOnUiThread(getString(R.string.Error) + ": " + ex.getMessage());
        }
    }

    /**
     * Lines are rejoined with "\n", so line endings are normalized and a final newline is always
     * added; an empty stream yields "". Bytes are decoded with the default charset, and closing
     * the stream is left to the caller.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line).append("\n");
        }
        return builder.toString();
    }

    /**
     * A file counts as identity data only if both the ICO and the cash register code parse as
     * non-null. It then stores the raw XML plus the company, DIC and register code. Parser
     * exceptions are swallowed, so a failure falls through to the auth attempt and then to
     * Invalid_file.
     */
    public void processXml(String xml) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            IdentityData identityData = new IdentityData (xml);
            if (identityData.getIco() != null && identityData.getCashRegisterCode() != null) {
                prefs.edit().putString("identity_xml", xml).apply();
                String companyName = identityData.getCorporateBodyFullName();
                prefs.edit().putString("company", companyName).apply();
                String dic = identityData.getDic();
                prefs.edit().putString("dic", dic).apply();
                String cashRegisterCode = identityData.getCashRegisterCode();
                prefs.edit().putString("cash_register_code", cashRegisterCode).apply();
                showToastOnUiThread(R.string.Identification_data_loaded);
                return;
            }
        } catch (Exception ignored) {
        }
        try {
            AuthData authData = new AuthData(xml, null);
            // A non-null certificate alias is the only test for authorization data, and only the
            // raw XML is stored.
            if (authData.getCertificateAlias() != null) {
                prefs.edit().putString("auth_xml", xml).apply();
                showToastOnUiThread(R.string.Authorization_data_loaded);
                return;
            }
        } catch (Exception ignored) {
        }
        showToastOnUiThread(R.string.Invalid_file);
    }

    /**
     * Posting through runOnUiThread lets processXml call this from the executor or the plain
     * thread.
     */
    private void showToastOnUiThread(int resourceId) {
        runOnUiThread(() -> Toast.makeText(getApplicationContext(), resourceId, Toast.LENGTH_LONG).show());
    }

    private void showToastOnUiThread(String message) {
        runOnUiThread(() -> Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show());
    }
}
