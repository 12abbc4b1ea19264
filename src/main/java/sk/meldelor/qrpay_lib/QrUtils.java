/*
 * Builds receipt text by passing each transaction field through appendLine, which wraps it to the
 * given width and ends every line with a newline. generatePrintReceipt extends the text of
 * generatePrintQR, so both share the same first lines.
 */
package sk.meldelor.qrpay_lib;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sk.meldelor.qrpay_lib.database.TransactionEntity;

/**
 * Receipt texts of a transaction, wrapped to the printer's line length.
 */
public class QrUtils {

    /**
     * What is printed with the payment QR code: amount, creditor, IBAN, message and date.
     */
    public static String generatePrintQR(int lineLength, TransactionEntity transaction) {
        StringBuilder sb = new StringBuilder();
        // e.g. 1050 cents gives "10.50 €" or "10,50 €", depending on the locale.
        appendLine(sb, lineLength, String.format(Locale.getDefault(), "%.2f €", transaction.amountInCents / 100.0));
        appendLine(sb, lineLength, transaction.creditorName);
        appendLine(sb, lineLength, transaction.iban);
        appendLine(sb, lineLength, transaction.message);
        appendLine(sb, lineLength, new SimpleDateFormat("d.M.yyyy HH:mm:ss", Locale.getDefault())
                .format(new Date(transaction.createdAt)));
        return sb.toString();
    }

    /**
     * The record of a transaction: the same as generatePrintQR, then its transaction id and error.
     */
    public static String generatePrintReceipt(int lineLength, TransactionEntity transaction) {
        StringBuilder sb = new StringBuilder(generatePrintQR(lineLength, transaction));
        // The prefix keeps this line from ever being skipped; a null id prints as "ID: null".
        appendLine(sb, lineLength, "ID: " + transaction.transactionId);
        appendLine(sb, lineLength, transaction.errorText);
        return sb.toString();
    }

    /**
     * Cuts text into lines of at most lineLength characters, at spaces where it can. Null or
     * empty text adds nothing.
     */
    private static void appendLine(StringBuilder sb, int lineLength, String text) {
        if (TextUtils.isEmpty(text))
            return;
        // split drops trailing empty strings, so a final newline adds no blank line, while blank
        // lines inside the text stay.
        for (String line : text.split("\n")) {
            while (line.length() > lineLength) {
                // e.g. width 10 and "Pay to the shop": the last space at or before index 10 is at
                // 10, giving "Pay to the", then "shop".
                int cut = line.lastIndexOf(' ', lineLength);
                // With no space, or a space only at index 0, the line is cut hard at lineLength
                // characters.
                if (cut <= 0)
                    cut = lineLength;
                sb.append(line, 0, cut).append('\n');
                line = line.substring(cut).trim();
            }
            sb.append(line).append('\n');
        }
    }
}
