/*
 * Turns a client key store into an SSLSocketFactory for mutual TLS. Key managers present the
 * client certificate and trust managers check the server's. Both go into a fresh TLS context,
 * whose factory is wrapped in SslPair.
 */
package sk.meldelor.qrpay_lib.network;

import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class TLSUtils {

    public static class SslPair {
        public final SSLSocketFactory socketFactory;

        SslPair(SSLSocketFactory socketFactory) {
            this.socketFactory = socketFactory;
        }
    }

    /**
     * The client key store authenticates this side (mutual TLS). A null trust store means the
     * platform's default trust (on a JVM: javax.net.ssl.trustStore when set).
     */
    public static SslPair createSslPair(KeyStore keyStore, char[] password, KeyStore trustStore) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The password must unlock the private keys in the store, otherwise init throws and the
        // caller's request fails.
        kmf.init(keyStore, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        SSLContext context = SSLContext.getInstance("TLS");
        // A null SecureRandom selects the default randomness source.
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return new SslPair(context.getSocketFactory());
    }
}
