/*
 * Builds a payment URL on the given host and picks the path from the version. It then appends
 * query parameters in a fixed order: IBAN, amount, EUR as currency, an optional payment
 * identifier, the creditor name and an optional message. The free-text values have their accents
 * stripped and are URL-encoded.
 */
package sk.meldelor.qrpay_lib.kverkom;

import android.net.Uri;
import android.text.TextUtils;

import java.text.Normalizer;
import java.util.Locale;

public class PaymentLink {
    public static String create(String dom, String version, String iban, long amount,
                                String id, String creditor, String msg) {
        StringBuilder builder = new StringBuilder("https://");
        builder.append(dom);
        // Only the exact string "1.3" gets the "/?V=1&" form; any other value, null included, gets
        // the other path.
        if ("1.3".equals(version)) {
            builder.append("/?V=1&");
        } else {
            builder.append("/2/m/PME?");
        }
        // Removes whitespace and uppercases, e.g. "sk31 1200" becomes "SK311200".
        String value = iban.replaceAll("\\s+", "").toUpperCase();
        builder.append("IBAN=").append(value);
        // amount is in cents, so 1234 becomes "12.34" and 5 becomes "0.05"; Locale.US keeps the
        // dot as the decimal separator.
        value = String.format(Locale.US, "%.2f", (double)amount / 100);
        builder.append("&AM=").append(value);
        builder.append("&CC=EUR");
        if (!TextUtils.isEmpty(id)) {
            // Only slashes are escaped; every other character of id is appended unchanged.
            value = id.replaceAll("/", "%2F");
            builder.append("&PI=").append(value);
        }
        // NFD splits letters from their accents, and removing marks drops the accents, so "č"
        // becomes "c". Characters such as '&', '#', '=' and '+' are percent-encoded, and spaces
        // become '+'. creditor must not be null.
        value = Uri.encode(Normalizer.normalize(creditor, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", ""), " ")
                .replace(" ","+");
        builder.append("&CN=").append(value);
        if (!TextUtils.isEmpty(msg)) {
            // Gets the same accent stripping and encoding as the creditor name, and the parameter
            // is left out when msg is null or empty.
            value = Uri.encode(Normalizer.normalize(msg, Normalizer.Form.NFD)
                    .replaceAll("\\p{M}", ""), " ")
                    .replace(" ","+");
            builder.append("&MSG=").append(value);
        }
        return builder.toString();
    }
}
