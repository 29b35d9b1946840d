/*
 * Builds one HTTP request through fluent setters, sends it on the first call to getResponse, and
 * keeps the parsed response head in response. That first call may also come from execute, the
 * expect methods, getText, getBytes or readResponse. connect writes the message through a
 * Connector and then either reads the whole body into responseBody or, when a ResponseListener is
 * set, hands the listener a body stream and drains whatever it leaves. The setters and body
 * writers call checkNotStarted, so all configuration must happen before the first response read.
 * Header names, header values and exception messages come from private static helpers that XOR
 * packed long arrays with a key.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import lombok.NonNull;

/**
 * A request object is single-use: once response is set it cannot be reconfigured, and later reads
 * return the stored response instead of sending the request again.
 */
@Deprecated
public final class HttpRequest {
    /**
     * Status codes accepted by expectSuccess, 200 through 206; a LinkedHashSet keeps them in the
     * listed order when the set is iterated.
     */
    private static final Set<Integer> SUCCESS_CODES = new LinkedHashSet<>(Arrays.asList(
        200, 201, 202, 203, 204, 205, 206));
    /**
     * Codes accepted by followRedirects, which only checks that the status is one of them and
     * sends no further request.
     */
    private static final Set<Integer> REDIRECT_CODES = new LinkedHashSet<>(Arrays.asList(
        301, 302, 303, 307, 308));
    /**
     * Holds the request method and path as well as the header multimap; the constructor fills in
     * three entries before any setter runs.
     */
    private final HeaderMap headers;
    private final int port;
    private final String host;
    private final boolean secure;
    private ResponseListener listener;
    /**
     * -1 means the caller never set a timeout; both timeouts go unchanged to connector.connect,
     * with the read timeout passed before the connect timeout.
     */
    private int connectTimeout = -1;
    private int readTimeout = -1;
    /**
     * When true, connect compresses a copy of body just before writing it, so calling
     * enableCompression before or after setBody gives the same result.
     */
    private boolean compressed;
    /**
     * Starts as the empty slice, so connect always has a body to put in the Message even if no
     * body setter was called.
     */
    private ByteSlice body = ByteSlice.EMPTY;
    /**
     * Default transport, which setConnector may replace before the request starts.
     */
    private Connector connector = new SslSocketConnector();
    /**
     * Null until connect has parsed the response head, and used by checkNotStarted as the started
     * flag. It is assigned before the body is read, so a failure while reading the body leaves
     * response set and responseBody null.
     */
    private HttpResponse response;
    /**
     * Filled only when no listener is set; with a listener the body goes to the listener's stream
     * instead.
     */
    private ByteSlice responseBody;

    // Reads the stream to its end and discards the data.
    private static void drain(@NonNull InputStream in) throws IOException {
        // The explicit check throws before any read, so a null stream fails with the helper's
        // message rather than from in.read.
        if (in == null) {
            throw new NullPointerException(decodeText17());
        }
        // One 8192-byte buffer is reused for every read, and its contents are never looked at.
        byte[] buf = new byte[8192];
        // The loop ends only when read returns -1, so on a raw socket stream with no length limit
        // this blocks until the peer closes.
        for (int read = in.read(buf); read != -1; read = in.read(buf)) {}
    }

    /**
     * Defaults to port 80 without TLS, which the three-argument constructor treats as the default
     * port, so the port is left out of that header.
     */
    public HttpRequest(@NonNull String host) {
        this(host, 80, false);
        if (host == null) {
            throw new NullPointerException(decodeText37());
        }
    }

    /**
     * The port is not range-checked here; it goes as given into the header value and, later, into
     * InetSocketAddress.createUnresolved in connect.
     */
    public HttpRequest(@NonNull String host, int port, boolean secure) {
        if (host == null) {
            throw new NullPointerException(decodeText37());
        }
        this.host = host;
        this.port = port;
        this.secure = secure;
        // A fresh HeaderMap per request, so requests never share header state.
        headers = new HeaderMap();
        // The port is left out of the host header when it is the scheme's default.
        headers.getMultimap().put(decodeText9(), host + (secure && port == 443 || !secure && port == 80 ? decodeText42() : decodeText25() + port));
        // This key/value pair is the same one connect compares against the response to decide
        // whether to close the socket, and the key is the one setDefaultHeaders overwrites.
        headers.getMultimap().put(decodeText31(), decodeText20());
        // decodeText28 is also the value enableCompression stores and the value connect matches on
        // the response before wrapping the body in GZIPInputStream.
        headers.getMultimap().put(decodeText11(), decodeText28());
    }

    /**
     * Overwrites the value stored under the decodeText31 key at construction; setConnector calls
     * this for reusable connectors, and after start it throws through setHeader.
     */
    public HttpRequest setDefaultHeaders() {
        return setHeader(decodeText31(), decodeDefaultHeaderValueText());
    }

