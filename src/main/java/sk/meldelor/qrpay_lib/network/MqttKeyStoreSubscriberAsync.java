/*
 * Runs a one-shot MQTT subscription over TLS with the Paho async client, using a client
 * certificate taken from a KeyStore. connectAndSubscribe builds the socket factory and the client
 * and connects. It subscribes in the connect success callback and starts a main-thread timeout
 * only once the subscribe succeeds. Listener calls go through listenerRef via the safeCall
 * wrappers, which log and swallow listener exceptions. The volatile closed flag is set only by
 * disconnect and is checked by connectAndSubscribe and the connect and subscribe callbacks; it is
 * never reset, so one instance serves one subscription.
 */
package sk.meldelor.qrpay_lib.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Asynchronous MQTT subscriber. Connects, subscribes, receives message, reports it,
 * optionally auto disconnects. Adds internal timeout that cancels the waiting if no message
 * is delivered within a configured amount of seconds.
 */
public class MqttKeyStoreSubscriberAsync {
    private static final String TAG = "MqttKSSubscriberAsync";
    public interface MessageListener {
        void onMessage(String topic, String message, int qos);
        void onError(Exception e);
        void onConnected();
        void onDisconnected();
        void onTimeout(long seconds);
    }

    private final Context context;
    private final String brokerUri;
    private final KeyStore clientKeyStore;
    private final char[] keyPassword;
    private final boolean autoDisconnectOnMessage;
    private final long timeoutSeconds; // 0 = disabled
    /**
     * With a clean session the broker keeps no subscription state between connections, and each
     * call uses a new random client id anyway.
     */
    private final boolean cleanSession = true;

    /**
     * Created for each connectAndSubscribe call; disconnect closes it and sets it to null.
     */
    private MqttAsyncClient client;
    private MessageListener listenerRef; // keep for timeout reporting
    /**
     * Bound to the main looper, so timeout tasks and posted disconnects run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a single instance so removeCallbacks matches the same Runnable that postDelayed
     * queued.
     */
    private final Runnable timeoutTask = this::onTimeout;
    private volatile boolean closed = false; // prevents late callbacks after disconnect

    public MqttKeyStoreSubscriberAsync(Context context,
                                       String brokerUri,
                                       KeyStore clientKeyStore,
                                       char[] keyPassword,
                                       long timeoutSeconds,
                                       boolean autoDisconnectOnMessage) {
        // Keeps only the application context, so a shorter-lived context passed in is not held.
        this.context = context != null ? context.getApplicationContext() : null;
        this.brokerUri = brokerUri;
        this.clientKeyStore = clientKeyStore;
        // A null password becomes an empty array before it is passed to TLSUtils.
        this.keyPassword = keyPassword != null ? keyPassword : new char[0];
        this.timeoutSeconds = timeoutSeconds;
        this.autoDisconnectOnMessage = autoDisconnectOnMessage;
    }

