/*
 * Static helpers used in a set order. resetDatabase runs in @Before; keypadWithAmount writes the
 * iban and company and types 1234 on a new MainActivity; confirm presses the confirm key and takes
 * the intent it started. subtitle, waitFor and waitForStored then check the outcome. waitFor idles
 * the main looper between polls, so results posted back from background threads are applied, and
 * storedTransactions runs the DAO on its own thread.
 */
package sk.meldelor.qrpay_lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sk.meldelor.qrpay.MainActivity;
import sk.meldelor.qrpay_lib.database.TransactionDatabase;
import sk.meldelor.qrpay_lib.database.TransactionEntity;

/**
 * What the QR screen tests share: the keypad that starts the screen, waiting for background work
 * (the settings tests wait with it too) and reading the stored transactions.
 */
public class QrTestSupport {
    /**
     * Given with spaces, as a user types it; links built from it carry it without the spaces.
     */
    static final String IBAN = "SK31 1200 0000 1987 4263 7541";

    /**
     * A fresh database for each test: the instance is static and would outlive the test's app,
     * and the file can outlive it too.
     */
    static void resetDatabase() throws Exception {
        Field instance = TransactionDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes getInstance open a new database after the file is
        // deleted.
        instance.set(null, null);
        RuntimeEnvironment.getApplication().deleteDatabase("transactions.db");
    }

    static MainActivity keypadWithAmount(String iban, String company) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("iban", iban).putString("company", company).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Digits 1, 2, 3, 4 show 12,34 € on the keypad, which is 1234 cents.
        for (int id : new int[]{sk.meldelor.qrpay.R.id.btn1, sk.meldelor.qrpay.R.id.btn2,
                sk.meldelor.qrpay.R.id.btn3, sk.meldelor.qrpay.R.id.btn4})
            main.findViewById(id).performClick();
        return main;
    }

    /**
     * The intent that confirm on the keypad starts.
     */
    static Intent confirm(MainActivity main) {
        main.findViewById(sk.meldelor.qrpay.R.id.btnConfirm).performClick();
        // Takes the next intent started for result, so each call consumes one.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    static String subtitle(QrDisplayActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvSubtitle)).getText().toString();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of idle plus a 50 ms sleep, about 10 s; the sleep lets background
        // threads progress.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A last idle and check after the loop; a failure reports "still waiting".
        assertTrue("still waiting", condition.getAsBoolean());
    }

    static void waitForStored(int count) throws Exception {
        waitFor(() -> {
            try {
                return storedTransactions().size() == count;
            } catch (Exception e) {
                // An exception while reading counts as not yet stored, so polling goes on.
                return false;
            }
        });
    }

    /**
     * Room refuses queries on the main thread, which is the test's thread.
     */
    static List<TransactionEntity> storedTransactions() throws Exception {
        // A new single-thread executor per call; get blocks until the query returns, or rethrows
        // its failure.
        return Executors.newSingleThreadExecutor().submit(() -> TransactionDatabase
                .getInstance(RuntimeEnvironment.getApplication()).transactionDao().getAllTransactions()).get();
    }

    static Object field(Object target, String name) throws Exception {
        // Only fields declared on the target's own class are found, not inherited ones.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