    /**
     * Only the two protocols named by decodeText16 and decodeText44 are accepted, and the second
     * one turns on secure. User info and any fragment in the URL are not carried into the request.
     */
    public static HttpRequest fromUrl(@NonNull String url) {
        if (url == null) {
            throw new NullPointerException(decodeUrlNullText());
        }
        URL parsedUrl;
        try {
            parsedUrl = new URL(url);
        } catch (MalformedURLException e) {
            // Rethrown unchecked, so callers of fromUrl need not handle MalformedURLException.
            throw new IllegalArgumentException(e);
        }
        String protocol = parsedUrl.getProtocol();
        if (!protocol.equals(decodeText16()) && !protocol.equals(decodeText44())) {
            throw new IllegalArgumentException(decodeUnsupportedProtocolText() + protocol);
        }
        String host = parsedUrl.getHost();
        // A URL with no explicit port gives getPort() == -1, so the protocol's default port from
        // URL is used; it then matches the constructor's default-port test and is left out of the
        // header.
        int port = parsedUrl.getPort() == -1 ? parsedUrl.getDefaultPort() : parsedUrl.getPort();
        boolean secure = protocol.equals(decodeText44());
        HttpRequest request = new HttpRequest(host, port, secure);
        HeaderMap headers = request.getHeaders();
        StringBuilder builder = new StringBuilder();
        // An empty path is replaced by the single character from decodeText46, so the request path
        // is never empty.
        String path = parsedUrl.getPath();
        if (!path.isEmpty()) {
            builder.append(parsedUrl.getPath());
        } else {
            builder.append(decodeText46());
        }
        // When a query is present it follows the single-character separator from decodeText47;
        // otherwise decodeText42 is appended.
        builder.append(parsedUrl.getQuery() != null ? decodeText47() + parsedUrl.getQuery() : decodeText42());
        headers.setPath(builder.toString());
        return request;
    }

    /**
     * The null check runs before checkNotStarted, so a null method throws NullPointerException
     * even on a started request.
     */
    public HttpRequest setMethod(@NonNull HttpMethod method) {
        if (method == null) {
            throw new NullPointerException(decodeText40());
        }
        checkNotStarted();
        headers.setMethod(method);
        return this;
    }

    /**
     * Stores the path string as given; fromUrl uses the same HeaderMap.setPath call.
     */
    public HttpRequest setPath(@NonNull String path) {
        if (path == null) {
            throw new NullPointerException(decodeText41());
        }
        checkNotStarted();
        headers.setPath(path);
        return this;
    }

    /**
     * Goes through HeaderMap.add, whereas setHeader uses the multimap's replace, so repeated calls
     * with one name keep every value that add keeps.
     */
    public HttpRequest addHeader(@NonNull String name, @NonNull String value) {
        if (name == null) {
            throw new NullPointerException(decodeText32());
        } else if (value == null) {
            throw new NullPointerException(decodeText34());
        } else {
            checkNotStarted();
            headers.add(name, value);
            return this;
        }
    }

    /**
     * Uses replace on the multimap, the same call enableCompression, writeBody and writeFormBody
     * use to set their single header values.
     */
    public HttpRequest setHeader(@NonNull String name, @NonNull String value) {
        if (name == null) {
            throw new NullPointerException(decodeText32());
        } else if (value == null) {
            throw new NullPointerException(decodeText34());
        }
        checkNotStarted();
        headers.getMultimap().replace(name, value);
        return this;
    }

    /**
     * Any int is accepted without a range check; the value is passed to the connector as is.
     */
    public HttpRequest setReadTimeout(int timeoutMillis) {
        checkNotStarted();
        readTimeout = timeoutMillis;
        return this;
    }

    /**
     * Like setReadTimeout, stores the value unchecked; -1 stays the default when this is never
     * called.
     */
    public HttpRequest setConnectTimeout(int timeoutMillis) {
        checkNotStarted();
        connectTimeout = timeoutMillis;
        return this;
    }

    /**
     * Only records the intent and the header value; the body itself is compressed later in connect
     * via Strings.compress.
     */
    public HttpRequest enableCompression() {
        checkNotStarted();
        headers.getMultimap().replace(decodeText45(), decodeText28());
        compressed = true;
        return this;
    }