    public void connectAndSubscribe(final String topic, final int qos, final MessageListener listener) {
        if (closed) return; // already disconnected / disposed
        this.listenerRef = listener; // assign BEFORE async work so onTimeout can access
        try {
            // Failures here or while creating the client reach onError through the outer catch and
            // are not thrown to the caller.
            TLSUtils.SslPair pair = TLSUtils.createSslPair(clientKeyStore, keyPassword, null);
            // A random UUID per call keeps client ids from colliding on the broker.
            String clientId = UUID.randomUUID().toString();
            client = new MqttAsyncClient(brokerUri, clientId, null);
            client.setCallback(new MqttCallback() {
                // Automatic reconnect is off, so a lost connection ends the session: the timeout
                // is dropped and the listener gets onDisconnected.
                @Override public void connectionLost(Throwable cause) {
                    Log.w(TAG, "connectionLost", cause);
                    cancelTimeout();
                    safeCallDisconnected();
                }
                @Override public void messageArrived(String receivedTopic, MqttMessage message) {
                    // The timeout is cancelled first so it cannot fire while the message is being
                    // delivered.
                    cancelTimeout();
                    try {
                        String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
                        Log.i(TAG, "Received message qos=" + message.getQos() + " topic=" + receivedTopic);
                        safeCallMessage(receivedTopic, payload, message.getQos());
                        if (autoDisconnectOnMessage) {
                            // Deferred to the main handler, so the callback returns before
                            // disconnect runs; disconnect can wait up to five seconds for
                            // completion.
                            handler.post(() -> {
                                try {
                                    disconnect();
                                } catch (Exception e){
                                    Log.w(TAG, "Auto-disconnect failed", e);
                                }
                            });
                        }
                    } catch (Exception e){
                        safeCallError(e);
                    }
                }
                @Override public void deliveryComplete(IMqttDeliveryToken token) { /* ignore */ }
            });

            MqttConnectOptions options = new MqttConnectOptions();
            // The factory built from the key store carries the client certificate used in the TLS
            // handshake.
            options.setSocketFactory(pair.socketFactory);
            options.setCleanSession(cleanSession);
            options.setAutomaticReconnect(false);
            // Sets a 60-second keep-alive and a 30-second connect limit; a connect that fails or
            // runs out of time ends in onFailure below.
            options.setKeepAliveInterval(60);
            options.setConnectionTimeout(30);

            client.connect(options, null, new IMqttActionListener() {
                @Override public void onSuccess(IMqttToken asyncActionToken) {
                    // disconnect() may run while the connect is pending. Then the client was not
                    // yet connected, so it was not disconnected there, and the field is already
                    // null. This branch finishes the job through the token's client, posted off
                    // the client's callback thread, where Paho refuses to disconnect. No listener
                    // calls are made.
                    if (closed) {
                        // disconnected meanwhile; make sure client is closed
                        Log.i(TAG, "Connected but already closed; disconnecting client");
                        final IMqttAsyncClient connected = asyncActionToken.getClient();
                        handler.post(() -> {
                            try { if (connected.isConnected()) connected.disconnect(); } catch (MqttException ex) { Log.w(TAG,"Disconnect during onSuccess failed", ex);}
                        });
                        return;
                    }
                    Log.i(TAG, "Connected, now subscribing to " + topic);
                    safeCallConnected();
                    try {
                        // The subscribe callbacks check closed again, because disconnect may run
                        // between connecting and the subscribe acknowledgement.
                        client.subscribe(topic, qos, null, new IMqttActionListener() {
                            @Override public void onSuccess(IMqttToken asyncActionToken) {
                                Log.i(TAG, "Subscribe OK");
                                if (closed) {
                                    Log.i(TAG, "Closed after subscribe; disconnecting");
                                    // The null check covers the case where disconnect has already
                                    // run and cleared the field.
                                    try { if (client != null && client.isConnected()) client.disconnect(); } catch (MqttException ex) { Log.w(TAG,"Disconnect after subscribe failed", ex);} }
                                else {
                                    // The timeout starts only after the subscription is confirmed,
                                    // so connect time is not counted against timeoutSeconds.
                                    scheduleTimeoutIfNeeded();
                                }
                            }
                            @Override public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                Log.e(TAG, "Subscribe failed", exception);
                                safeCallError(new Exception("Subscribe failed", exception));
                            }
                        });
                    } catch (MqttException e) {
                        safeCallError(e);
                    }
                }
                @Override public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "Connect failed", exception);
                    safeCallError(new Exception("Connect failed", exception));
                }
            });
        } catch (Exception e) {
            // Setup exceptions are reported through onError instead of being thrown.
            safeCallError(e);
        }
    }

    /**
     * Sets closed first so callbacks still in flight see it, then stops the timeout. It waits up
     * to 5000 ms for the disconnect to finish and then closes and drops the client even if the
     * disconnect throws. A second call finds client null, so it only sets the flag and cancels
     * again.
     */
    public void disconnect() {
        closed = true; // block further callbacks
        cancelTimeout();
        if (client != null) {
            try {
                if (client.isConnected()) {
                    IMqttToken token = client.disconnect();
                    try { token.waitForCompletion(5000); } catch (Exception ignore) {}
                }
            } catch (Exception e) {
                Log.w(TAG, "Disconnect call failed", e);
            } finally {
                try { client.close(); } catch (Exception ignore) {}
                client = null;
            }
        }
    }

    private void scheduleTimeoutIfNeeded() {
        cancelTimeout();
        // Nothing is scheduled when timeoutSeconds is zero or negative or there is no listener; 20
        // seconds, for example, posts the task 20000 ms ahead.
        if (timeoutSeconds > 0 && listenerRef != null) {
            handler.postDelayed(timeoutTask, timeoutSeconds * 1000L);
        }
    }
    private void cancelTimeout() { try { handler.removeCallbacks(timeoutTask);} catch (Exception e){ Log.w(TAG,"cancelTimeout failed", e);} }
    /**
     * Reports the timeout to the listener and then disconnects; a listener that throws is logged
     * and does not prevent the disconnect.
     */
    private void onTimeout() {
        try {
            Log.i(TAG, "Timeout reached (" + timeoutSeconds + "s)");
            MessageListener ml = listenerRef;
            if (ml != null) {
                try { ml.onTimeout(timeoutSeconds); } catch (Throwable t) { Log.w(TAG,"Listener onTimeout threw", t);} }
            disconnect();
        } catch (Exception e) { safeCallError(e); }
    }

    /**
     * Each wrapper reads listenerRef once into a local and catches anything the listener throws,
     * so listener errors never propagate into Paho callbacks or the handler.
     */
    private void safeCallMessage(String t, String m, int qos) { try { MessageListener l = listenerRef; if (l != null) l.onMessage(t, m, qos);} catch (Throwable ex){ Log.w(TAG,"Listener onMessage threw", ex);} }
    private void safeCallError(Exception e) { try { MessageListener l = listenerRef; if (l != null) l.onError(e);} catch (Throwable ex){ Log.w(TAG,"Listener onError threw", ex);} }
    private void safeCallConnected() { try { MessageListener l = listenerRef; if (l != null) l.onConnected();} catch (Throwable ex){ Log.w(TAG,"Listener onConnected threw", ex);} }
    private void safeCallDisconnected() { try { MessageListener l = listenerRef; if (l != null) l.onDisconnected();} catch (Throwable ex){ Log.w(TAG,"Listener onDisconnected threw", ex);} }
}
