/*
 * Stand-in for the lookup server behind https://lookup.example: an HTTPS server on 127.0.0.1:443.
 * GET /ip answers the caller's address as this server saw it, GET /isp the name that this address
 * resolves back to. Its key is the lookup.example certificate that build/android.sh makes, in the
 * keystore that -Djavax.net.ssl.trustStore names (clients trust it from there), and
 * -Djdk.net.hosts.file=stubs/hosts points lookup.example at this machine.
 */
package lookup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LookupServer {
    private LookupServer() {
    }

    public static HttpsServer start() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        // "TLS" and not SunJSSE by name: inside Robolectric's sandbox Conscrypt is the first
        // provider, and a SunJSSE server context fails its handshakes there.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/ip", exchange -> answer(exchange, caller(exchange).getHostAddress()));
        server.createContext("/isp", exchange -> answer(exchange, caller(exchange).getCanonicalHostName()));
        server.start();
        return server;
    }

    private static InetAddress caller(HttpExchange exchange) {
        return exchange.getRemoteAddress().getAddress();
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
