/*
 * Robolectric tests of the settings screen, plus static helpers shared with other tests. open
 * starts SettingsActivity from the keypad's settings button, fragment idles the main looper and
 * fetches the SettingsFragment from its container, and prefs reads the default shared preferences.
 * The first test checks summaries, how confirm_required toggles which preferences are visible, and
 * that saved values reach the extras of the activity the confirm button starts. The licence tests
 * click license_data and use waitFor for the background answer.
 */
package sk.meldelor.qrpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.meldelor.qrpay_lib.QrTestSupport.waitFor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import sk.meldelor.qrpay_lib.License;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class SettingsTest {

    /** The settings screen as the keypad's settings button starts it. */
    static SettingsActivity open(MainActivity main) {
        main.findViewById(R.id.btnSettings).performClick();
        // The intent recorded by the click is replayed, so the screen gets exactly the extras
        // MainActivity put in it.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static SettingsFragment fragment(SettingsActivity settings) {
        // Lets pending main-looper work, such as a posted fragment commit, run before the fragment
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    static SettingsFragment openFragment() {
        return fragment(open(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingsShowAsTypedAndReachTheQrScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsActivity settings = open(main);
        // The toolbar subtitle carries the app version between spaces.
        assertTrue(((Toolbar) settings.findViewById(R.id.toolbar)).getSubtitle().toString().contains(" 1.0.7 "));
        SettingsFragment f = fragment(settings);

        EditTextPreference iban = f.findPreference("iban");
        iban.setText("sk31 1200 0000 1987 4263 7541");
        // The summary shows the IBAN upper-cased, while the extras further down still carry the
        // text as typed.
        assertEquals("SK31 1200 0000 1987 4263 7541", iban.getSummary().toString());
        ((EditTextPreference) f.findPreference("company")).setText("Northwind s.r.o.");
        ((EditTextPreference) f.findPreference("free_text")).setText("Tovar");
        ListPreference version = f.findPreference("version");
        // 2.0 is the preselected value before the change.
        assertEquals("2.0", version.getSummary().toString());
        version.setValue("1.3");
        assertEquals("1.3", version.getSummary().toString());

        CheckBoxPreference confirm = f.findPreference("confirm_required");
        // Starting unchecked, three clicks give true, false, true. Each state checks which
        // preference group is visible and whether reference_id is enabled.
        for (boolean ticked : new boolean[]{true, false, true}) {
            confirm.performClick();
            assertEquals(ticked, confirm.isChecked());
            for (String key : new String[]{"identity_xml", "auth_xml", "auth_password"})
                assertEquals(key, ticked, f.findPreference(key).isVisible());
            for (String key : new String[]{"company", "dic", "cash_register_code"})
                assertEquals(key, !ticked, f.findPreference(key).isVisible());
            assertEquals(!ticked, f.findPreference("reference_id").isEnabled());
        }
        // Finishing returns to the keypad; the preferences are already stored, so the next intent
        // reflects them.
        settings.finish();

        main.findViewById(R.id.btn5).performClick();
        main.findViewById(R.id.btnConfirm).performClick();
        Bundle extras = shadowOf(main).getNextStartedActivity().getExtras();
        // One press of 5 is 5 cents, sent as a long.
        assertEquals(5L, extras.getLong("amount_in_cents"));
        assertEquals("sk31 1200 0000 1987 4263 7541", extras.getString("iban"));
        assertEquals("Northwind s.r.o.", extras.getString("creditor_name"));
        assertEquals("Tovar", extras.getString("message"));
        assertEquals("1.3", extras.getString("version"));
        // confirmation_required ends true after the third click above.
        assertTrue(extras.getBoolean("confirmation_required"));
    }

    /** Needs the stand-ins (stubs/start.sh): the licence stand-in refuses. */
    @Test
    public void licencePreferenceStoresTheRefusalAndShowsNone() throws Exception {
        Preference licence = openFragment().findPreference("license_data");
        licence.performClick();
        // The preference is disabled while the request runs, and waitFor polls until it is enabled
        // again.
        assertFalse(licence.isEnabled());
        waitFor(licence::isEnabled);

        // The stored value is JSON whose message text must also be the latest toast.
        String message = new JSONObject(prefs().getString("license_data", "")).getString("message");
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // Licence level 0 goes with the "None" summary.
        assertEquals(0, License.getLicenseLevel(RuntimeEnvironment.getApplication()));
        assertTrue(licence.getSummary().toString().contains("Active license: None."));
    }

    /** Leaving the screen while the licence server answers: the answer is still stored and shown. */
    @Test
    public void licenceAnswerIsStoredAfterTheScreenIsLeft() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnSettings).performClick();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        fragment(settings.get()).findPreference("license_data").performClick();
        // The screen is torn down before the answer arrives, to show the answer is still stored
        // without it.
        settings.pause().stop().destroy();

        // Polls until the stored JSON has a message key, then until the toast shows that message.
        waitFor(() -> prefs().getString("license_data", "").contains("message"));
        String message = new JSONObject(prefs().getString("license_data", "")).getString("message");
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }
}
