/*
 * Opens a TLS WebSocket for one slot, optionally presenting a client certificate named in the URL,
 * and routes incoming text to the device's response buffer and MyAV.readReplies. The certificate
 * is copied from the app assets to a file under MyAV.baseUrl and loaded from there as a PKCS12 key
 * store. The static connectedFlags array is indexed by slot. It stops a second attempt on a slot
 * until the socket closes, fails, or key store loading throws. The inner listener reads slot and
 * deviceNum from its enclosing instance, and both are set before the socket is created. When the
 * socket opens, the response buffer is sized and commandQueue[deviceNum][0][11] is set to "1".
 */
package com.ixveren.myav.websocket;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SecureSocketConnector {

    public static WebSocket[] webSockets = new WebSocket[40];
    /**
     * Indexed by slot num; a null flag means the slot has not been used yet.
     */
    public static Boolean[] connectedFlags = new Boolean[40];
    /**
     * Read by SocketListener through the enclosing instance; both are set in the constructor only
     * when a connection is attempted.
     */
    public int slot, deviceNum;

    /**
     * Key store and file work runs on the caller's thread; only the connection itself is
     * asynchronous.
     */
    public SecureSocketConnector(final Activity activity, final Context context, String url, int deviceNum, final String commands, int num) {

        if (connectedFlags[num] == null) {
            connectedFlags[num] = false;
        }

        if (!connectedFlags[num]) {
            connectedFlags[num] = true;
            slot = num;
            this.deviceNum = deviceNum;
            String urlSplit[] = null;
            String cert = "";
            String pass = "";

            // The URL may carry a client certificate tag of the form <cert--name--password-->
            if (url.contains("<cert--")) {
                urlSplit = url.split("--");
                cert = urlSplit[1];
                pass = urlSplit[2];
                String fullCert = "<cert--" + cert + "--" + pass + "-->";
                url = url.replace(fullCert, "");
            }


            SSLContext sslContext = null;
            SSLSocketFactory sslSocketFactory = null;
            X509TrustManager trustManager = null;

            try {
                // Without a <cert--> tag there is no client certificate to load
                KeyStore keyStore = cert.length() > 0 ? loadKeyStore(activity, context, cert, pass, "PKCS12") : null;
                TrustManager[] trustManagers = new TrustManager[]{
                        new X509TrustManager() {
                            @Override
                            public X509Certificate[] getAcceptedIssuers() {
                                return new X509Certificate[0];
                            }

                            @Override
                            public void checkClientTrusted(X509Certificate[] chain, String authType) {
                            }

                            @Override
                            public void checkServerTrusted(X509Certificate[] chain, String authType) {
                            }
                        }
                };

                try {
                    // The trust manager goes to OkHttp together with the socket factory, which the
                    // builder takes as a pair; the SSL context itself is built with the
                    // trustManagers array above.
                    trustManager = createTrustManager(keyStore, pass);
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    kmf.init(keyStore, pass.toCharArray());
                    sslContext = SSLContext.getInstance("SSL");
                    sslContext.init(kmf.getKeyManagers(), trustManagers, new SecureRandom());
                    sslSocketFactory = sslContext.getSocketFactory();
                } catch (GeneralSecurityException e) {
                    // A KeyStoreException from createTrustManager is caught here as a
                    // GeneralSecurityException and rethrown unchecked; the outer catches see only
                    // failures from loadKeyStore.
                    throw new RuntimeException(e);
                }

            } catch (KeyStoreException e1) {
                e1.printStackTrace();
                // Clearing the flag lets a later call for this slot try again.
                connectedFlags[num] = false;
                return;
            } catch (IOException e1) {
                e1.printStackTrace();
                connectedFlags[num] = false;
                return;
            }

            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            };


            // A read timeout of zero disables it, so an idle socket is not dropped by the client.
            OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(sslSocketFactory, trustManager).readTimeout(0L, TimeUnit.MILLISECONDS).hostnameVerifier(hostnameVerifier).build();


            SocketListener listener = new SocketListener();

            // The header asks the server to accept the lws-bidirectional-protocol subprotocol
            // during the handshake.
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Sec-WebSocket-Protocol", "lws-bidirectional-protocol")
                    .build();
            webSockets[num] = client.newWebSocket(request, listener);
        }
    }

    public final class SocketListener extends WebSocketListener {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // Text is passed on only when deviceNum is below 41.
            if (SecureSocketConnector.this.deviceNum < 41) {
                if (AppState.responseBuffers[SecureSocketConnector.this.deviceNum] != null) {
                    AppState.responseBuffers[SecureSocketConnector.this.deviceNum].append(text);
                }
                MyAV.readReplies(SecureSocketConnector.this.deviceNum, text);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {


        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Only the flag is cleared; the socket stays in webSockets until the next connection
            // on this slot replaces it.
            connectedFlags[slot] = false;
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            connectedFlags[slot] = false;
            t.printStackTrace();
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            // 54321 marks an unparseable or null column 15, since parseInt throws
            // NumberFormatException for both. Only a parsed size creates a buffer; a size of 1000
            // gives wiggle room of 100 and a capacity of 1200.
            int buffSize = 54321;
            try {
                buffSize = Integer.parseInt(MyAV.deviceTable[SecureSocketConnector.this.deviceNum][15]);
            } catch (NumberFormatException e) {
                System.out.println("Buffersize isn't a number???");
            }
            if (buffSize != 54321) {
                int wiggleRoom = (int) (0.10 * buffSize);
                // An existing buffer is kept, unlike in the Samsung connector, which replaces it
                // on each open.
                if (AppState.responseBuffers[SecureSocketConnector.this.deviceNum] == null) {
                    AppState.responseBuffers[SecureSocketConnector.this.deviceNum] = new StringBuilder(buffSize + wiggleRoom + 100);
                }
            }

            // Set whether or not a buffer was created.
            MyAV.commandQueue[SecureSocketConnector.this.deviceNum][0][11] = "1";
        }
    }

    ;

    /**
     * Copies the asset certs/<cert>.p12 to the same relative path under MyAV.baseUrl, then loads
     * the key store from that file, using key as the password. The certs directory must already
     * exist there, or FileOutputStream throws FileNotFoundException.
     */
    KeyStore loadKeyStore(Activity activity, Context context, String cert, String key, String type) throws IOException, KeyStoreException {


        KeyStore keystore = KeyStore.getInstance(type);
        InputStream in = null;
        char[] keyPassword = key.toCharArray();

        InputStream inputStream = activity.getAssets().open("certs/" + cert + ".p12");

        File copiedFiledir = new File(MyAV.baseUrl + "certs/" + cert + ".p12");

        FileOutputStream output = null;
        try {
            copiedFiledir.setWritable(true);
            output = new FileOutputStream(copiedFiledir);
            byte[] buffer = new byte[1024];
            int size = 0;
            // Copies in 1 KB chunks until read returns -1 at the end of the asset.
            while ((size = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, size);
            }
            output.flush();
        } finally {
            // The nested finally closes the asset stream even if closing the output throws.
            try {
                if (output != null) {
                    output.close();
                }
            } finally {
                inputStream.close();
            }
        }


        try {

            String fullCertPath = MyAV.baseUrl + "certs/" + cert + ".p12";


            in = new FileInputStream(fullCertPath);
            keystore.load(in, keyPassword);


        } catch (CertificateException e) {

            // Certificate errors become IOException and algorithm errors become KeyStoreException,
            // so the constructor's two catch clauses cover both.
            throw new IOException(e);

        } catch (NoSuchAlgorithmException e) {

            throw new KeyStoreException(e);

        } catch (FileNotFoundException e) {

            throw e;


        } catch (IOException e) {

            throw e;
        } finally {

            if (in != null) {

                in.close();
            }
        }
        return keystore;
    }

    /**
     * Initialising the key manager factory first checks that the store's keys open with the
     * password, throwing UnrecoverableKeyException if not. The trust manager factory must then
     * yield exactly one X509TrustManager, or IllegalStateException is thrown.
     */
    private X509TrustManager createTrustManager(KeyStore store, String passwd) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        char[] password = passwd.toCharArray();

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The store's certificate entries become the trusted roots; with a null store the factory
        // uses the platform's default roots.
        tmf.init(store);


        TrustManager[] trustManagers = tmf.getTrustManagers();
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
        }

        X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

        return trustManager;
    }


}
