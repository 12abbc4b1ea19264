/*
 * Drives MainActivity's keypad in the English locale and reads the amount from tvTitle. Each digit
 * shifts into the cents, Del drops the last digit, and a long press on Del resets to zero. Input
 * stops growing at the limit.
 */
package sk.meldelor.qrpay;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class KeypadTest {

    @Test
    public void digitsBuildCentsDelDropsAndLongPressClears() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView amount = activity.findViewById(R.id.tvTitle);
        assertEquals("0,00 €", amount.getText().toString());

        // Typing 1, 2, 3, 4 builds 1234 cents, shown as 12,34 €.
        for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4})
            activity.findViewById(id).performClick();
        assertEquals("12,34 €", amount.getText().toString());

        activity.findViewById(R.id.btnDel).performClick();
        // Del removes the last digit, so 1234 cents becomes 123 cents, shown as 1,23 €.
        assertEquals("1,23 €", amount.getText().toString());

        for (int id : new int[]{R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7})
            activity.findViewById(id).performClick();
        // 999 999 cents is the most: the seventh digit is refused
        assertEquals("1,234,56 €", amount.getText().toString());

        activity.findViewById(R.id.btnDel).performLongClick();
        assertEquals("0,00 €", amount.getText().toString());
    }
}
