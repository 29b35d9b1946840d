/*
 * Wraps a byte array with an offset and length, so one region can be written to a stream, read
 * through a ByteArrayInputStream or copied out without copying up front. Both constructors reject
 * a null array with a message built by unmask, and EMPTY is a shared zero-length slice.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import lombok.NonNull;

/**
 * Offset and length used to deal with data being read to or from memory.
 */
@Deprecated
public final class ByteSlice {

    public static int guard;

    /**
     * Shared zero-length slice; isEmpty() is true for it.
     */
    public static final ByteSlice EMPTY = new ByteSlice(new byte[0]);

    /**
     * The array is held as given, not copied, so later changes to it show through the slice.
     */
    private final byte[] bytes;
    private final int offset;
    private final int length;

    // Returns whether the slice holds no bytes.
    public boolean isEmpty() {
        return length == 0;
    }

    public void writeTo(OutputStream outStream) throws IOException {
        outStream.write(bytes, offset, length);
    }
    
    public ByteSlice(@NonNull byte[] bytes) {
        this(bytes, 0, bytes.length);
        if (bytes == null) {
            throw new NullPointerException(nullBytesMessage());
        }
    }

    private static String nullBytesMessage() {
        byte[] bytes = Arrays.copyOf(unmask(new long[] {
            -4186381096699296441L,
            -8379525623133895346L,
            -4181036143199057332L,
            -8379537699390615231L,
            -1903450672304748458L
        }, -1903450672307608541L), 35);
        return new String(bytes, 0, 35);
    }

    /**
     * Offset and length are stored unchecked, so a bad range only fails when the slice is written,
     * read or copied.
     */
    public ByteSlice(@NonNull byte[] bytes, int offset, int length) {
        if (bytes == null) {
            throw new NullPointerException(nullBytesMessage());
        }
        this.bytes = bytes;
        this.offset = offset;
        this.length = length;
    }

    public byte[] toByteArray() {
        // A whole-array slice returns that array itself, so writes to the result change the slice;
        // otherwise offset 2 and length 3 copy indices 2 to 4 into a new array.
        if (length == bytes.length) {
            return bytes;
        }
        return Arrays.copyOfRange(bytes, offset, offset + length);
    }

    public int size() {
        return length;
    }

    public ByteArrayInputStream inputStream() {
        return new ByteArrayInputStream(bytes, offset, length);
    }

    /**
     * Each long is XORed with the key and split into eight bytes, low byte first.
     */
    private static byte[] unmask(long[] longs, long xor) {
        var bytes = new byte[8 * longs.length];
        for (int iLong = 0; iLong != longs.length; ++iLong) {
            for (int iByte = 0; iByte != 8; ++iByte) {
                bytes[8 * iLong + iByte] = (byte) (0xFF & ((longs[iLong] ^ xor) >> (8 * iByte)));
            }
        }
        return bytes;
    }
}
