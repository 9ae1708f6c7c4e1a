// Stand-in for the hosted search service: plays the configuration service and each domain's services over HTTPS.
package standin;

import com.a9.cloudsearch.utils.CSLog4jSetup;
import com.amazonaws.AmazonServiceException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Objects;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.log4j.Logger;

public class ServiceStandIn {
    private static Logger log = Logger.getLogger(ServiceStandIn.class);
    private static final char[] KEY_STORE_PASSWORD = "standin".toCharArray();

    private final ConfigStandIn config = new ConfigStandIn();
    private final HttpsServer server;

    private ServiceStandIn(int port) throws IOException {
        server = createServer(port);
        server.createContext("/", this::handleConfigCall);
        server.start();
    }

    public static ServiceStandIn start(int port) throws Exception {
        return new ServiceStandIn(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        config.stop();
    }

    public static void main(String[] args) throws Exception {
        CSLog4jSetup.setupLog4J();
        ServiceStandIn standIn = start(Integer.parseInt(args[0]));
        log.info("Service stand-in listening on https://localhost:" + standIn.getPort());
    }

    static HttpsServer createServer(int port) throws IOException {
        File keyStoreFile = new File(Objects.requireNonNullElse(System.getenv("CS_HOME"), "."), "stubs/standin.p12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, KEY_STORE_PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, KEY_STORE_PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            return server;
        } catch (GeneralSecurityException e) {
            throw new IOException("Unable to use the key store " + keyStoreFile, e);
        }
    }

    static void answer(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // POST /<operation> with a serialized request; answers the serialized result or AmazonServiceException.
    private void handleConfigCall(HttpExchange exchange) throws IOException {
        Object result;
        int status = 200;
        try {
            // Requests and results travel here as Java-serialized objects, whereas the hosted
            // configuration service takes query-string requests and answers with XML.
            Object request = new ObjectInputStream(exchange.getRequestBody()).readObject();
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            result = config.call(exchange.getRequestURI().getPath().substring(1), request, host);
        } catch (AmazonServiceException e) {
            result = e;
            status = e.getStatusCode();
        } catch (Exception e) {
            log.error("Config call " + exchange.getRequestURI() + " failed", e);
            AmazonServiceException ase = new AmazonServiceException("Service stand-in failure: " + e);
            ase.setStatusCode(500);
            ase.setErrorCode("InternalFailure");
            result = ase;
            status = 500;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(body)) {
            out.writeObject(result);
        }
        answer(exchange, status, "application/octet-stream", body.toByteArray());
    }
}
