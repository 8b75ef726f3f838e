/*
 * Stand-in for the servers the plug-ins talk to, which aren't here: the push analytics server
 * (POST /sdk.push), the LandeTor server (POST /<command>: answered with the offers it was started
 * with and, for a purchase, verifyState "invalid", as for an unpaid one, unless a test's own call
 * to acceptReceipt named its receipt: then "valid") and the interstitial ad
 * server (POST /tx4/interstitial over HTTPS only: answered with an HTML ad built from the posted
 * fields). GET answers with the bytes of a file from the folder it is given (a push's picture). It
 * runs on free loopback ports and prints and keeps every request. The URLs the code names reach it
 * through the JVM's http.proxyHost/http.proxyPort and, tunnelled as by an HTTPS proxy,
 * https.proxyHost/https.proxyPort, which useAsProxy sets. HTTPS uses a self-signed certificate for
 * the ad server's host, made once by the JDK's keytool, that only this JVM trusts.
 */
package com.x3m.tx4.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer implements HttpHandler {
    private static final String AD_PATH = "/tx4/interstitial";
    private static final String PUSH_PATH = "/sdk.push";
    private static final String AD_HOST = "ads.adserver.example";
    private static final File KEY_STORE = new File("target/standin-tls.p12");
    private static final String KEY_STORE_PASSWORD = "standin";

    private final HttpServer server;
    private final SSLContext tls;
    private final HttpsServer httpsServer;
    private final ServerSocket tunnel;
    private final File folder;
    private final String offers;
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private final Set<String> acceptedReceipts = new CopyOnWriteArraySet<String>();

    /**
     * @param folder the files GET answers with
     * @param offers the JSON array of offers every LandeTor command is answered with
     */
    public StandInServer(File folder, String offers) throws IOException {
        this.folder = folder;
        this.offers = offers;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        tls = tls();
        httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        httpsServer.createContext("/", this);
        httpsServer.start();
        tunnel = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        daemon(this::acceptTunnels);
    }

    /**
     * The TLS context of the HTTPS server: its key store, made by keytool when missing, also holds
     * the certificate it trusts.
     */
    private static SSLContext tls() throws IOException {
        try {
            if (!KEY_STORE.isFile()) {
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-keystore", KEY_STORE.getPath(), "-storetype", "PKCS12", "-storepass", KEY_STORE_PASSWORD,
                        "-alias", "standin", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=" + AD_HOST,
                        "-ext", "SAN=dns:" + AD_HOST).inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEY_STORE)) {
                keys.load(in, KEY_STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
            keyManagers.init(keys, KEY_STORE_PASSWORD.toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
            trustManagers.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /**
     * Answers each CONNECT as an HTTPS proxy does and joins the connection to the HTTPS server,
     * whatever host it names.
     */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                // The request's head ends with an empty line.
                int c;
                int last4 = 0;
                while ((c = in.read()) != -1 && (last4 = last4 << 8 | c) != 0x0d0a0d0a) {
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket https = new Socket(InetAddress.getLoopbackAddress(), httpsServer.getAddress().getPort());
                daemon(() -> pipe(client, https));
                daemon(() -> pipe(https, client));
            } catch (IOException e) {
                // Closed by stop.
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // One side closed.
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "StandInServer");
        thread.setDaemon(true);
        thread.start();
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /**
     * A purchase with this receipt is answered "valid"; only a test calls this.
     */
    public void acceptReceipt(String receipt) {
        acceptedReceipts.add(receipt);
    }

    /**
     * Each request as "METHOD path body".
     */
    public List<String> getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
        httpsServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // Already closed.
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String request = exchange.getRequestMethod() + " " + path + " " + body;
        requests.add(request);
        System.out.println("StandInServer: " + request);

        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] answer;
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                File file = new File(folder, new File(path).getName());
                status = file.isFile() ? 200 : 404;
                contentType = "application/octet-stream";
                answer = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            } else if (AD_PATH.equals(path)) {
                // The ad server answers over HTTPS only.
                status = exchange instanceof HttpsExchange ? 200 : 404;
                contentType = "text/html; charset=utf-8";
                answer = status == 200 ? ad(readForm(body)).getBytes(StandardCharsets.UTF_8) : new byte[0];
            } else if (PUSH_PATH.equals(path)) {
                answer = "{}".getBytes(StandardCharsets.UTF_8);
            } else {
                answer = command(new JSONObject(body)).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            status = 400;
            answer = e.getMessage().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private JSONObject command(JSONObject command) throws JSONException {
        JSONObject answer = new JSONObject().put("offers", new JSONArray(offers));
        if ("inAppPurchased".equals(command.optString("event"))) {
            answer.put("verifyState", acceptedReceipts.contains(command.optString("receipt")) ? "valid" : "invalid");
        }
        return answer;
    }

    private static String ad(Map<String, String> fields) {
        String network = "16".equals(fields.get("netType")) ? "Wi-Fi" : "mobile";
        String advertisingId = fields.containsKey("advId") ? fields.get("advId") : "none";
        return "<html><body><h1>A game for your " + network + " device</h1>"
                + "<p>ua " + fields.get("ua") + ", advertising ID " + advertisingId + "</p>"
                + "<a href=\"https://play.google.com/store/apps/details?id=com.example.advertised\">Install</a>"
                + "</body></html>";
    }

    private static Map<String, String> readForm(String body) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
