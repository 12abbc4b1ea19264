/*
 * Builds the JSON request body for simulating an incoming payment; amount and currency go into a
 * nested object and are passed through as the given strings.
 */
package sk.meldelor.qrpay_lib.kverkom;

import org.json.JSONException;
import org.json.JSONObject;

public class KverkomUtils {

    /**
     * JSON body of a simulated incoming bank payment, e.g.
     * {"transactionId":"…","creditorIban":"SK…","transactionAmount":{"amount":"12.30","currency":"EUR"}}.
     */
    public static String createPayloadForPaymentSimulation(String creditorIban, String amount, String currency,
                                                           String transactionId) throws JSONException {
        JSONObject transactionAmount = new JSONObject();
        transactionAmount.put("amount", amount);
        transactionAmount.put("currency", currency);
        JSONObject payload = new JSONObject();
        payload.put("transactionId", transactionId);
        // All whitespace is removed and letters are upper-cased, so "sk31 1200" becomes
        // "SK311200".
        payload.put("creditorIban", creditorIban.replaceAll("\\s+", "").toUpperCase());
        payload.put("transactionAmount", transactionAmount);
        return payload.toString();
    }
}
