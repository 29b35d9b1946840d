package app.ui;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Opens the socket a request is sent over, and takes it back when the exchange is done.
 */
public interface Connector {
    SocketConnection connect(InetSocketAddress address, boolean tls, int readTimeout, int connectTimeout) throws IOException;

    void release(SocketConnection connection);

    void close();

    /**
     * A reusable connector may keep a released connection open for the next request.
     */
    default boolean isReusable() {
        return false;
    }
}
