/*
 * Stand-in for the metering server that Metered / MeteringService / RestClient talk to (the real one
 * cannot be had). An HTTPS server on 127.0.0.1 with a self-signed key made at start (by the JDK's
 * keytool). It answers every key with one subscription that is not active, so every metered key is
 * refused; it never answers 500. Responses carry the request's nonce and the signature RestClient checks
 * (HMAC-SHA256 with the API private key MeteringService uses, over body + timestamp + uuid).
 *
 * Point the code at it with the system properties printed at start:
 *   threed.metering.url        the base URL
 *   javax.net.ssl.trustStore / trustStorePassword / trustStoreType   TLS trust for its key
 * Run alone: java stubs/MeteringStub.java   (prints the properties, serves until killed)
 */
package com.aspose.threed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class MeteringStub {
    static final String API_PRIVATE_KEY = "YOUR_PRIVATE_API_KEY";
    static final String PASSWORD = "changeit";
    private final HttpsServer server;
    private final File keyStore;
    private int requests;

    private MeteringStub(HttpsServer server, File keyStore) {
        this.server = server;
        this.keyStore = keyStore;
    }

    public static MeteringStub start() throws Exception {
        File dir = Files.createTempDirectory("metering-stub").toFile();
        File ks = new File(dir, "stub.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", ks.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
        if (p.waitFor() != 0)
            throw new IllegalStateException("keytool failed");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        MeteringStub stub = new MeteringStub(server, ks);
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    /** Sets the properties that point the metering client at this server and trust its key. */
    public void configureClient() {
        System.setProperty("threed.metering.url", getUrl());
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public String getUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/v1.2";
    }

    public synchronized int getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        synchronized (this) {
            requests++;
        }
        String path = ex.getRequestURI().getPath();
        String body;
        if (path.matches(".*/subscriptions/\\d+/items"))
            body = "<ArrayOfSubscriptionItem></ArrayOfSubscriptionItem>";
        else if (path.contains("/subscriptions/"))
            body = "<ArrayOfSubscription><Subscription><Id>1</Id><FilteredStatus>Canceled</FilteredStatus>"
                    + "</Subscription></ArrayOfSubscription>";
        else
            body = "<Product><Id>1</Id></Product>";
        String nonce = ex.getRequestHeaders().getFirst("nonce");
        if (nonce != null) {
            int comma = nonce.indexOf(',');
            ex.getResponseHeaders().add("nonce", nonce);
            ex.getResponseHeaders().add("signature",
                    sign(body + nonce.substring(0, comma) + nonce.substring(comma + 1)));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/xml");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(API_PRIVATE_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        MeteringStub stub = start();
        System.out.println("-Dthreed.metering.url=" + stub.getUrl() + " -Djavax.net.ssl.trustStore=" + stub.keyStore
                + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
    }
}
