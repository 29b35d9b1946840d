/*
 * Tests the HttpRequest client against two in-process servers from the JDK's
 * com.sun.net.httpserver, one plain and one TLS, plus one-shot raw socket servers for replies
 * those servers cannot produce. start generates a throwaway RSA key pair with keytool, loads it as
 * both key and trust material into one SSLContext, and binds both servers to free loopback ports
 * with a single shared handler. handle stores the method, headers and body of each request in
 * static volatile fields, which tests read after a call returns to see what was sent. get, getTls
 * and post build requests aimed at those servers, and raw serves exactly one connection with a
 * fixed reply.
 */
package app.ui;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpRequestTest {
    private static HttpServer http;
    private static HttpsServer https;
    private static SSLContext tls;
    // The last request the servers received.
    private static volatile String lastMethod;
    private static volatile Headers lastHeaders;
    private static volatile byte[] lastBody;

    /**
     * keytool is taken from the running JDK; the certificate is valid for two days and its SAN
     * holds a test host name and the loopback address, so hostname checks can pass by name or by
     * address.
     */
    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        String store = dir.resolve("key.p12").toString();
        char[] pass = "secret".toCharArray();
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
            "-genkeypair", "-alias", "test", "-keyalg", "RSA", "-dname", "CN=launcher.test", "-ext", "SAN=dns:launcher.test,ip:127.0.0.1", "-validity", "2",
            "-storetype", "PKCS12", "-keystore", store, "-storepass", "secret", "-keypass", "secret")
            .redirectErrorStream(true).start();
        // Merged output is copied to standard output; reading it to its end also stops keytool
        // from blocking on a full pipe before waitFor returns.
        keytool.getInputStream().transferTo(System.out);
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(store))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same keystore serves as the trust store, so clients built from this context trust
        // exactly this self-signed certificate.
        tmf.init(keys);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        // Port 0 picks a free port, and a backlog of 0 leaves the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        // its own threads, so that a connection left open does not hold up the next one
        https.setExecutor(Executors.newCachedThreadPool());
        // The context "/" matches every path, so handle receives all requests on both servers.
        for (HttpServer server : List.of(http, https)) {
            server.createContext("/", HttpRequestTest::handle);
            server.start();
        }
    }

    @AfterAll
    static void stop() {
        // A delay of 0 stops the servers without waiting for open exchanges.
        http.stop(0);
        https.stop(0);
    }

    /**
     * /text: "hello" with a length; /chunked: the same chunked; /gzip: gzip-encoded and chunked;
     * /status/N: status N, no body; /echo: the request's body and content type sent back.
     */
    private static void handle(HttpExchange exchange) throws IOException {
        lastMethod = exchange.getRequestMethod();
        lastHeaders = exchange.getRequestHeaders();
        // The request body is read to its end before replying, so lastBody holds all of it when
        // the client's call returns.
        lastBody = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        byte[] body = "hello".getBytes(UTF_8);
        // For sendResponseHeaders a positive length sends a Content-Length, 0 sends a chunked body
        // of any size, and -1 sends no body at all.
        long length = body.length;
        int status = 200;
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        if (path.equals("/chunked")) {
            length = 0;
        } else if (path.equals("/gzip")) {
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            body = gzip(body);
            length = 0;
        } else if (path.equals("/echo")) {
            exchange.getResponseHeaders().set("Content-Type", lastHeaders.getFirst("Content-Type"));
            body = lastBody;
            length = body.length;
        } else if (path.startsWith("/status/")) {
            // substring(8) drops the 8 characters of "/status/" and parses what remains as the
            // status code.
            status = Integer.parseInt(path.substring(8));
            length = -1;
        }
        exchange.sendResponseHeaders(status, length);
        // With a length of -1 no body may be written.
        if (length != -1) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /**
     * Answers one request with the given raw response, then closes the connection.
     */
    private static String raw(String response) throws IOException {
        // The socket is bound before the thread starts, so the client can connect even if accept
        // has not yet been reached; a backlog of 1 allows a single pending connection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // The thread owns both sockets and closes them after writing, so a reply without a
            // length ends where the stream does.
            try (server; Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), ISO_8859_1));
                // Skips request lines up to the blank line that ends the headers; any request body
                // is ignored.
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {}
                socket.getOutputStream().write(response.getBytes(ISO_8859_1));
            } catch (IOException ignored) {
                // the test sees the failure on its side
            }
        }).start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    private static HttpRequest get(String path) {
        return HttpRequest.fromUrl("http://127.0.0.1:" + http.getAddress().getPort() + path);
    }

    private static HttpRequest getTls(String path) {
        // The connector uses the test context's socket factory, so the self-signed certificate is
        // trusted.
        return HttpRequest.fromUrl("https://127.0.0.1:" + https.getAddress().getPort() + path)
            .setConnector(new SslSocketConnector(tls.getSocketFactory()));
    }

    private static HttpRequest post(String path) {
        return get(path).setMethod(HttpMethod.POST);
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(data);
        }
        return out.toByteArray();
    }

    @Test
    void getsTextFromUrl() throws IOException {
        assertEquals("hello", get("/text").getText());
    }

    @Test
    void readsEveryFraming() throws IOException {
        // Each framing is read over plain HTTP as text and over TLS as bytes.
        for (String path : List.of("/text", "/chunked", "/gzip")) {
            assertEquals("hello", get(path).getText(), path);
            assertArrayEquals("hello".getBytes(UTF_8), getTls(path).getBytes(), path);
        }
        // Neither a length nor chunking: the body runs until the raw server closes the connection.
        assertEquals("hello", HttpRequest.fromUrl(raw("HTTP/1.1 200 OK\r\n\r\nhello")).getText());
        // A chunk extension after the size and a trailer after the zero chunk are both skipped,
        // joining "hel" and "lo".
        assertEquals("hello", HttpRequest.fromUrl(raw("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
            + "3;ext=1\r\nhel\r\n2\r\nlo\r\n0\r\nTrailer: x\r\n\r\n")).getText());
        // A stated length past the end would fail the read: HEAD and 204 must not read a body.
        String head = "HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\n";
        assertEquals(0, HttpRequest.fromUrl(raw(head)).setMethod(HttpMethod.HEAD).getBytes().length);
        assertEquals(0, HttpRequest.fromUrl(raw(head.replace("200 OK", "204 No Content"))).getBytes().length);
    }

    @Test
    void streamsBodyToListener() throws IOException {
        StringBuilder seen = new StringBuilder();
        HttpRequest known = HttpRequest.fromUrl(raw("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nhello, past the end"));
        known.execute((request, in) -> {
            seen.append(request == known).append(((Sized) in).size()).append((char) in.read()).append(((Sized) in).position())
                .append(new String(in.readAllBytes(), UTF_8));
        });
        get("/gzip").execute((request, in) -> {
            seen.append(in instanceof Sized).append((char) in.read());
            in.close(); // the connection stays the request's to drain and release
        });
        HttpRequest head = HttpRequest.fromUrl(raw("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\n")).setMethod(HttpMethod.HEAD);
        head.execute((request, in) -> seen.append(((Sized) in).size()).append(in.read()));
        // Trace: "true" for the same request object, "5" for the size from Content-Length, "h" for
        // the first byte, "1" for the position after it, "ello" for the rest, cut at 5 bytes
        // despite the extra data; then "false" because the chunked gzip stream is not Sized, "h"
        // decoded; then "0" for the HEAD size and -1 for its read.
        assertEquals("true5h1ellofalseh0-1", seen.toString());
        // getText on this already executed HEAD request throws IllegalStateException.
        assertThrows(IllegalStateException.class, head::getText);
    }

    @Test
    void postsBodiesAsTheServerReceivesThem() throws IOException {
        post("/echo").setBodyText("{\"a\":1}").expectOk();
        assertEquals("POST", lastMethod);
        assertEquals("{\"a\":1}", new String(lastBody, UTF_8));
        // Form encoding writes the space in "1 2" as "+", a null value as the bare name "b", and
        // "&" as %26.
        post("/echo").addParams("a", "1 2", "b", null, "c", "&").expectOk();
        assertEquals("a=1+2&b&c=%26", new String(lastBody, UTF_8));
        // The echo server returns the bytes unchanged, so the compressed request body is
        // decompressed here to check it.
        post("/echo").enableCompression().setBodyText("packed").expectOk();
        assertEquals("packed", new String(new GZIPInputStream(new ByteArrayInputStream(lastBody)).readAllBytes(), UTF_8));
    }

    @Test
    void expectsStatusCodes() throws IOException {
        get("/status/200").expectOk();
        get("/status/204").expectSuccess();
        get("/status/202").expectSuccess();
        get("/status/404").expectStatus(Set.of(404, 410));
        get("/status/302").followRedirects();
        UnexpectedStatusException e = assertThrows(UnexpectedStatusException.class, () -> get("/status/404").expectSuccess());
        // The message names the method and path and has the status followed by a comma.
        assertTrue(e.getMessage().contains("GET /status/404") && e.getMessage().contains("404,"), e.getMessage());
        assertThrows(UnexpectedStatusException.class, () -> get("/status/201").expectOk());
        // followRedirects accepts 302 but rejects 200.
        assertThrows(UnexpectedStatusException.class, () -> get("/status/200").followRedirects());
        // An empty set of accepted statuses is rejected outright.
        assertThrows(IllegalArgumentException.class, () -> get("/status/200").expectStatus(Set.of()));
    }

    @Test
    void parsesJsonReplies() throws IOException {
        // /echo replies with the Content-Type that was sent, and JSON numbers come back as Long.
        assertEquals(1L, post("/echo").setBodyText("{\"a\":1}").getResponseParsed().get("a"));
        Node list = post("/echo").setBodyText("[\"x\",2]").getResponseObject();
        assertEquals(List.of("x", 2L), new ArrayList<>(list.values()));
        assertTrue(post("/echo").setBodyText("{}").readResponse() instanceof NestedMap);
        // getResponseParsed rejects an array at the top level, and getResponseObject rejects an
        // object.
        assertThrows(IOException.class, () -> post("/echo").setBodyText("[]").getResponseParsed());
        assertThrows(IOException.class, () -> post("/echo").setBodyText("{}").getResponseObject());
        IOException e = assertThrows(IOException.class, () -> get("/text").readResponse());
        // A text/plain reply cannot be parsed, and the message ends with that content type.
        assertTrue(e.getMessage().endsWith("text/plain"), e.getMessage());
    }

    @Test
    void failsAsTheCodeSays() throws IOException {
        HttpRequest bad = HttpRequest.fromUrl(raw("HTTP/1.1 200 OK\r\nContent-Length: abc\r\n\r\n"));
        IOException e = assertThrows(IOException.class, bad::getText);
        // A non-numeric Content-Length fails the read, and the message ends with the bad value.
        assertTrue(e.getMessage().endsWith("abc"), e.getMessage());
        // The head stays stored: no second connection (the raw server takes only one).
        assertEquals(200, bad.getResponse().getStatusCode());
        // Once the request has run, its path can no longer be changed.
        assertThrows(IllegalStateException.class, () -> bad.setPath("/other"));
        // Only http and https URLs are accepted.
        assertThrows(IllegalArgumentException.class, () -> HttpRequest.fromUrl("ftp://127.0.0.1/"));
    }

    @Test
    void tlsChecksHostNameAndReleaseClosesTheConnection() throws IOException {
        SslSocketConnector connector = new SslSocketConnector(tls.getSocketFactory());
        int port = https.getAddress().getPort();
        byte[] loopback = {127, 0, 0, 1};
        // getByAddress attaches the given name to the address without any lookup; the arguments
        // are the address, TLS on, then the read and connect timeouts. The name is in the
        // certificate, so the handshake succeeds.
        SocketConnection named = connector.connect(new InetSocketAddress(InetAddress.getByAddress("launcher.test", loopback), port), true, 5000, 5000);
        ((SSLSocket) named.getSocket()).startHandshake();
        connector.release(named);
        // the certificate's address, checked as the caller gives it and not looked up
        SocketConnection byAddress = connector.connect(InetSocketAddress.createUnresolved("127.0.0.1", port), true, 5000, 5000);
        ((SSLSocket) byAddress.getSocket()).startHandshake();
        connector.release(byAddress);
        // the same server under a name its certificate does not hold
        SocketConnection other = connector.connect(new InetSocketAddress(InetAddress.getByAddress("localhost", loopback), port), true, 5000, 5000);
        // The handshake fails because "localhost" is not among the certificate's names.
        assertThrows(SSLHandshakeException.class, ((SSLSocket) other.getSocket())::startHandshake);
        connector.release(other);

        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // A plain server socket that never answers a TLS handshake; only the closing behaviour
            // of release is checked here.
            SocketConnection connection = connector.connect(InetSocketAddress.createUnresolved("localhost", server.getLocalPort()), true, 5000, 5000);
            try (Socket peer = server.accept()) {
                // The read timeout makes the drain loop fail rather than hang if release leaves
                // the socket open.
                peer.setSoTimeout(5000);
                connector.release(connection);
                // the peer sees the end of the stream only when the plain socket is closed too
                InputStream in = peer.getInputStream();
                // Reads until -1, the end of stream that the closed socket produces.
                while (in.read() != -1) {}
            }
        }
    }

    @Test
    void reusableConnectorReplacesHeaderInsteadOfAddingOne() throws IOException {
        get("/text").expectOk();
        // Headers of a request sent through the default connector, kept as the baseline.
        Headers plain = lastHeaders;
        SslSocketConnector sockets = new SslSocketConnector();
        // Delegates to a default SslSocketConnector and differs only in reporting itself as
        // reusable.
        Connector reusable = new Connector() {
            @Override
            public SocketConnection connect(InetSocketAddress address, boolean tls, int read, int connect) throws IOException {
                return sockets.connect(address, tls, read, connect);
            }

            @Override
            public void release(SocketConnection connection) {
                sockets.release(connection);
            }

            @Override
            public void close() {}

            @Override
            public boolean isReusable() {
                return true;
            }
        };
        get("/text").setConnector(reusable).expectOk();
        assertEquals(plain.keySet(), lastHeaders.keySet());
        assertNotEquals(plain, lastHeaders);
        // Each header name arrives once, so reuse changes a header's value rather than adding a
        // second one.
        lastHeaders.forEach((name, values) -> assertEquals(1, values.size(), name));
    }
}