    /**
     * Encodes the text as UTF-8 and sends the whole array, so a string such as two ASCII letters
     * becomes a 2-byte body.
     */
    public HttpRequest setBodyText(@NonNull String body) {
        if (body == null) {
            throw new NullPointerException(decodeBodyNullText());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        return writeBody(bytes, 0, bytes.length);
    }

    /**
     * setBody runs first, so on a started request checkNotStarted throws before the header under
     * decodeText12 is touched. That is the header readResponse reads back as contentType from
     * responses.
     */
    public HttpRequest writeBody(byte[] bytes, int offset, int length) {
        setBody(bytes, offset, length);
        headers.getMultimap().replace(decodeText12(), decodeText36());
        return this;
    }

    /**
     * Replaces any earlier body; ByteSlice receives the caller's array with the given offset and
     * length.
     */
    public HttpRequest setBody(byte[] bytes, int offset, int length) {
        checkNotStarted();
        body = new ByteSlice(bytes, offset, length);
        return this;
    }

    /**
     * Sends the whole array; a null array throws NullPointerException from bytes.length before
     * setBody runs.
     */
    public HttpRequest setBody(byte[] bytes) {
        return setBody(bytes, 0, bytes.length);
    }

    /**
     * Once a listener is set, connect streams the body to it and getResponseBody refuses to return
     * a buffered body.
     */
    public HttpRequest setListener(@NonNull ResponseListener listener) {
        if (listener == null) {
            throw new NullPointerException(decodeListenerNullText());
        }
        checkNotStarted();
        this.listener = listener;
        return this;
    }

    /**
     * Runs the request at once; because setListener calls checkNotStarted, calling execute on an
     * already started request throws IllegalStateException.
     */
    public void execute(@NonNull ResponseListener listener) throws IOException {
        if (listener == null) {
            throw new NullPointerException(decodeListenerNullText());
        }
        setListener(listener).getResponse();
    }

    /**
     * Relies on response being null exactly until connect has parsed a response head.
     */
    private void checkNotStarted() {
        if (response != null) {
            throw new IllegalStateException(decodeAlreadyStartedText());
        }
    }

    /**
     * Lazily sends the request. If connect throws before response is assigned, response stays null
     * and the next call connects again.
     */
    public HttpResponse getResponse() throws IOException {
        if (response == null) {
            connect();
        }
        return response;
    }

    /**
     * Checks listener before connecting, so the request is never sent when the body would be
     * unavailable anyway.
     */
    public ByteSlice getResponseBody() throws IOException {
        if (listener != null) {
            throw new IllegalStateException(decodeText15());
        } else {
            getResponse();
            return responseBody;
        }
    }

    /**
     * Always decodes as UTF-8, whatever charset the response declares.
     */
    public String getText() throws IOException {
        return getBodyString(StandardCharsets.UTF_8);
    }

    /**
     * Sends the request if needed and copies the buffered body out of the slice.
     */
    public byte[] getBytes() throws IOException {
        return getResponseBody().toByteArray();
    }

    /**
     * The charset null check runs before any network activity.
     */
    public String getBodyString(@NonNull Charset charset) throws IOException {
        if (charset == null) {
            throw new NullPointerException(decodeText29());
        }
        return new String(getBytes(), charset);
    }

    /**
     * Same as expectStatusCode with HttpURLConnection.HTTP_OK, which is 200.
     */
    public HttpRequest expectOk() throws IOException {
        return expectStatusCode(HttpURLConnection.HTTP_OK);
    }

    public HttpRequest expectSuccess() throws IOException {
        return expectStatus(SUCCESS_CODES);
    }

    /**
     * Wraps the single code in an immutable one-element set and defers to expectStatus.
     */
    public HttpRequest expectStatusCode(int expectedCode) throws IOException {
        return expectStatus(Collections.singleton(expectedCode));
    }

    /**
     * Triggers the request if it has not run yet, then compares the parsed status code; on success
     * it returns this for chaining.
     */
    public HttpRequest expectStatus(@NonNull Set<Integer> codes) throws IOException {
        if (codes == null) {
            throw new NullPointerException(decodeStatusCodesNullText());
        }
        // An empty set is rejected before connecting, so no request is sent for a check that could
        // never pass.
        if (codes.isEmpty()) {
            throw new IllegalArgumentException(decodeText2());
        } else {
            // The exception carries this request, its headers, the response and the accepted codes
            // so a handler can report them.
            if (!codes.contains(getResponse().getStatusCode())) {
                throw new UnexpectedStatusException(this, headers, response, codes);
            } else {
                return this;
            }
        }
    }

    /**
     * A status outside 301, 302, 303, 307 and 308 throws UnexpectedStatusException like any other
     * failed expectation.
     */
    public HttpRequest followRedirects() throws IOException {
        return expectStatus(REDIRECT_CODES);
    }

    /**
     * Builds an encoded form body: each entry becomes key, then an equals sign and the value when
     * the value is non-null, then an ampersand. For entries k1=v1 and k2 with a null value, the
     * builder holds enc(k1)=enc(v1)&enc(k2)& before the last ampersand is cut.
     */
    public HttpRequest writeFormBody(@NonNull Collection<Map.Entry<String, String>> params) {
        if (params == null) {
            throw new NullPointerException(decodeText23());
        }
        StringBuilder sb = new StringBuilder();
        params.forEach((entry) -> {
            // A null key throws from inside forEach before setBody is reached, so the previous
            // body and header stay unchanged.
            if (entry.getKey() == null) {
                throw new IllegalArgumentException(decodeText33() + entry);
            } else {
                sb.append(Strings.urlEncode(entry.getKey(), StandardCharsets.UTF_8));
                // A null value writes the key alone with no equals sign, which differs from an
                // empty value that writes key=.
                if (entry.getValue() != null) {
                    sb.append('=');
                    sb.append(Strings.urlEncode(entry.getValue(), StandardCharsets.UTF_8));
                }
                sb.append('&');
            }
        });
        // Drop the trailing separator.
        if (!params.isEmpty()) {
            // Guarded by isEmpty because an empty collection appends nothing, and setLength(-1)
            // would throw; with no entries the body becomes zero bytes.
            sb.setLength(sb.length() - 1);
        }
        byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
        setBody(bytes, 0, bytes.length);
        // Set after setBody, so on a started request the exception comes before the header
        // changes.
        headers.getMultimap().replace(decodeText12(), decodeText48());
        return this;
    }

    /**
     * Each call builds the body from just this one pair through writeFormBody, so a second
     * addParam call replaces the body written by the first.
     */
    public HttpRequest addParam(@NonNull String param, String value) {
        if (param == null) {
            throw new NullPointerException(decodeText1());
        } else {
            // A null value is allowed and later produces a key with no equals sign.
            Map<String, String> params = new LinkedHashMap<>();
            params.put(param, value);
            return addParams(params);
        }
    }

    /**
     * A LinkedHashMap keeps the argument order; with equal keys, as in addParams("a", "1", "a",
     * "2"), the later put overwrites the value and the body holds one entry a with 2.
     */
    public HttpRequest addParams(@NonNull String key1, String value1, @NonNull String key2, String value2) {
        if (key1 == null) {
            throw new NullPointerException(decodeText1());
        } else if (key2 == null) {
            throw new NullPointerException(decodeText18());
        } else {
            Map<String, String> params = new LinkedHashMap<>();
            params.put(key1, value1);
            params.put(key2, value2);
            return addParams(params);
        }
    }

    /**
     * Same pattern for three pairs: keys are null-checked in order, so with key1 and key3 null the
     * message comes from decodeText1.
     */
    public HttpRequest addParams(@NonNull String key1, String value1, @NonNull String key2, String value2, @NonNull String key3, String value3) {
        if (key1 == null) {
            throw new NullPointerException(decodeText1());
        } else if (key2 == null) {
            throw new NullPointerException(decodeText18());
        } else if (key3 == null) {
            throw new NullPointerException(decodeText6());
        } else {
            Map<String, String> params = new LinkedHashMap<>();
            params.put(key1, value1);
            params.put(key2, value2);
            params.put(key3, value3);
            return addParams(params);
        }
    }

    /**
     * Five-pair form; like the others, it replaces any previously written body instead of adding
     * to it.
     */
    public HttpRequest addParams(@NonNull String key1, String value1, @NonNull String key2, String value2, @NonNull String key3, String value3, @NonNull String key4, String value4, @NonNull String key5, String value5) {
        if (key1 == null) {
            throw new NullPointerException(decodeText1());
        } else if (key2 == null) {
            throw new NullPointerException(decodeText18());
        } else if (key3 == null) {
            throw new NullPointerException(decodeText6());
        } else if (key4 == null) {
            throw new NullPointerException(decodeText13());
        } else if (key5 == null) {
            throw new NullPointerException(decodeText30());
        } else {
            Map<String, String> params = new LinkedHashMap<>();
            params.put(key1, value1);
            params.put(key2, value2);
            params.put(key3, value3);
            params.put(key4, value4);
            params.put(key5, value5);
            return addParams(params);
        }
    }

    /**
     * Four-pair form; values may be null, but keys may not.
     */
    public HttpRequest addParams(@NonNull String key1, String value1, @NonNull String key2, String value2, @NonNull String key3, String value3, @NonNull String key4, String value4) {
        if (key1 == null) {
            throw new NullPointerException(decodeText1());
        } else if (key2 == null) {
            throw new NullPointerException(decodeText18());
        } else if (key3 == null) {
            throw new NullPointerException(decodeText6());
        } else if (key4 == null) {
            throw new NullPointerException(decodeText13());
        } else {
            Map<String, String> params = new LinkedHashMap<>();
            params.put(key1, value1);
            params.put(key2, value2);
            params.put(key3, value3);
            params.put(key4, value4);
            return addParams(params);
        }
    }

    /**
     * Map order decides the order of the form fields, so a HashMap gives an unspecified order
     * while a LinkedHashMap keeps insertion order.
     */
    public HttpRequest addParams(@NonNull Map<String, String> params) {
        if (params == null) {
            throw new NullPointerException(decodeText23());
        } else {
            return writeFormBody(params.entrySet());
        }
    }

    /**
     * Formats with Long.toString, so -5 becomes "-5", and adds through addHeader, which also
     * enforces checkNotStarted.
     */
    public HttpRequest addLongHeader(@NonNull String name, long value) {
        if (name == null) {
            throw new NullPointerException(decodeText32());
        } else {
            return addHeader(name, Long.toString(value));
        }
    }

    /**
     * The connector is swapped only before start. A reusable connector also triggers
     * setDefaultHeaders, which replaces the connection header value set by the constructor.
     */
    public HttpRequest setConnector(@NonNull Connector connector) {
        if (connector == null) {
            throw new NullPointerException(decodeConnectorNullText());
        }
        checkNotStarted();
        this.connector = connector;
        if (connector.isReusable()) {
            setDefaultHeaders();
        }
        return this;
    }

    /**
     * Returns the live map, so changes made through it skip checkNotStarted and can alter a
     * request even after it has started.
     */
    public HeaderMap getHeaders() {
        return headers;
    }

    /**
     * Parses the buffered body each time it is called; the request is still sent only once.
     */
    public NestedMap getResponseParsed() throws IOException {
        Object result = readResponse();
        if (result instanceof NestedMap) {
            return (NestedMap) result;
        } else {
            throw new IOException(decodeText3());
        }
    }

    /**
     * Shares readResponse with getResponseParsed and only differs in the type it requires from the
     * parser's result.
     */
    public Node getResponseObject() throws IOException {
        Object result = readResponse();
        if (result instanceof Node) {
            return (Node) result;
        } else {
            throw new IOException(decodeText24());
        }
    }

    /**
     * Runs at most once per successful request: it writes the message, parses the head into
     * response, frames the body, and then either buffers it or passes it to the listener.
     */
    private void connect() throws IOException {
        // createUnresolved does no DNS lookup here, so resolving the host is left to the
        // connector.
        SocketConnection socketConnection = connector.connect(InetSocketAddress.createUnresolved(host, port), secure, readTimeout, connectTimeout);
        try {
            InputStream in;
            // Compression works on a local copy of the reference, so body itself stays
            // uncompressed.
            ByteSlice requestBody = body;
            if (compressed) {
                requestBody = Strings.compress(body);
            }
            Message requestMessage = new Message(headers, requestBody);
            // The full request goes out before the input stream is taken, so the server sees the
            // whole message before the response is read.
            MessageCodec.writeMessage(requestMessage, socketConnection.getOutput());
            in = socketConnection.getInput();
            // response is assigned right after this, before any body bytes are read.
            HttpResponse responseMessage = MessageCodec.readMessage(in);
            response = responseMessage;
            InputStream bodyStream = in;
            // HEAD responses and 204 carry no body, so nothing is read from the socket for them.
            if (headers.getMethod() == HttpMethod.HEAD || responseMessage.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                if (listener != null) {
                    // The listener still gets a stream, an empty one, so its callback runs the
                    // same way for every request.
                    listener.onStream(this, new EmptyInputStream());
                } else {
                    responseBody = ByteSlice.EMPTY;
                }
            } else {
                // When the response header named by decodeText26 equals decodeText39,
                // ContentDecoder frames the body and any length header is ignored.
                if (decodeText39().equals(responseMessage.getHeaders().getFirst(decodeText26()))) {
                    bodyStream = new ContentDecoder(in);
                } else {
                    // With neither header, bodyStream stays the raw socket input and the body runs
                    // until the peer closes the connection.
                    String lengthHeader = responseMessage.getHeaders().getFirst(decodeText14());
                    if (lengthHeader != null) {
                        try {
                            // A length such as 512 limits the stream to 512 bytes, so the stream
                            // stops at the end of this response instead of reading on.
                            long length = Long.parseLong(lengthHeader);
                            bodyStream = new LengthLimitedStream(in, length);
                        } catch (NumberFormatException e) {
                            // A non-numeric length header is turned into an IOException, which the
                            // catch below handles by closing the socket.
                            throw new IOException(decodeText27() + lengthHeader);
                        }
                    }
                }

                // Decompression wraps the framed stream, so framing counts the compressed bytes on
                // the wire.
                if (decodeText28().equals(responseMessage.getHeaders().getFirst(decodeText45()))) {
                    bodyStream = new GZIPInputStream(bodyStream);
                }

                if (listener != null) {
                    // Sized streams, which LengthLimitedStream may be, get BufferedSizedStream;
                    // the others get UnsizedStream.
                    listener.onStream(this, bodyStream instanceof Sized ? new BufferedSizedStream(bodyStream) : new UnsizedStream(bodyStream));
                    // Consumes whatever the listener left unread, so the connection is at the end
                    // of the response before it is released.
                    drain(bodyStream);
                } else {
                    // A GZIPInputStream never implements the app's Sized type, so compressed
                    // responses always take the ByteArrayOutputStream branch.
                    if (bodyStream instanceof Sized) {
                        long length = ((Sized) bodyStream).size();
                        // A Java array holds at most Integer.MAX_VALUE elements; a length of
                        // 2147483648 is rejected here before any allocation.
                        if (length > Integer.MAX_VALUE) {
                            throw new IOException(decodeText35() + length + decodeText10());
                        }

                        // Allocated at the exact declared size and filled by readFully.
                        byte[] data = new byte[(int) length];
                        LineReader.readFully(bodyStream, data);
                        responseBody = new ByteSlice(data);
                    } else {
                        // Grows as data arrives, for bodies whose size is unknown until the end of
                        // the stream.
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        LineReader.readFully(bodyStream, out);
                        responseBody = new ByteSlice(out.toByteArray());
                    }
                }
            }

            // Closes the socket when the response carries the same header pair the constructor
            // sent, and does this before release so the connector gets back a closed socket.
            if (decodeText20().equals(responseMessage.getHeaders().getFirst(decodeText31()))) {
                socketConnection.getSocket().close();
            }
        } catch (IOException e) {
            // The socket is closed on any IOException, since a half-read stream cannot serve
            // another request; a failure to close is attached to the original exception.
            try {
                socketConnection.getSocket().close();
            } catch (IOException suppressed) {
                e.addSuppressed(suppressed);
            }
            throw e;
        } finally {
            // Runs on success, on IOException and on unchecked exceptions alike; an unchecked
            // exception, for example from the listener, skips the close above but still releases.
            connector.release(socketConnection);
        }
    }

    /**
     * Sends the request if needed, then parses only when the content-type value contains
     * decodeText38.
     */
    public Object readResponse() throws IOException {
        String contentType = getResponse().getHeaders().getFirst(decodeText12());
        if (contentType != null && contentType.contains(decodeText38())) {
            // Always parses as UTF-8 from the buffered bytes, so this throws IllegalStateException
            // through getResponseBody when a listener is set.
            return ContentParser.parse(new ByteArrayInputStream(getBytes()), StandardCharsets.UTF_8);
        }
        // A missing header gives a null contentType, which string concatenation writes into the
        // message as "null".
        throw new IOException(decodeText21() + contentType);
    }

    /**
     * Five longs unpack to 40 bytes through decodeBytes, and Arrays.copyOf keeps the first 33; new
     * String then decodes them with the platform default charset.
     */
    private static String decodeText1() {
        long[] data = new long[]{-8247711638505989895L, -9040849097195814176L, -7384427940690556993L, -9182149535286703642L, -1376098700281058818L};
        // Every truncating helper follows this pattern, and its copyOf length is never larger than
        // data.length times 8.
        byte[] bytes = Arrays.copyOf(decodeBytes(data, -1376098700281058926L), 33);
        return new String(bytes, 0, 33);
    }

    private static String decodeStatusCodesNullText() {
        long[] data = new long[]{-5994668044613045307L, -16910262385692282L, -5491018029397560376L, -12138059698717050L, -2330743238216111672L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, -2330743237619196762L), 36);
        return new String(bytes, 0, 36);
    }

