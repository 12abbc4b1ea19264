package sk.meldelor.qrpay;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TabStopSpan;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sk.meldelor.qrpay.filedialog.DialogFragmentSelectFile;
import sk.meldelor.qrpay_lib.License;
import sk.meldelor.qrpay_lib.Utils;
import sk.meldelor.qrpay_lib.ekasa.AuthData;
import sk.meldelor.qrpay_lib.ekasa.IdentityData;

public class SettingsFragment extends PreferenceFragmentCompat {

    public final static String KEY_AUTH_XML = "auth_xml";
    public final static String KEY_AUTH_PASSWORD = "auth_password";
    public final static String KEY_IDENTITY_XML = "identity_xml";
    public final static String KEY_VERSION = "version";
    public final static String KEY_IBAN = "iban";
    public final static String KEY_REFERENCE_ID = "reference_id";
    public final static String KEY_CONFIRMATION_REQUIRED = "confirm_required";
    public final static String KEY_COMPANY = "company";
    public final static String KEY_DIC = "dic";
    public final static String KEY_CASH_REGISTER_CODE = "cash_register_code";
    public final static String KEY_INNER_PRINTER = "inner_printer";
    public final static String KEY_TEST_PRINTER = "test_printer";
    public final static String KEY_BT_PRINTER = "bt_printer";
    public final static String KEY_FREE_TEXT = "free_text";
    public final static String KEY_LICENSE_DATA = "license_data";
    public final static String KEY_LICENSE_CODE = "license_code";
    public final static String KEY_EMAIL = "email";
    static final int RED = -769226;
    static final int BLUE = -16537100;
    static final int PURPLE = -6543440;
    private static final int REQ_BT_CONNECT = 2001;


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);

        Preference preference = findPreference(KEY_IDENTITY_XML);

        preference.setOnPreferenceClickListener(preference1 -> {
            if( isStoragePermissionsGranted((Activity) getContext(), 13)) {
                DialogFragmentSelectFile dialog = DialogFragmentSelectFile.newInstance(Environment.getExternalStorageDirectory() + "/", "*.xml", false);
                dialog.setListener(fileName -> processPath(fileName));
                dialog.show(((Activity) getContext()).getFragmentManager() , "SELECT_IDENTITY_XML");
            }
            return true;
        });

        preference = findPreference(KEY_AUTH_XML);
        preference.setOnPreferenceClickListener(preference1 -> {
            if( isStoragePermissionsGranted((Activity) getContext(), 13)) {
                DialogFragmentSelectFile dialog = DialogFragmentSelectFile.newInstance(Environment.getExternalStorageDirectory() + "/", "*.xml", false);
                dialog.setListener(fileName -> processPath(fileName));
                dialog.show(((Activity) getContext()).getFragmentManager() , "SELECT_AUTH_XML");
            }
            return true;
        });

        final CheckBoxPreference requiredConfirmation = (CheckBoxPreference) findPreference(KEY_CONFIRMATION_REQUIRED);
        requiredConfirmation.setOnPreferenceChangeListener((preference1, newValue) -> {
            EditTextPreference refId = findPreference(KEY_REFERENCE_ID);
            refId.setEnabled(!(boolean)newValue);
            return true;
        });


        Preference pref = findPreference(KEY_BT_PRINTER);
        if (pref instanceof ListBtDevicesPreference) {
            ListBtDevicesPreference lp = (ListBtDevicesPreference) pref;
            if( Utilities.isEkasaInstalled(requireContext()) )
                lp.setEnabled(false);
            lp.setOnPreferenceClickListener(preference1 -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.BLUETOOTH_CONNECT)
                                != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{ android.Manifest.permission.BLUETOOTH_CONNECT }, REQ_BT_CONNECT);
                } else {
                    lp.showDeviceDialog();
                }
                return true;
            });
        }

        // Test printer
        pref = findPreference(KEY_TEST_PRINTER);
        pref.setOnPreferenceClickListener(preference1 -> {
            List<Object> objects = new ArrayList<>();
            objects.add("--------------------------------\n");
            objects.add("{c}" + getString(R.string.app_name));
            objects.add("--------------------------------\n");
            objects.add("QR: https://www.northwind-trading.example");
            objects.add("\n");
            objects.add("        Copyright © 2026\n");
            objects.add("\n");
            objects.add("{c}NORTHWIND\n");
            objects.add("{c}trading\n");
            objects.add("--------------------------------\n");
            objects.add("\n \n");
            Printing.getInstance().printObjects(getContext(), objects);
            return true;
        });

        if( Utilities.isEkasaInstalled(requireContext()) )
            pref.setSummary( getString(R.string.Print_via_ekasa) );



        // show the password masked with bullets
        EditTextPreference etPref = findPreference(KEY_AUTH_PASSWORD);
        etPref.setSummaryProvider(preference1 -> {
            updateIdentityInfo();
            updateAuthInfo();
            String password = ((EditTextPreference) preference1).getText();
            return maskPassword(password);
        });

        // pretty IBAN
        etPref = findPreference(KEY_IBAN);
        etPref.setSummaryProvider(preference1 -> {
            String iban = ((EditTextPreference) preference1).getText();
            return prettyIban(iban);
        });

        etPref = findPreference(KEY_COMPANY);
        if( etPref != null)
            etPref.setSummaryProvider(preference1 -> ((EditTextPreference) preference1).getText());

        etPref = findPreference(KEY_DIC);
        if( etPref != null)
            etPref.setSummaryProvider(preference1 -> ((EditTextPreference) preference1).getText());

        etPref = findPreference(KEY_CASH_REGISTER_CODE);
        if( etPref != null)
            etPref.setSummaryProvider(preference1 -> ((EditTextPreference) preference1).getText());

        etPref = findPreference(KEY_FREE_TEXT);
        if( etPref != null)
            etPref.setSummaryProvider(preference1 -> ((EditTextPreference) preference1).getText());

        ListPreference lPref = findPreference(KEY_VERSION);
        if( lPref != null)
            lPref.setSummaryProvider(preference1 -> ((ListPreference) preference1).getEntry());

        etPref = findPreference(KEY_REFERENCE_ID);
        if( etPref != null) {
            etPref.setSummaryProvider(preference1 -> ((EditTextPreference) preference1).getText());
            etPref.setEnabled( ! requiredConfirmation.isChecked());
        }

        final CheckBoxPreference confirmRequired = findPreference(KEY_CONFIRMATION_REQUIRED);
        if( confirmRequired != null)
            confirmRequired.setOnPreferenceClickListener(preference1 -> { updateUserInfo(); return true; });

        CheckBoxPreference chbPref = findPreference(KEY_INNER_PRINTER);
        chbPref.setSummary(Model.name);
        chbPref.setEnabled(Model.hardware > 0 && !Utilities.isEkasaInstalled(requireContext()) );

        etPref = findPreference(KEY_LICENSE_CODE);
        etPref.setSummaryProvider(preference1 -> ((EditTextPreference) preference1).getText());

        etPref = findPreference(KEY_EMAIL);
        etPref.setSummaryProvider(preference1 -> ((EditTextPreference) preference1).getText());

        final Preference licensePref = findPreference(KEY_LICENSE_DATA);
        licensePref.setOnPreferenceClickListener(preference1 -> {
            licensePref.setEnabled(false);
            // the activity is taken now: the fragment may be detached before the answer comes
            final Activity activity = requireActivity();
            new Thread(() -> {
                try {

                    String response = License.downloadLicense(activity);
                    PreferenceManager.getDefaultSharedPreferences(activity)
                            .edit()
                            .putString(KEY_LICENSE_DATA, response)
                            .apply();
                    JSONObject json = new JSONObject(response);
                    String message = json.getString("message");
                    Utilities.showToastOnUiThread(activity, message);
                } catch (Exception e) {
                    Utilities.showToastOnUiThread(activity, "Error: " + e.getMessage());
                } finally {
                    activity.runOnUiThread(() -> {
                        licensePref.setEnabled(true);
                        if (isAdded())
                            updateLicenseInfo();
                    });
                }
            }).start();

            return true;
        });

        updateIdentityInfo();
        updateAuthInfo();
        updateUserInfo();
        updateLicenseInfo();

    }

    @Override
    public void onRequestPermissionsResult(int rc, String[] perms, int[] res) {
        super.onRequestPermissionsResult(rc, perms, res);
        if (rc == REQ_BT_CONNECT) {
            if (res.length > 0 && res[0] == PackageManager.PERMISSION_GRANTED) {
                Preference p = findPreference(KEY_BT_PRINTER);
                if (p instanceof ListBtDevicesPreference) {
                    ((ListBtDevicesPreference) p).showDeviceDialog();
                }
            } else {
                Toast.makeText(requireContext(), R.string.Missing_BT_permission, Toast.LENGTH_LONG).show();
            }
        }
    }


        @Override
    public void onResume() {
        super.onResume();
        updateIdentityInfo();
        updateUserInfo();
        updateAuthInfo();
    }

    private void updateIdentityInfo() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(requireContext());

        final String auth_xml_file_path = sp.getString(KEY_AUTH_XML, "");
        final String auth_password = sp.getString(KEY_AUTH_PASSWORD, "");
        final String identity_xml_file_path = sp.getString(KEY_IDENTITY_XML, "");

        final CharSequence preferenceData = createIdentitySummary(auth_xml_file_path, identity_xml_file_path, auth_password);

        new Handler(Looper.getMainLooper()).post(() -> {
            Preference p = findPreference(KEY_IDENTITY_XML);
            p.setSummary(preferenceData);
        });

        String company = sp.getString(KEY_COMPANY, "");
        EditTextPreference ep = findPreference(KEY_COMPANY);
        ep.setText(company);

        String dic = sp.getString(KEY_DIC, "");
        ep = findPreference(KEY_DIC);
        ep.setText(dic);

        String crc = sp.getString(KEY_CASH_REGISTER_CODE, "");
        ep = findPreference(KEY_CASH_REGISTER_CODE);
        ep.setText(crc);
    }


    private void updateAuthInfo() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(requireContext());

        final String auth_xml_file_path = sp.getString(KEY_AUTH_XML, "");
        final String auth_password = sp.getString(KEY_AUTH_PASSWORD, "");
        final String identity_xml_file_path = sp.getString(KEY_IDENTITY_XML, "");

        final CharSequence preferenceData = createAuthSummary(auth_xml_file_path, identity_xml_file_path, auth_password);

        new Handler(Looper.getMainLooper()).post(() -> {
            Preference p = findPreference(KEY_AUTH_XML);
            p.setSummary(preferenceData);
        });
    }

    private void updateUserInfo() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(requireContext());

        boolean useIdentity = sp.getBoolean(KEY_CONFIRMATION_REQUIRED, false);

        Preference p = findPreference(KEY_IDENTITY_XML);
        p.setVisible(useIdentity);
        p = findPreference(KEY_AUTH_XML);
        p.setVisible(useIdentity);
        p = findPreference(KEY_AUTH_PASSWORD);
        p.setVisible(useIdentity);
        p = findPreference(KEY_COMPANY);
        p.setVisible(!useIdentity);
        p = findPreference(KEY_DIC);
        p.setVisible(!useIdentity);
        p = findPreference(KEY_CASH_REGISTER_CODE);
        p.setVisible(!useIdentity);
    }

    private void updateLicenseInfo() {
        final CharSequence data = createLicenseSummary();

        new Handler(Looper.getMainLooper()).post(() -> {
            Preference p = findPreference(KEY_LICENSE_DATA);
            p.setSummary(data);
        });
    }


    private String maskPassword(String string) {
        char[] array = new char[string.length()];
        String s = new String(array);
        return s.replace("\u0000", "\u2022"); // bullet character
    }

    private String prettyIban(String iban) {
        // Remove all spaces and make uppercase
        iban = iban.replaceAll("\\s+", "").toUpperCase();

        // Insert a space every 4 characters
        StringBuilder prettyIban = new StringBuilder();
        for (int i = 0; i < iban.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                prettyIban.append(' ');
            }
            prettyIban.append(iban.charAt(i));
        }

        return prettyIban.toString();
    }

    public static void setDefaultValues(Context context) {

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        if (!sp.contains(KEY_AUTH_XML)) editor.putString(KEY_AUTH_XML, "");
        if (!sp.contains(KEY_AUTH_PASSWORD)) editor.putString(KEY_AUTH_PASSWORD, "");
        if (!sp.contains(KEY_IDENTITY_XML)) editor.putString(KEY_IDENTITY_XML, "");
        if (!sp.contains(KEY_VERSION)) editor.putString(KEY_VERSION, "2.0");
        if (!sp.contains(KEY_IBAN)) editor.putString(KEY_IBAN, "");
        if (!sp.contains(KEY_COMPANY)) editor.putString(KEY_COMPANY, "");
        if (!sp.contains(KEY_CONFIRMATION_REQUIRED)) editor.putBoolean(KEY_CONFIRMATION_REQUIRED, false);
        if (!sp.contains(KEY_REFERENCE_ID)) editor.putString(KEY_REFERENCE_ID, "");
        if (!sp.contains(KEY_FREE_TEXT)) editor.putString(KEY_FREE_TEXT, "Platba za tovar");
        if (!sp.contains(KEY_INNER_PRINTER)) editor.putBoolean(KEY_INNER_PRINTER, Model.hardware > 0);
        if (!sp.contains(KEY_BT_PRINTER)) editor.putString(KEY_BT_PRINTER, "");
        editor.apply();
    }

    private CharSequence createAuthSummary(String auth_xml_file_path, String identity_xml_file_path, String auth_password) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString ss;
        try {
            if (auth_xml_file_path.isEmpty()) {
                ss = createFormattedText(getContext(), getString(R.string.Select_XML_file_with_authentication_data_), RED);
                ssb.append(ss);
            } else {
                AuthData xml = new AuthData(auth_xml_file_path, auth_password);
                String iDic = xml.getDic();
                String ccc = xml.getCashRegisterCode();
                xml.getSerial();
                long validUntil = xml.getDateUntil().getTime();
                String identity_dic = null;
                String identity_ccc = null;
                try {
                    IdentityData i_data = new IdentityData(identity_xml_file_path);
                    identity_dic = i_data.getDic();
                    identity_ccc = i_data.getCashRegisterCode();
                } catch (Exception ide) {
                    // nothing to do
                }
                ss = createFormattedText(getContext(), getString(R.string.TaxID) + "\t" + iDic, (identity_dic != null && !identity_dic.equals(iDic)) ? RED : BLUE);
                ssb.append(ss);
                ss = createFormattedText(getContext(), "\n" + getString(R.string.Cashdesk) + "\t" + ccc, (identity_ccc != null && !identity_ccc.equals(ccc)) ? RED : BLUE);
                ssb.append(ss);
                // red when expired, purple when expiring within 30 days
                ss = createFormattedText(getContext(), "\n" + getString(R.string.Validity) + "\t" + Utils.getDateAsString(validUntil),
                        (validUntil < System.currentTimeMillis()) ? RED : ((validUntil - 1000L * 60 * 60 * 24 * 30) < System.currentTimeMillis()) ? PURPLE : BLUE);
                ssb.append(ss);
            }
        } catch (IOException ex) {
            ss = createFormattedText(getContext(), getString(R.string.Could_not_display_certificate_details), RED);
            ssb.append(ss);
        } catch (KeyStoreException ex) {
            ss = createFormattedText(getContext(), getString(R.string.Key_store_exception), RED);
            ssb.append(ss);
        } catch (CertificateException ex) {
            ss = createFormattedText(getContext(), getString(R.string.Certificate_exception), RED);
            ssb.append(ss);
        } catch (NoSuchAlgorithmException ex) {
            ss = createFormattedText(getContext(), getString(R.string.No_such_algorithm_exception), RED);
            ssb.append(ss);
        } catch (Exception ex) {
            ss = createFormattedText(getContext(), getString(R.string.Error_occured_) + ex.getMessage(), RED);
            ssb.append(ss);
        }
        return ssb;
    }

    private CharSequence createIdentitySummary(String auth_xml_file_path, String identity_xml_file_path, String auth_password) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString ss;
        try {
            if (identity_xml_file_path.isEmpty()) {
                ss = createFormattedText(getContext(), getString(R.string.Select_XML_file_with_identification_data_), RED);
                ssb.append(ss);
            } else {
                IdentityData xml = new IdentityData(identity_xml_file_path);
                String iDic = xml.getDic();
                String ico = xml.getIco();
                String iDph = xml.getIcDph();
                String ccc = xml.getCashRegisterCode();
                String headCompanyName = xml.getCorporateBodyFullName();
                String headCompanyCity = xml.getPhysicalAddress().getPostalCode() + " " + xml.getPhysicalAddress().getMunicipality();
                String headCompanyStreet = xml.getPhysicalAddress().getStreetNameWithNumbers();
                String auth_dic = null;
                String auth_ccc = null;
                try {
                    AuthData a_data = new AuthData(auth_xml_file_path, auth_password);
                    auth_dic = a_data.getDic();
                    auth_ccc = a_data.getCashRegisterCode();
                } catch (Exception aex) {
                    // nothing to do
                }


                ss = createFormattedText(getContext(), getString(R.string.TaxID) + "\t" + iDic, (auth_dic != null && !auth_dic.equals(iDic)) ? RED : BLUE);
                ssb.append(ss);
                if( ico != null ) {
                    ss = createFormattedText(getContext(), "\n" + getString(R.string.BussinesID) + "\t" + ico,
                            (ico.matches("[0-9]{8}") ) ? BLUE : RED);
                    ssb.append(ss);
                }
                if( iDph != null ) {
                    ss = createFormattedText(getContext(), "\n" + getString(R.string.IC_DPH) + "\t" + iDph,
                            (iDph.matches("SK[0-9]{8,10}") ) ? BLUE : RED);
                    ssb.append(ss);
                }
                ss = createFormattedText(getContext(), "\n" + getString(R.string.Cashdesk) + "\t" + ccc, (auth_ccc != null && !auth_ccc.equals(ccc)) ? RED : BLUE);
                ssb.append(ss);
                ss = createFormattedText(getContext(), "\n" + getString(R.string.Company) + "\t" + headCompanyName, BLUE);
                ssb.append(ss);
                ss = createFormattedText(getContext(), "\n           " + "\t" + headCompanyStreet, BLUE);
                ssb.append(ss);
                ss = createFormattedText(getContext(), "\n           " + "\t" + headCompanyCity, BLUE);
                ssb.append(ss);

                if (!xml.isOneAddress()) {
                    String shoppingContainerName = xml.getOrganizationUnitName();
                    String shoppingContainerCity = xml.getOrganizationAddress().getPostalCode() + " " + xml.getOrganizationAddress().getMunicipality();
                    String shoppingContainerStreet = xml.getOrganizationAddress().getStreetNameWithNumbers();
                    if (shoppingContainerName != null) {
                        ss = createFormattedText(getContext(), "\n" + getString(R.string.Shop) + "\t" + shoppingContainerName, BLUE);
                        ssb.append(ss);
                        ss = createFormattedText(getContext(), "\n           " + "\t" + shoppingContainerStreet, BLUE);
                        ssb.append(ss);
                    } else {
                        ss = createFormattedText(getContext(), "\n" + getString(R.string.Shop) + "\t" + shoppingContainerStreet, BLUE);
                        ssb.append(ss);
                    }
                    ss = createFormattedText(getContext(), "\n           " + "\t" + shoppingContainerCity, BLUE);
                    ssb.append(ss);
                }
                //------------------------- set isTaxable
                SharedPreferences.Editor editor = android.preference.PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                editor.putBoolean("isTaxable", iDph != null).apply();
            }
        } catch (Exception ex) {
            ss = createFormattedText(getContext(), getString(R.string.Error_occured_) + ex.getMessage(), RED);
            ssb.append(ss);
        }
        return ssb;
    }

    private CharSequence createLicenseSummary() {

        String levels[] = new String[] {
                getContext().getString(R.string.None),
                getContext().getString(R.string.Basic),
                getContext().getString(R.string.Extended)
        };
        int level = License.getLicenseLevel(getContext());
        String summary = getContext().getString(R.string.Active_license) + ": " + levels[level] + ".\n";

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getContext().getString(R.string.Click_to_refresh_)).append("\n");
        SpannableString lic = createFormattedText( getContext(), summary, (level == 0 )? RED : BLUE);
        ssb.append( lic);

        return ssb;
    }


    public static SpannableString createFormattedText(Context context, String text, int color) {
        int tabSize = (int) (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * 100);
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), 0);
        TabStopSpan tabStopSpan = new TabStopSpan.Standard(tabSize);
        ss.setSpan(tabStopSpan, 0, ss.length(), 0);
        return ss;
    }

    private boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request permission
            ActivityCompat.requestPermissions(
                    this.getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    2
            );
            return false;
        }
        return true;
    }

    private final static int REQUEST_CODE = 1234;

    private void requestFilePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    public static boolean isStoragePermissionsGranted(final Activity act, int code) {
        if (Build.VERSION.SDK_INT >= 33) {
            // For Android 13 and higher, ask for all-files access
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + act.getPackageName()));
                act.startActivityForResult(intent, code);
                return false;
            }
            return true;
        }

        // Below Android 13: request WRITE_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(act, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    act,
                    new String[]{
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    code
            );
            return false;
        } else {
            return true;
        }
    }

    private void processPath(String fileName) {
        try {
            FileInputStream stream = new FileInputStream(fileName);
            String xml = SettingsActivity.readStream(stream);
            ((SettingsActivity) getActivity()).processXml(xml);
            updateIdentityInfo();
            updateAuthInfo();
        } catch (Exception e) { // reading or parsing error
            Utilities.showToastOnUiThread(getActivity(), getString(R.string.Error) + ": " + e.getMessage());
        }
    }


}
