// Stand-in for the kverkom test APIs (api-erp-i / api-banka-i .kverkom.sk: transaction ids, simulated bank payments that it
// publishes to the MQTT broker mqtt-i.kverkom.sk) and for the licence server (license.meldelor.sk), which always refuses.
// Run: java -Djdk.net.hosts.file=stubs/hosts -cp <paho mqttv3 jar> stubs/kverkom/KverkomServer.java [port] [certs dir]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class KverkomServer {
    static final String BROKER = "ssl://mqtt-i.kverkom.sk:8883";
    static final char[] PASSWORD = "changeit".toCharArray();
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx");

    /** transaction id -> {dic, cash register code} of the client certificate that asked for it */
    static final Map<String, String[]> transactions = new ConcurrentHashMap<>();
    /** Idempotency-Key -> answer already given */
    static final Map<String, String> answered = new ConcurrentHashMap<>();
    static SSLContext mqttContext;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getenv().getOrDefault("KVERKOM_PORT", "443"));
        String certs = args.length > 1 ? args[1] : "stubs/certs";
        KeyStore trust = load(certs + "/truststore.p12");
        SSLContext server = context(load(certs + "/server.p12"), trust);
        mqttContext = context(load(certs + "/publisher.p12"), trust);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(server) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters ssl = server.getDefaultSSLParameters();
                ssl.setWantClientAuth(true);
                params.setSSLParameters(ssl);
            }
        });
        https.createContext("/api/v1/generateNewTransactionId", ex -> handle(ex, true, KverkomServer::newTransactionId));
        https.createContext("/api/v1/payments", ex -> handle(ex, true, KverkomServer::payment));
        https.createContext("/api/license", ex -> handle(ex, false, KverkomServer::license));
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        System.out.println("kverkom stand-in listening on port " + port + ", broker " + BROKER);
    }

    interface Handler {
        void handle(HttpExchange ex, X509Certificate client, String body) throws Exception;
    }

    static void handle(HttpExchange ex, boolean clientCertNeeded, Handler handler) {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            X509Certificate client = null;
            try {
                client = (X509Certificate) ((HttpsExchange) ex).getSSLSession().getPeerCertificates()[0];
            } catch (Exception ignored) {
            }
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " from "
                    + (client != null ? client.getSubjectX500Principal().getName() : "(no client certificate)") + " body: " + body);
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "{\"error\":\"POST only\"}");
            } else if (clientCertNeeded && client == null) {
                send(ex, 401, "{\"error\":\"client certificate required\"}");
            } else {
                handler.handle(ex, client, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "{\"error\":\"" + esc(String.valueOf(e.getMessage())) + "\"}");
            } catch (Exception ignored) {
            }
        }
    }

    static void newTransactionId(HttpExchange ex, X509Certificate client, String body) throws Exception {
        String subject = client.getSubjectX500Principal().getName();
        String dic = find(subject, "VATSK-(\\w+)");
        String code = find(subject, "POKLADNICA-(\\w+)");
        if (dic == null || code == null) {
            send(ex, 403, "{\"error\":\"certificate subject names no cash register\"}");
            return;
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        transactions.put(id, new String[]{dic, code});
        String createdAt = ZonedDateTime.now(ZoneId.of("Europe/Bratislava")).format(ISO);
        System.out.println("transaction " + id + " for VATSK-" + dic + "/POKLADNICA-" + code);
        send(ex, 200, "{\"transaction_id\":\"" + id + "\",\"created_at\":\"" + createdAt + "\"}");
    }

    static void payment(HttpExchange ex, X509Certificate client, String body) throws Exception {
        String key = ex.getRequestHeaders().getFirst("Idempotency-Key");
        if (key != null && answered.containsKey(key)) {
            send(ex, 200, answered.get(key));
            return;
        }
        String id = find(body, "\"transactionId\"\\s*:\\s*\"([^\"]*)\"");
        String amount = find(body, "\"amount\"\\s*:\\s*\"([^\"]*)\"");
        String currency = find(body, "\"currency\"\\s*:\\s*\"([^\"]*)\"");
        String[] register = id != null ? transactions.get(id) : null;
        if (register == null) {
            send(ex, 404, "{\"error\":\"unknown transaction id\"}");
            return;
        }
        if (amount == null || currency == null) {
            send(ex, 400, "{\"error\":\"transactionAmount missing\"}");
            return;
        }
        // Each payment on a known transaction id is settled at once with status ACSC. Unlike a
        // real bank, this server never reports a rejected or pending payment.
        String status = "ACSC";
        String endToEndId = id;
        String hash = sha256(status + "|" + endToEndId + "|" + amount + "|" + currency);
        String notice = "{\"transactionStatus\":\"" + status + "\",\"endToEndId\":\"" + esc(endToEndId)
                + "\",\"dataIntegrityHash\":\"" + hash + "\",\"transactionAmount\":{\"amount\":\"" + esc(amount)
                + "\",\"currency\":\"" + esc(currency) + "\"}}";
        String topic = "VATSK-" + register[0] + "/POKLADNICA-" + register[1] + "/" + id;
        publish(topic, notice);
        String answer = "{\"status\":\"" + status + "\",\"endToEndId\":\"" + esc(endToEndId) + "\"}";
        if (key != null)
            answered.put(key, answer);
        send(ex, 200, answer);
    }

    static void license(HttpExchange ex, X509Certificate client, String body) throws Exception {
        send(ex, 200, "{\"message\":\"License not found\"}");
    }

    static synchronized void publish(String topic, String payload) throws Exception {
        MqttClient mqtt = new MqttClient(BROKER, "kverkom-stand-in-" + UUID.randomUUID(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setSocketFactory(mqttContext.getSocketFactory());
        options.setCleanSession(true);
        mqtt.connect(options);
        MqttMessage message = new MqttMessage(payload.getBytes(StandardCharsets.UTF_8));
        message.setQos(1);
        mqtt.publish(topic, message);
        mqtt.disconnect();
        mqtt.close();
        System.out.println("published to " + topic + ": " + payload);
    }

    static void send(HttpExchange ex, int code, String json) throws Exception {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
        System.out.println("  -> " + code + " " + json);
    }

    static KeyStore load(String file) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            ks.load(in, PASSWORD);
        }
        return ks;
    }

    static SSLContext context(KeyStore keys, KeyStore trust) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
