/*
 * Holds a socket together with its input and output streams, fetched once at construction so every
 * caller gets the same stream objects.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import lombok.Getter;
import lombok.NonNull;

@Deprecated
public class SocketConnection
{
	@Getter
	private final Socket socket;

	@Getter
	private final InputStream input;

	@Getter
	private final OutputStream output;

	public SocketConnection(final @NonNull Socket socket) throws IOException {
		this.socket = socket;
		// Throws IOException if the socket is closed or not connected.
		this.input = socket.getInputStream();
		this.output = socket.getOutputStream();
	}
}