    private static String decodeConnectorNullText() {
        long[] data = new long[]{2401284721026932027L, 4189215972334765095L, 3991892053581386299L, 4572853411802651752L, 2335758153010074148L, 5981738745193569384L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, 5981738934768595528L), 45);
        return new String(bytes, 0, 45);
    }

    private static String decodeBodyNullText() {
        long[] data = new long[]{-6598251232379458440L, -1568026504948859265L, -6597412661485424259L, -1568001163450242448L, -8926938930343955609L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, -8926938930342633710L), 35);
        return new String(bytes, 0, 35);
    }

    private static String decodeListenerNullText() {
        long[] data = new long[]{2852494815722686734L, 4503904139039100749L, 4313916218919961096L, 8468738709406698008L, 6169678515580261636L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, 6193423236272039533L), 39);
        return new String(bytes, 0, 39);
    }

    /**
     * Used by fromUrl as the prefix of the protocol error, with the rejected protocol appended.
     */
    private static String decodeUnsupportedProtocolText() {
        long[] data = new long[]{1953967885055394545L, 2098080872814643664L, 7598297288085311435L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, 7598297150313524388L), 21);
        return new String(bytes, 0, 21);
    }

    /**
     * Unlike most helpers, this one keeps all data.length times 8 bytes, here 24, with no copyOf
     * truncation; decodeText15, 38, 45, 48 and 21 do the same.
     */
    private static String decodeAlreadyStartedText() {
        long[] data = new long[]{-8116340821209277679L, -8116061538008066205L, -8192333478510224862L};
        byte[] bytes = decodeBytes(data, -1571869068483166653L);
        return new String(bytes);
    }

    /**
     * Supplies the value setDefaultHeaders writes; two longs give 16 bytes, of which 10 are kept.
     */
    private static String decodeDefaultHeaderValueText() {
        long[] data = new long[]{371283167283675122L, 7803455297454047215L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, 7803455297454021273L), 10);
        return new String(bytes, 0, 10);
    }

    /**
     * Message for fromUrl's null check; 40 bytes are unpacked and 34 kept.
     */
    private static String decodeUrlNullText() {
        long[] data = new long[]{-9142268466249284325L, -8976113544995814129L, -8205492267457799680L, -7390846386172280037L, -1441063723675886846L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, -1441063723675895954L), 34);
        return new String(bytes, 0, 34);
    }

    private static String decodeText10() {
        long[] data = new long[]{3724130124768078507L, 7850571137811217835L, 8067304319792572415L, 8928621398124652260L, 8282898809373829362L, 2271986827648367342L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, 2271986827648338059L), 42);
        return new String(bytes, 0, 42);
    }

    private static String decodeText9() {
        long[] data = new long[]{345514640722687859L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, 345514641051064379L), 4);
        return new String(bytes, 0, 4);
    }

    /**
     * Nine longs give 72 bytes, all kept; getResponseBody uses this message when a listener is
     * set.
     */
    private static String decodeText15() {
        long[] data = new long[]{2678887495175873857L, 4263865379467032352L, 3126163263741535589L, 7507571934459194223L, 7221030501767832695L, 4335911996021925408L, 7507294891771622944L, 4265266156490843255L, 4335565559299236197L};
        byte[] bytes = decodeBytes(data, 5206765388231247104L);
        return new String(bytes);
    }

    private static String decodeText13() {
        long[] data = new long[]{-8542805748043753634L, -8758492764839442361L, -7097994688204206824L, -8905422703068527807L, -1721224857811688615L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, -1721224857811688651L), 33);
        return new String(bytes, 0, 33);
    }

    private static String decodeText17() {
        long[] data = new long[]{-2242125235194379483L, -1161910384298703298L, -797877219939990687L, -1298707223232017096L, -9110924393207517920L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, -9110924393207517876L), 33);
        return new String(bytes, 0, 33);
    }

    /**
     * The string fromUrl compares against the URL protocol to set secure; 8 bytes are unpacked and
     * 5 kept.
     */
    private static String decodeText44() {
        long[] data = new long[]{3607331837857162083L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, 3607331911671387915L), 5);
        return new String(bytes, 0, 5);
    }

    private static String decodeText39() {
        long[] data = new long[]{4513945278788931838L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, 4521794602473191581L), 7);
        return new String(bytes, 0, 7);
    }

    private static String decodeText14() {
        long[] data = new long[]{-7199532005018233534L, -5664936964418887859L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, -5664840396795315711L), 14);
        return new String(bytes, 0, 14);
    }

    private static String decodeText27() {
        long[] data = new long[]{-6009050746319423593L, -6806180214166669667L, -1954684047941845870L, -1330293410564163397L, -8286630587229885262L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, -8286630724838893090L), 37);
        return new String(bytes, 0, 37);
    }

    private static String decodeText38() {
        long[] data = new long[]{8703400974021203729L, 7117553357661440025L};
        byte[] bytes = decodeBytes(data, 912491828163569520L);
        return new String(bytes);
    }

    private static String decodeText26() {
        long[] data = new long[]{-7811927122273586077L, -8099029347770596582L, -2165365174720674224L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, -2165365174720674249L), 17);
        return new String(bytes, 0, 17);
    }

    private static String decodeText28() {
        long[] data = new long[]{-7884078508776420685L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, -7884078507964337964L), 4);
        return new String(bytes, 0, 4);
    }

    private static String decodeText45() {
        long[] data = new long[]{5093318155063901992L, 915672053031157294L};
        byte[] bytes = decodeBytes(data, 7771936995421442155L);
        return new String(bytes);
    }

    private static String decodeText11() {
        long[] data = new long[]{2007250578924045421L, 6814286935616062530L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, 6842757513135548204L), 15);
        return new String(bytes, 0, 15);
    }

    private static String decodeText2() {
        long[] data = new long[]{3930324276038490694L, 2435979130811007267L, 4578758990838519398L, 5975754959610140275L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, 5975754959607439875L), 27);
        return new String(bytes, 0, 27);
    }

    private static String decodeText24() {
        long[] data = new long[]{-6983351947986727080L, -7917483956724089539L, -2664093157747850386L, -327876123664706190L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, -327828168792049891L), 30);
        return new String(bytes, 0, 30);
    }

    private static String decodeText3() {
        long[] data = new long[]{-3588904876816970549L, -4018351977367109970L, -4236776430861856284L, -6173126569210145542L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, -6173077858490502002L), 30);
        return new String(bytes, 0, 30);
    }

    private static String decodeText6() {
        long[] data = new long[]{7527147271251557220L, 7455571482295051133L, 8969706522676995618L, 7308641544602839163L, 655534207159748707L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, 655534207159748623L), 33);
        return new String(bytes, 0, 33);
    }

    private static String decodeText23() {
        long[] data = new long[]{-5905455725373499059L, -6679256781596094376L, -6098289479072948725L, -5457579490264248249L, -4094924047136006645L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, -4094924168939327445L), 37);
        return new String(bytes, 0, 37);
    }

    private static String decodeText18() {
        long[] data = new long[]{-5307324540956550753L, -5090520995830759290L, -6748757926803470887L, -4953724156796777600L, -2939240869943678056L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, -2939240869943677964L), 33);
        return new String(bytes, 0, 33);
    }

    private static String decodeText16() {
        long[] data = new long[]{-7692839852044298552L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, -7692839851781381472L), 4);
        return new String(bytes, 0, 4);
    }

    private static String decodeText37() {
        long[] data = new long[]{4442044901124095666L, 8355968449332588727L, 4447961145387007925L, 8355947540273767608L, 2149969012493729199L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, 2149969012491375066L), 35);
        return new String(bytes, 0, 35);
    }

    private static String decodeText36() {
        long[] data = new long[]{5186034525684865840L, 6770721066387342392L, 6262941259611556714L, 3720308521793672741L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, 3718035427864341329L), 31);
        return new String(bytes, 0, 31);
    }

    private static String decodeText12() {
        long[] data = new long[]{-1913361563391244086L, -4033481789812777251L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, -4033481789325203575L), 12);
        return new String(bytes, 0, 12);
    }

    private static String decodeText48() {
        long[] data = new long[]{-1775878411623852285L, -1996077670831618037L, -1867091804630398443L, -693620363292767472L, -2285068839442949114L, -6118479966227328249L};
        byte[] bytes = decodeBytes(data, -7837480961119852702L);
        return new String(bytes);
    }

    private static String decodeText47() {
        long[] data = new long[]{-8638977974110800308L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, -8638977974110800269L), 1);
        return new String(bytes, 0, 1);
    }

    private static String decodeText46() {
        long[] data = new long[]{-4338901402888007268L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, -4338901402888007245L), 1);
        return new String(bytes, 0, 1);
    }

    private static String decodeText35() {
        long[] data = new long[]{5643479972456752172L, 5137686046788397853L, 674042551759531531L, 2964435417425742672L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, 2964435417425742712L), 25);
        return new String(bytes, 0, 25);
    }

    private static String decodeText21() {
        long[] data = new long[]{-6760681448392912929L, -5532048625452808721L, -708427419883498012L};
        byte[] bytes = decodeBytes(data, -3004365517993352822L);
        return new String(bytes);
    }

    /**
     * Builds its result directly with new String() instead of going through decodeBytes.
     */
    private static String decodeText42() {
        return new String();
    }

    private static String decodeText31() {
        long[] data = new long[]{-4985540169265813813L, -3189763754173241369L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, -3189763754173265528L), 10);
        return new String(bytes, 0, 10);
    }

    private static String decodeText20() {
        long[] data = new long[]{3849626852668483743L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, 3849627001605539068L), 5);
        return new String(bytes, 0, 5);
    }

    private static String decodeText40() {
        long[] data = new long[]{-3867215819861155905L, -4102237551165777247L, -3530283409345833742L, -3450417396841325890L, -6668555955973221134L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, -6668555765322351918L), 37);
        return new String(bytes, 0, 37);
    }

    private static String decodeText34() {
        long[] data = new long[]{4539071532913162894L, 7922747142172407512L, 2448639374991193238L, 7918538464964475352L, 5590979138625236630L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, 5590979140431649784L), 36);
        return new String(bytes, 0, 36);
    }

    private static String decodeText32() {
        long[] data = new long[]{-6596702676021051550L, -6467838870557333400L, -6092294042929711257L, -4882571840314380676L, -3939595565182192027L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, -3939595565182215671L), 34);
        return new String(bytes, 0, 34);
    }

    private static String decodeText25() {
        long[] data = new long[]{-8538456710322389483L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, -8538456710322389457L), 1);
        return new String(bytes, 0, 1);
    }

    private static String decodeText41() {
        long[] data = new long[]{1737379329306400600L, 6219299623868831557L, 1730345560179939399L, 6219316066261795658L, 4066469452050471517L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, 4066469452044989992L), 35);
        return new String(bytes, 0, 35);
    }

    private static String decodeText33() {
        long[] data = new long[]{-6584890898530439709L, -5725551925250625107L, -2460993094671728979L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, -2452016767194654579L), 23);
        return new String(bytes, 0, 23);
    }

    private static String decodeText30() {
        long[] data = new long[]{4911621374797602430L, 5416664650781786215L, 5775467953723245880L, 5274238312382450529L, 2685471309431237497L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, 2685471309431237397L), 33);
        return new String(bytes, 0, 33);
    }

    private static String decodeText29() {
        long[] data = new long[]{7994992906458562974L, 3165182412803676820L, 4317161683219138969L, 2857528150252455313L, 5658740699876837774L};
        byte[] bytes = Arrays.copyOf(decodeBytes(data, 5658648425409440253L), 38);
        return new String(bytes, 0, 38);
    }

    // XORs each long with the key and unpacks it into eight bytes, lowest byte first.
    private static byte[] decodeBytes(long[] data, long key) {
        // Eight output bytes per input long, so a three-element array yields 24 bytes before any
        // truncation by the caller.
        byte[] out = new byte[data.length * 8];

        for (int i = 0; i < data.length; ++i) {
            for (int j = 0; j < 8; ++j) {
                // The same key is XORed into every long. The (byte) cast keeps only the low 8
                // bits, so masked values from 128 to 255 become negative bytes, which new String
                // then reads in the default charset.
                out[i * 8 + j] = (byte) (int) ((data[i] ^ key) >> j * 8 & 255L);
            }
        }

        // Returns the full untruncated array; callers decide how many leading bytes form the
        // string.
        return out;
    }
}
