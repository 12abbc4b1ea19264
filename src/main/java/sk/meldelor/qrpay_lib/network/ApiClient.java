/*
 * Sends one POST whose URL, body and optional Idempotency-Key are fixed in the constructor, on a
 * new thread for each call. The thread builds a mutual-TLS socket factory from the key store
 * through TLSUtils and writes the body as UTF-8. It then reads the answer from the input or error
 * stream and joins the headers into text. Every status code goes to onSuccess; only an exception,
 * such as a timeout or a wrong key store password, goes to onFailure. Both callbacks run on the
 * worker thread.
 */
package sk.meldelor.qrpay_lib.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * One JSON POST over HTTPS with the client key store (mutual TLS). The answer, whatever its HTTP
 * code, reaches the callback on a background thread.
 */
public class ApiClient {

    public interface ApiCallback {
        void onSuccess(int code, String response, String headers);
        void onFailure(Exception e);
    }

    private final String url;
    private final String idempotencyKey;
    private final String body;
    private final KeyStore keyStore;
    private final char[] password;

    public ApiClient(Context context, String url, String idempotencyKey, String body, KeyStore keyStore, char[] password) {
        this.url = url;
        this.idempotencyKey = idempotencyKey;
        // A null body is sent as an empty one, so the write below never sees null.
        this.body = body != null ? body : "";
        this.keyStore = keyStore;
        this.password = password;
    }

    public void generateNewTransactionIdAsync(ApiCallback callback) {
        new Thread(() -> {
            HttpsURLConnection connection = null;
            try {
                TLSUtils.SslPair pair = TLSUtils.createSslPair(keyStore, password, null);
                connection = (HttpsURLConnection) new URL(url).openConnection();
                connection.setSSLSocketFactory(pair.socketFactory);
                // Timeouts are in milliseconds: 15 s to connect and 30 s per read; when one
                // expires, the exception reaches onFailure.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setRequestProperty("Accept", "application/json");
                if (idempotencyKey != null)
                    connection.setRequestProperty("Idempotency-Key", idempotencyKey);

                byte[] data = body.getBytes(StandardCharsets.UTF_8);
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(data);
                }

                int code = connection.getResponseCode();
                // For codes of 400 and above, the body is only on the error stream, and
                // getInputStream would throw. The error stream may be null, and the response is
                // then empty.
                InputStream is = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                String response = is != null ? readStream(is) : "";

                StringBuilder headers = new StringBuilder();
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    // The status line comes back under a null key and is left out; every other
                    // header becomes "Name: v1, v2" on its own line.
                    if (header.getKey() != null)
                        headers.append(header.getKey()).append(": ").append(String.join(", ", header.getValue())).append("\n");
                }
                callback.onSuccess(code, response, headers.toString().trim());
            } catch (Exception e) {
                callback.onFailure(e);
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }).start();
    }

    /** The whole stream as UTF-8 text; closes it. */
    public static String readStream(InputStream is) throws Exception {
        try (InputStream in = is) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
