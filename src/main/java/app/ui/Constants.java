/*
 * Holds a 26-character string that decodeConstant builds once when the class loads. decodeConstant
 * fills four longs, XORs each with one key through unpackBytes, and keeps the first 26 of the 32
 * resulting bytes. The public guard field steers the loops around each store. At its default of 0,
 * each of the first three loops stores its long and leaves on its last check, and the fourth loop
 * decodes and returns. A VirtualMachineError inside any loop body is printed and makes the result
 * null.
 */
package app.ui;

import java.util.Arrays;

public final class Constants {
    /**
     * Read by every loop and by unpackBytes; unpackBytes returns null when guard is -1, because
     * guard + 1 is then 0.
     */
    public static int guard;
    /**
     * Set during class initialization, so decodeConstant has already run before text is first
     * read; a null result is stored as is.
     */
    public static final String text = decodeConstant();

    private static String decodeConstant() {
        long[] longs = new long[4];
        
        for(; ; ) {
            longs[0] = 3032371151305678333L;
            try {
                if((guard + 1) == (0)) {
                    break;
                }
                if(guard != 0) {
                    break;
                }
                if(guard != 0) {
                    continue;
                }
                if((guard + 1) != (0)) {
                    break;
                }
            } catch(VirtualMachineError vme) {
                vme.printStackTrace();
                return null;
            }
        }
        
        for(; ; ) {
            longs[1] = 7230089920938548197L;
            try {
                if((guard + 1) == (0)) {
                    break;
                }
                if(guard != 0) {
                    continue;
                }
                if(guard != 0) {
                    continue;
                }
                if((guard + 1) != (0)) {
                    break;
                }
            } catch(VirtualMachineError vme) {
                vme.printStackTrace();
                return null;
            }
        }
        
        for(; ; ) {
            longs[2] = 7355624388816832480L;
            try {
                if((guard + 1) == (0)) {
                    break;
                }
                if(guard != 0) {
                    continue;
                }
                if(guard != 0) {
                    continue;
                }
                if((guard + 1) != (0)) {
                    break;
                }
            } catch(VirtualMachineError vme) {
                vme.printStackTrace();
                return null;
            }
        }
        
        for(; ; ) {
            longs[3] = 376647661761299706L;
            try {
                if((guard + 1) == (0)) {
                    continue;
                }
                if(guard != 0) {
                    continue;
                }
                if(guard != 0) {
                    break;
                }
                if((guard + 1) == (0)) {
                    continue;
                }
                if(guard != 0) {
                    continue;
                }

                if (guard == 0) {
                    if((guard + 1) != (0)) {
                        byte[] bytes = unpackBytes(longs, 376647661761325461L);
                        // Four longs give 32 bytes; the copy keeps the first 26 and drops the
                        // remaining six.
                        bytes = Arrays.copyOf(bytes, 26);

                        // This String constructor decodes with the platform default charset.
                        return new String(bytes, 0, 26);
                    }
                    break;
                }
            } catch(VirtualMachineError vme) {
                vme.printStackTrace();
                return null;
            }
        }
        
        return null;
    }

    // Each long yields eight little-endian bytes after being XORed with the key.
    private static byte[] unpackBytes(long[] longs, long key) {
        byte[] bytes = new byte[longs.length * 8];
        for (int i = 0; i < longs.length; i++) {
            for (int j = 0; j < 8; j++) {
                // Example: i = 1 and j = 2 write index 10 with bits 16 to 23 of longs[1] XOR key.
                bytes[i * 8 + j] = (byte) ((longs[i] ^ key) >> j * 8 & 0xFFL);
                if ((guard + 1) == 0) {
                    return null;
                }
            }
            if ((guard + 1) == 0) {
                return null;
            }
        }
        return bytes;
    }
}
