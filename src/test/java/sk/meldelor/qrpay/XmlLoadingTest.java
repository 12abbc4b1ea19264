/*
 * Drives the settings screen under Robolectric to load identity and authorization XML. Each test
 * copies a fixture onto shadow external storage, clicks a preference, picks the file in the dialog
 * the click opens, and reads back the toast, the stored preferences and the preference summary.
 * The @Before grants all-files access and sets confirm_required, so every test starts with storage
 * allowed; the second test withdraws the grant to check the permission request. The third test
 * feeds the same files through content URIs served by the shadow content resolver, instead of
 * through the dialog.
 */
package sk.meldelor.qrpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.meldelor.qrpay.SettingsTest.prefs;
import static sk.meldelor.qrpay_lib.QrTestSupport.waitFor;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;

import androidx.preference.EditTextPreference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import sk.meldelor.qrpay.filedialog.FileInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class XmlLoadingTest {
    /**
     * Fixture paths are relative to the test run's working directory; choose copies them onto
     * shadow storage before picking.
     */
    private static final File IDENTITY = new File("stubs/certs/identity.xml");
    private static final File AUTH = new File("stubs/certs/auth.xml");

    @Before
    public void storageGranted() {
        // Registers an sdcard directory and makes it external storage, so
        // Environment.getExternalStorageDirectory in choose and in the tests resolves to a
        // writable shadow path.
        ShadowEnvironment.setExternalStorageDirectory(ShadowEnvironment.addExternalDir("sdcard").toPath());
        storageAccess(AppOpsManager.MODE_ALLOWED);
        // Set before any fragment is opened, so every test runs with confirmation switched on.
        prefs().edit().putBoolean("confirm_required", true).apply();
    }

    /**
     * Sets the MANAGE_EXTERNAL_STORAGE app-op for this app's uid and package. MODE_ALLOWED grants
     * all-files access and MODE_IGNORED withholds it, as the second test toggles.
     */
    private static void storageAccess(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /** Clicks the preference, picks the file in the file dialog and returns the toast. */
    private static String choose(SettingsFragment f, String key, String tag, File xml) throws IOException {
        // The copy keeps the fixture's file name, so its row can be found by name;
        // REPLACE_EXISTING keeps a leftover copy from failing the copy.
        File copy = new File(Environment.getExternalStorageDirectory(), xml.getName());
        Files.copy(xml.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        f.findPreference(key).performClick();
        // Idling runs the work the click posted, so the dialog exists before it is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) f.requireActivity().getFragmentManager().findFragmentByTag(tag);
        ListView files = dialog.getDialog().findViewById(R.id.listView_files);
        int row = 0;
        // Stops at the first row whose FileInfo name equals the copy's name; that row is passed as
        // both position and id.
        while (!((FileInfo) files.getItemAtPosition(row)).name.equals(copy.getName()))
            row++;
        files.performItemClick(null, row, row);
        // The selection is handled on the main looper, so the toast is shown only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void identityXmlFromTheFileDialogFillsTheCompany() throws Exception {
        SettingsFragment f = SettingsTest.openFragment();
        // The expected text comes from resources, so it follows the en qualifier set on the class.
        assertEquals(str(R.string.Identification_data_loaded), choose(f, "identity_xml", "SELECT_IDENTITY_XML", IDENTITY));

        assertEquals("Test Company s.r.o.", prefs().getString("company", null));
        assertEquals("1234567890", prefs().getString("dic", null));
        assertEquals("88812345678900001", prefs().getString("cash_register_code", null));
        // The summary is a Spanned. The checks below test its text, which has tab-separated labels
        // and values with newlines between lines, and its colour spans.
        Spanned summary = (Spanned) f.findPreference("identity_xml").getSummary();
        for (String part : new String[]{"Tax ID\t1234567890", "\t12345678\n", "\tSK1234567890\n", "88812345678900001",
                "Test Company s.r.o.", "Hlavna 1", "81101 Bratislava", "Test shop", "Obchodna 5"})
            assertTrue(part, summary.toString().contains(part));
        // Every ForegroundColorSpan across the whole summary must be SettingsFragment.BLUE.
        for (ForegroundColorSpan span : summary.getSpans(0, summary.length(), ForegroundColorSpan.class))
            assertEquals(SettingsFragment.BLUE, span.getForegroundColor());
    }

    @Test
    public void storageAskedForAuthXmlShowsCertificateOnlyWithItsPasswordOtherXmlRefused() throws Exception {
        SettingsFragment f = SettingsTest.openFragment();
        // With access withheld, the click must start the all-files-access settings screen for
        // result instead of the file dialog.
        storageAccess(AppOpsManager.MODE_IGNORED);
        f.findPreference("auth_xml").performClick();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(f.requireActivity()).getNextStartedActivityForResult().intent.getAction());
        shadowOf(Looper.getMainLooper()).idle();
        // No SELECT_AUTH_XML fragment after idling shows that no dialog opened behind the
        // permission screen; access is then granted again for the rest of the test.
        assertNull(f.requireActivity().getFragmentManager().findFragmentByTag("SELECT_AUTH_XML"));
        storageAccess(AppOpsManager.MODE_ALLOWED);

        EditTextPreference password = f.findPreference("auth_password");
        // The password is set before the file is chosen. With it, the summary lists the
        // certificate's tax id, cash register and validity.
        password.setText("test1234");
        assertEquals(str(R.string.Authorization_data_loaded), choose(f, "auth_xml", "SELECT_AUTH_XML", AUTH));
        String summary = f.findPreference("auth_xml").getSummary().toString();
        for (String part : new String[]{"Tax ID\t1234567890", "Cash register\t88812345678900001", "Valid until\t"})
            assertTrue(summary, summary.contains(part));

        password.setText("wrong");
        // Changing the password re-renders the summary once the looper idles; with a wrong one,
        // only the could-not-display message remains.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(str(R.string.Could_not_display_certificate_details), f.findPreference("auth_xml").getSummary().toString());

        // The XML loaded so far is kept, to show below that a refused file does not replace it.
        String loaded = prefs().getString("auth_xml", "");
        File other = new File(Environment.getExternalStorageDirectory(), "receipt.xml");
        Files.write(other.toPath(), "<Receipt><Total>1.00</Total></Receipt>".getBytes());
        // A well-formed XML that is not authorization data must be answered with Invalid_file, and
        // must leave auth_xml as it was.
        assertEquals(str(R.string.Invalid_file), choose(f, "auth_xml", "SELECT_AUTH_XML", other));
        assertEquals(loaded, prefs().getString("auth_xml", ""));
    }

    @Test
    public void xmlOpenedWithTheAppAndFromThePickerLoads() throws Exception {
        // A view intent with a content URI is how the app receives an opened file; the load is
        // awaited on both the stored XML and the toast.
        Uri identity = serve("identity.xml", IDENTITY);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(Intent.ACTION_VIEW, identity)).setup().get();
        waitFor(() -> !prefs().getString("identity_xml", "").isEmpty()
                && str(R.string.Identification_data_loaded).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Test Company s.r.o.", prefs().getString("company", null));

        // The picker is started for result with ACTION_GET_CONTENT. receiveResult hands back an
        // intent whose data is the served auth URI, as a document picker would.
        settings.openFilePickerForXml();
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(serve("auth.xml", AUTH)));
        waitFor(() -> !prefs().getString("auth_xml", "").isEmpty()
                && str(R.string.Authorization_data_loaded).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The file as a document provider would hand it out. */
    private static Uri serve(String name, File file) {
        // The shadow resolver only needs a supplier registered for this URI; the name keeps the
        // two served files apart.
        Uri uri = Uri.parse("content://sk.meldelor.test.documents/document/" + name);
        // The supplier opens a fresh stream on each call, so the URI can be read more than once.
        // The checked exception is rethrown unchecked because the supplier cannot declare it.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        return uri;
    }
}
