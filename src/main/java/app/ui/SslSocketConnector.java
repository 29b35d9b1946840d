/*
 * Opens client sockets, optionally layered with TLS, and hands them out as SocketConnection
 * objects. connect makes and connects a plain socket, then, when TLS is requested, wraps it in a
 * TLS socket from the factory that checks the server's host name. release closes the socket of a
 * given connection and logs any failure instead of throwing it. The log and null-check messages
 * are rebuilt at run time from long constants by toBytes.
 */
package app.ui;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import lombok.NonNull;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Connector implementation, connecting via plain JDK SSL Socket API.
 */
@Deprecated
public final class SslSocketConnector implements Connector{
    private static final Logger logger = LogManager.getLogger(SslSocketConnector.class);

    private final SSLSocketFactory sslFactory;


    public SslSocketConnector() {
        this((SSLSocketFactory)SSLSocketFactory.getDefault());
    }

    /**
     * Rejects a null factory with a NullPointerException before the field is set, so sslFactory is
     * non-null whenever connect runs.
     */
    public SslSocketConnector(@NonNull SSLSocketFactory sslFactory) {
        if (sslFactory == null) {
            throw new NullPointerException(decodeNullMessage());
        }
        this.sslFactory = sslFactory;
    }

    @Override
    public SocketConnection connect(InetSocketAddress address, boolean tls, int readTimeout, int connectTimeout)
            throws IOException {
        // An unresolved address is rebuilt from its host name and port, and this constructor tries
        // a name lookup, so the connect call below gets a resolved address where the lookup works.
        if (address.isUnresolved()) {
            address = new InetSocketAddress(address.getHostName(), address.getPort());
        }
        Socket socket = new Socket();
        // A value of -1 for either timeout leaves the socket's default: no read timeout is set,
        // and connect waits without a limit.
        if (readTimeout != -1) {
            socket.setSoTimeout(readTimeout);
        }
        if (connectTimeout != -1) {
            socket.connect(address, connectTimeout);
        } else {
            socket.connect(address);
        }

        try {
            if (tls) {
                // The TLS socket is layered over the already connected plain socket, using the
                // same host and port. Closing it closes the plain socket too, and the server's
                // certificate must name that host as the caller gave it, without a lookup.
                socket = sslFactory.createSocket(socket, address.getHostString(), address.getPort(), true);
                // getSSLParameters hands back a separate object, so the HTTPS host check takes
                // effect only once the changed parameters are passed back with setSSLParameters.
                SSLParameters parameters = ((SSLSocket)socket).getSSLParameters();
                parameters.setEndpointIdentificationAlgorithm("HTTPS");
                ((SSLSocket)socket).setSSLParameters(parameters);
            }
        } catch (IOException e) {
            // close the plain socket when the TLS layer cannot be set up
            try {
                socket.close();
            } catch (IOException closeError) {
                // The close failure is attached to the original exception, so the caller sees the
                // TLS setup error first.
                e.addSuppressed(closeError);
            }
            throw e;
        }
        return new SocketConnection(socket);
    }

    @Override
    public void release(SocketConnection connection) {
        try {
            connection.getSocket().close();
        } catch (IOException e) {
            // Close failures are logged, not thrown, so a caller releasing a connection never has
            // to handle an IOException.
            logger.error(decodeText(), e);
        }
    }

    private static String decodeText() {
        long[] wonder = new long[3];
        wonder[0] = -1919711724520885447L;
        wonder[1] = -5683886526626401776L;
        wonder[2] = -7963560016654516980L;
        // Three longs give 24 bytes, and copyOf keeps the first 22 of them for the message text.
        return new java.lang.String(java.util.Arrays.copyOf(app.ui.SslSocketConnector.toBytes(
                wonder, -7963573333924064641L), 22));
    }

    private static String decodeNullMessage() {
        long[] parts = new long[5];
        parts[0] = -3125903838344480428L;
        parts[1] = -7958829162851898533L;
        parts[2] = -9112523654159189930L;
        parts[3] = -7077537521958030242L;
        parts[4] = -799510952528627647L;
        // Five longs give 40 bytes, and copyOf keeps the first 38 of them for the message text.
        return new java.lang.String(java.util.Arrays.copyOf(app.ui.SslSocketConnector.toBytes(
                parts, -799391776504735694L), 38));
    }

    /**
     * Each long is XORed with the key, then its eight bytes are written lowest byte first, so the
     * output holds eight bytes per input long.
     */
    private static byte[] toBytes(long[] source, long xor) {
        byte[] bytes = new byte[source.length*8];
        for (int index = 0; index < source.length; index++) {
            for (int shift = 0; shift < 8; shift++) {
                // index<<3 is the byte offset of the long, index times 8, and shift<<3 is the bit
                // shift, shift times 8. For index 1 and shift 2, the byte goes to offset 10 and
                // comes from bits 16 to 23.
                bytes[(index<<3)+shift] = (byte)((source[index]^xor)>>(shift<<3));
            }
        }
        return bytes;
    }

    @Override
    public void close() {

    }
    public static int guard;

}
