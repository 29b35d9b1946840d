/*
 * A stream with no content: every read reports end of stream, skip and available report zero,
 * close does nothing, mark is unsupported, and the Sized view reports zero size and position.
 */
package app.ui;

import java.io.InputStream;

@Deprecated
public final class EmptyInputStream extends InputStream implements Sized
{
	@Override
	public int read() {
		return -1;
	}

	@Override
	public int read(final byte[] b) {
		return -1;
	}

	@Override
	public int read(final byte[] b, final int off, final int len) {
		return -1;
	}

	@Override
	public long skip(final long n) {
		return 0;
	}

	@Override
	public int available() {
		return 0;
	}

	@Override
	public void close() {}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public long size() {
		return 0;
	}

	@Override
	public long position() {
		return 0;
	}
}
